// Stand-in for Minecraft's MatrixStack (class_4587): the top pose only.
package net.minecraft;

import org.joml.Matrix4f;

public class class_4587 {
    private final class_4665 top;

    /**
     * Minecraft's stack starts at identity, with push and pop.
     */
    public class_4587(Matrix4f pose) {
        this.top = new class_4665(pose);
    }

    public class_4665 method_23760() {
        return top;
    }

    public static final class class_4665 {
        private final Matrix4f positionMatrix;

        class_4665(Matrix4f positionMatrix) {
            this.positionMatrix = positionMatrix;
        }

        public Matrix4f method_23761() {
            return positionMatrix;
        }
    }
}
