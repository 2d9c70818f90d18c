// Stand-in for Minecraft's Frustum (class_4604): the view volume of a projection and camera rotation,
// placed at the camera's position.
package net.minecraft;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;

public class class_4604 {
    private final FrustumIntersection intersection;
    private final class_243 camera;

    public class_4604(Matrix4f projectionRotation, class_243 camera) {
        this.intersection = new FrustumIntersection(projectionRotation);
        this.camera = camera;
    }

    public boolean method_23093(class_238 box) {
        return intersection.testAab((float) (box.minX - camera.field_1352), (float) (box.minY - camera.field_1351),
                (float) (box.minZ - camera.field_1350), (float) (box.maxX - camera.field_1352),
                (float) (box.maxY - camera.field_1351), (float) (box.maxZ - camera.field_1350));
    }
}
