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
const float PLANT_TRAIL_PUSH = 1.2;
const float NOISE_TILE = 32.0;
const float MAX_LIGHTMAP_SKY = 240.0;

#moj_import <grassiergrass:grass_common.glsl>

void main() {
    vec2 noiseCoord = Normal.xz * 0.5 + 0.5;
    float height = Color.a;
    float height2 = height * height;
    vec2 windDir = length(uWindDirection) > 0.001 ? normalize(uWindDirection) : vec2(1.0, 0.0);
    vec2 crossWindDir = vec2(-windDir.y, windDir.x);
    vec3 cameraPos = Position + uModelOffset;
    vec3 pos = cameraPos;

    // The trail is sampled once per plant, at its block centre, recovered from the noise coordinate.
    vec2 vertexTrail = cameraPos.xz - uTrailParams.xy;
    vec2 centerMod = mod(NOISE_TILE * noiseCoord - uTrailNoiseOrigin, NOISE_TILE);
    vec2 plantCenter = vertexTrail + mod(centerMod - vertexTrail + 0.5 * NOISE_TILE, NOISE_TILE)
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
