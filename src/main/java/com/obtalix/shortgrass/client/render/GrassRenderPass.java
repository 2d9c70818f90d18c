package com.obtalix.shortgrass.client.render;

import net.minecraft.class_4184;
import net.minecraft.class_4604;

import org.joml.Matrix4f;

public final class GrassRenderPass {
    private GrassRenderPass() {}

    public static void render(class_4184 camera, float tickDelta, Matrix4f projection, Matrix4f modelView, class_4604 frustum) {
    }

    public static void flushAllGeometry() {
    }

    public static void flushCache() {
        flushAllGeometry();
    }
}
