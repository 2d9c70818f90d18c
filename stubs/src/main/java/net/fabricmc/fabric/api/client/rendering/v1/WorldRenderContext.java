// Stand-in for Fabric API's WorldRenderContext: what the host hands the render callbacks.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4604;

import org.joml.Matrix4f;

public record WorldRenderContext(class_4184 camera, float tickDelta, Matrix4f projectionMatrix,
                                 class_4587 matrixStack, class_4604 frustum) {
}
