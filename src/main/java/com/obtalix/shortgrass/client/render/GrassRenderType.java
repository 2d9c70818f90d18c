package com.obtalix.shortgrass.client.render;

import net.minecraft.class_5944;

/**
 * Keeps the core shader programs that the shader registration hands over, again after each reload,
 * for the render pass.
 */
public final class GrassRenderType {
    /**
     * Null until registration hands them over; render skips frames meanwhile.
     */
    private static class_5944 grassShader;
    private static class_5944 plantShader;

    private GrassRenderType() {}

    /**
     * Replaced on each reload.
     */
    public static void setGrassShader(class_5944 shader) {
        grassShader = shader;
    }

    public static void setPlantShader(class_5944 shader) {
        plantShader = shader;
    }

    static class_5944 grassShader() {
        return grassShader;
    }

    static class_5944 plantShader() {
        return plantShader;
    }
}
