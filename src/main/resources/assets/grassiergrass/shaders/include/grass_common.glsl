// Noise and trail sampling shared by grass_blades.vsh and grass_plant.vsh (GrassComputeAnimator's
// compute shader carries the same). Needs uNoiseTexture, uTrailTexture and uTrailParams.

const float TRAIL_WIND_SUPPRESSION = 0.95;

float sampleSmoothNoise(vec2 uv) {
    vec2 size = vec2(textureSize(uNoiseTexture, 0));
    vec2 pixel = fract(uv) * size - 0.5;
    vec2 base = floor(pixel);
    vec2 blend = smoothstep(vec2(0.0), vec2(1.0), fract(pixel));
    return texture(uNoiseTexture, (base + blend + 0.5) / size).r;
}

vec4 sampleSmoothTrail(vec2 uv) {
    vec2 textureSizePixels = vec2(textureSize(uTrailTexture, 0));
    vec2 halfPixel = 0.5 / textureSizePixels;
    vec2 clampedUv = clamp(uv, halfPixel, vec2(1.0) - halfPixel);
    vec2 pixel = clampedUv * textureSizePixels - 0.5;
    vec2 pixelFloor = floor(pixel);
    vec2 blend = smoothstep(vec2(0.0), vec2(1.0), fract(pixel));
    vec2 baseUv = (pixelFloor + 0.5) / textureSizePixels;
    vec2 pixelStep = 1.0 / textureSizePixels;
    vec2 maxUv = vec2(1.0) - halfPixel;
    vec4 bottomLeft = texture(uTrailTexture, clamp(baseUv, halfPixel, maxUv));
    vec4 bottomRight = texture(uTrailTexture, clamp(baseUv + vec2(pixelStep.x, 0.0), halfPixel, maxUv));
    vec4 topLeft = texture(uTrailTexture, clamp(baseUv + vec2(0.0, pixelStep.y), halfPixel, maxUv));
    vec4 topRight = texture(uTrailTexture, clamp(baseUv + pixelStep, halfPixel, maxUv));
    return mix(mix(bottomLeft, bottomRight, blend.x), mix(topLeft, topRight, blend.x), blend.y);
}

struct TrailData {
    vec2 dir;
    float strength;
    float effect;
    float windMultiplier;
};

TrailData sampleTrailAt(vec2 position) {
    if (uTrailParams.w <= 0.0) {
        return TrailData(vec2(0.0), 0.0, 0.0, 1.0);
    }

    vec2 trailUv = (position - uTrailParams.xy) * uTrailParams.z;
    vec2 trailInside = step(vec2(0.0), trailUv) * step(trailUv, vec2(1.0));
    vec4 trailSample = sampleSmoothTrail(trailUv);

    vec2 dir = trailSample.rg * 2.0 - 1.0;
    float dirLength = length(dir);
    dir = dirLength > 0.001 ? dir / dirLength : vec2(0.0, 0.0);

    float strength = trailSample.b * trailInside.x * trailInside.y * uTrailParams.w;
    float effect = clamp(strength, 0.0, 1.0);
    float windMultiplier = 1.0 - effect * TRAIL_WIND_SUPPRESSION;

    return TrailData(dir, strength, effect, windMultiplier);
}
