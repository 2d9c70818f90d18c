// Stand-in for Minecraft's BakedQuad (class_777): four vertices of eight ints (x, y, z, colour, u, v,
// light, normal).
package net.minecraft;

public class class_777 {
    private final int[] vertexData;

    public class_777(int[] vertexData) {
        this.vertexData = vertexData;
    }

    public int[] method_3357() {
        return vertexData;
    }
}
