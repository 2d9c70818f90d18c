// Stand-in for Minecraft's VertexFormatElement (class_296): its kind, UV index and size in bytes.
package net.minecraft;

public class class_296 {
    private final class_298 type;
    private final int uvIndex;
    private final int byteLength;

    class_296(class_298 type, int uvIndex, int byteLength) {
        this.type = type;
        this.uvIndex = uvIndex;
        this.byteLength = byteLength;
    }

    public class_298 method_1382() {
        return type;
    }

    public int method_1385() {
        return uvIndex;
    }

    public int method_1387() {
        return byteLength;
    }

    @Override
    public String toString() {
        return type + "#" + uvIndex;
    }

    /** Stand-in for VertexFormatElement.Type (class_298). */
    public enum class_298 { POSITION, NORMAL, COLOR, UV, PADDING }
}
