#version 150

// Plant motion (sway, bob, trail push); GrassComputeAnimator's compute shader ports it for Iris.
// POSITION is the resting position relative to uModelOffset, COLOR the tint with the height along the
// plant in alpha, UV0 the atlas coordinate, UV2 the light, NORMAL.xz the noise coordinate of the
// plant's block centre mapped to -1..1.

in vec3 Position;
in vec4 Color;
in vec2 UV0;
in ivec2 UV2;
in vec3 Normal;

uniform mat4 ModelViewMat;
uniform mat4 ProjMat;
uniform vec2 uNoiseScrollOffset;
uniform float uWindStrength;
uniform vec2 uWindDirection;
uniform float uPlantBobPhase;
uniform vec4 uTrailParams;
uniform vec2 uTrailNoiseOrigin;
uniform vec3 uModelOffset;
uniform sampler2D uNoiseTexture;
uniform sampler2D uTrailTexture;

out vec2 texCoord;
out vec4 vertexColor;

const float PLANT_SWAY_STRENGTH = 0.32;
const float PLANT_SWAY_BASE_LEAN = 0.4;
const float PLANT_SWAY_GUST_RANGE = 0.8;
const float PLANT_BOB_STRENGTH = 0.06;
const float PLANT_IDLE_BOB_STRENGTH = 0.14;
const float PLANT_WIND_FIELD_SCALE = 0.5;
const float TRAIL_WIND_SUPPRESSION = 0.95;
const float PLANT_TRAIL_PUSH = 1.2;
const float NOISE_TILE = 32.0;
const float MAX_LIGHTMAP_SKY = 240.0;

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

void main() {
    vec2 noiseCoord = Normal.xz * 0.5 + 0.5;
    float height = Color.a;
    float height2 = height * height;
    vec2 windDir = length(uWindDirection) > 0.001 ? normalize(uWindDirection) : vec2(1.0, 0.0);
    vec2 crossWindDir = vec2(-windDir.y, windDir.x);
    vec3 cameraPos = Position + uModelOffset;
    vec3 pos = cameraPos;

    // Sample the trail once per plant, at the block CENTER -- never per vertex.
    // The two crossed sprites' corners sit at different XZ; sampling each
    // independently shears them apart. noiseCoord = frac(worldCenter / NOISE_TILE)
    // is shared by every vertex, so recover the block center in trail-field space
    // and pick the representative nearest this vertex (its own plant's center).
    vec2 vertexTrail = cameraPos.xz - uTrailParams.xy;
    vec2 centerMod = mod(NOISE_TILE * noiseCoord - uTrailNoiseOrigin, NOISE_TILE);
    vec2 plantCenter = vertexTrail
            + mod(centerMod - vertexTrail + 0.5 * NOISE_TILE, NOISE_TILE)
            - 0.5 * NOISE_TILE;
    TrailData trail = sampleTrailAt(plantCenter + uTrailParams.xy);
    vec2 trailDir = length(trail.dir) > 0.001 ? trail.dir : windDir;
    float trailStrength = trail.strength;
    float trailWindMultiplier = trail.windMultiplier;

    float windField = sampleSmoothNoise(noiseCoord * PLANT_WIND_FIELD_SCALE + uNoiseScrollOffset);
    float lean = PLANT_SWAY_BASE_LEAN + windField * PLANT_SWAY_GUST_RANGE;
    pos.xz += windDir * (lean * uWindStrength * trailWindMultiplier * height2 * PLANT_SWAY_STRENGTH);

    float bobStrength = max(uWindStrength, PLANT_IDLE_BOB_STRENGTH);
    float phase = dot(noiseCoord, vec2(97.0, 151.0));
    float bob = sin(uPlantBobPhase + phase) * PLANT_BOB_STRENGTH * height2;
    pos.xz += crossWindDir * (bob * bobStrength * trailWindMultiplier);
    pos.xz += trailDir * (trailStrength * height2 * PLANT_TRAIL_PUSH);

    gl_Position = ProjMat * ModelViewMat * vec4(pos, 1.0);
    texCoord = UV0;
    vertexColor = vec4(Color.rgb * (0.15 + 0.85 * float(max(UV2.x, UV2.y)) / MAX_LIGHTMAP_SKY), 1.0);
}
