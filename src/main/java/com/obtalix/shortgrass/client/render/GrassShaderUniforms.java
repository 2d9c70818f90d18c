package com.obtalix.shortgrass.client.render;

import com.obtalix.shortgrass.config.GrassConfig;

/**
 * The per-frame values that the grass shaders and GrassComputeAnimator read, from the config and the
 * frame time, and the trail field's place. The phases and the noise scroll advance with the time passed,
 * so a change of wind moves the grass on smoothly.
 */
final class GrassShaderUniforms {
    /** World units of the blade noise: the noise texture covers NOISE_WORLD_TILE_BLOCKS / NOISE_SCALE blocks. */
    private static final float NOISE_SCALE = 1.5f;
    private static final float SCROLL_PER_SECOND = 0.02f;
    private static final float FLUTTER_PER_SECOND = 3.0f;
    private static final float BOB_PER_SECOND = 2.2f;

    /**
     * NaN means no frame yet, so the first update advances nothing.
     */
    private static double lastSeconds = Double.NaN;
    private static float noiseScrollX;
    private static float noiseScrollZ;
    private static float windFlutterPhase;
    private static float plantBobPhase;
    private static double trailOriginX;
    private static double trailOriginZ;
    private static double cameraX;
    private static double cameraZ;

    private GrassShaderUniforms() {}

    /** Advances the time-driven values to the given time in seconds. */
    static void update(double seconds) {
        // The step is clamped to 0..1 s, so a jump back in time or a long pause does not jump the
        // grass. A 5 s gap advances only 1 s.
        float passed = Double.isNaN(lastSeconds) ? 0.0f : (float) Math.max(0.0, Math.min(seconds - lastSeconds, 1.0));
        lastSeconds = seconds;
        float strength = windStrength();
        // The noise scrolls against the wind. At strength 1 and 0 degrees, x moves by -0.02 per
        // second.
        noiseScrollX -= windX() * strength * SCROLL_PER_SECOND * passed;
        noiseScrollZ -= windZ() * strength * SCROLL_PER_SECOND * passed;
        // 6283.1853 is 1000 times 2π, so wrapping keeps the phase continuous and small. The rate
        // grows with wind, six times at strength 5.
        windFlutterPhase = (windFlutterPhase + passed * FLUTTER_PER_SECOND * (1.0f + strength)) % 6283.1853f;
        plantBobPhase = (plantBobPhase + passed * BOB_PER_SECOND * (1.0f + strength)) % 6283.1853f;
    }

    /** The trail field's world origin and the camera: the shaders work relative to the camera. */
    static void setTrail(double originX, double originZ, double cameraX, double cameraZ) {
        trailOriginX = originX;
        trailOriginZ = originZ;
        GrassShaderUniforms.cameraX = cameraX;
        GrassShaderUniforms.cameraZ = cameraZ;
    }

    static float noiseScale() {
        return NOISE_SCALE;
    }

    static float noiseScrollX() {
        return noiseScrollX;
    }

    static float noiseScrollZ() {
        return noiseScrollZ;
    }

    /** Live wind speed / 100: 0 calm, 5 a gale (the shaders' MAX_WIND_INTENSITY). */
    static float windStrength() {
        return GrassConfig.windSpeed / 100.0f;
    }

    static float windX() {
        return (float) Math.cos(Math.toRadians(GrassConfig.windDirectionDegrees));
    }

    static float windZ() {
        return (float) Math.sin(Math.toRadians(GrassConfig.windDirectionDegrees));
    }

    static float windFlutterPhase() {
        return windFlutterPhase;
    }

    static float plantBobPhase() {
        return plantBobPhase;
    }

    static float bladeVisualHeight() {
        return GrassConfig.bladeHeight;
    }

    static float bladeWidth() {
        return GrassConfig.bladeWidth;
    }

    static float heightVariation() {
        return GrassConfig.heightVariation;
    }

    static float styleVanilla() {
        return GrassConfig.grassStyle == GrassConfig.GrassStyle.SEGMENTED ? 1.0f : 0.0f;
    }

    static float trailOriginX() {
        // Camera-relative, using the camera given to setTrail.
        return (float) (trailOriginX - cameraX);
    }

    static float trailOriginZ() {
        return (float) (trailOriginZ - cameraZ);
    }

    static float trailInverseWorldSize() {
        return 1.0f / GrassTrails.FIELD_BLOCKS;
    }

    /** The trail texture's blue channel carries each texel's strength; neutral until the field exists. */
    static float trailStrength() {
        return GrassTrails.texture != 0 ? 1.0f : 0.0f;
    }

    /** The trail field's origin modulo the noise tile, for the plant centre recovery in the shaders. */
    static float trailNoiseOriginX() {
        // Kept non-negative: -5 gives 27.
        return floorMod((float) trailOriginX, GrassGeometry.NOISE_WORLD_TILE_BLOCKS);
    }

    static float trailNoiseOriginZ() {
        return floorMod((float) trailOriginZ, GrassGeometry.NOISE_WORLD_TILE_BLOCKS);
    }

    private static float floorMod(float value, float modulus) {
        return value - (float) Math.floor(value / modulus) * modulus;
    }
}
