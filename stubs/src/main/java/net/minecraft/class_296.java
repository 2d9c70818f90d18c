// Stand-in for Minecraft's VertexFormatElement (class_296): its kind, UV index, GL component type and size.
package net.minecraft;

public class class_296 {
    final class_298 type;
    final int uvIndex;
    final int count;
    final int glType;
    final int byteLength;

    class_296(class_298 type, int uvIndex, int count, int glType, int byteLength) {
        this.type = type;
        this.uvIndex = uvIndex;
        this.count = count;
        this.glType = glType;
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
        return count + "," + type + "#" + uvIndex;
    }

    /** Stand-in for VertexFormatElement.Type (class_298). */
    public enum class_298 { POSITION, NORMAL, COLOR, UV, PADDING }
}
