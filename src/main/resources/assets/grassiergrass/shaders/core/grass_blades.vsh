#version 150

// Blade motion; GrassComputeAnimator's compute shader ports it for Iris. POSITION is the resting
// position relative to uModelOffset (the region origin less the camera), COLOR.r the blade data
// (bit 7 right side, bits 5-6 height class, bits 0-4 angle bucket), COLOR.a the height along the
// blade, UV0 the noise coordinate, UV2 the light, NORMAL the grass tint.

in vec3 Position;
in vec4 Color;
in vec2 UV0;
in ivec2 UV2;
in vec3 Normal;

uniform mat4 ModelViewMat;
uniform mat4 ProjMat;
uniform float uNoiseScale;
uniform vec2 uNoiseScrollOffset;
uniform float uWindStrength;
uniform vec2 uWindDirection;
uniform float uWindFlutterPhase;
uniform float uBladeVisualHeight;
uniform float uBladeWidth;
uniform float uHeightVariation;
uniform float uStyleVanilla;
uniform vec4 uTrailParams;
uniform vec3 uModelOffset;
uniform sampler2D uNoiseTexture;
uniform sampler2D uTrailTexture;

out float vertexHeight;
out float bladeRandom;
out vec3 vertexTint;
out float vertexLight;

const float MAX_WIND_INTENSITY = 5.0;
const float MAX_ROTATION_RADIANS = 1.05;
const float BEND_AMOUNT = 0.1;
const float BEND_LOWER_CONTROL_HEIGHT = 0.45;
const float BEND_UPPER_CONTROL_HEIGHT = 0.82;
const float BEND_LOWER_CONTROL_FRACTION = 0.0;
const float BEND_UPPER_CONTROL_FRACTION = 0.22;
const float BEND_TIP_FRACTION = 1.0;
const float FLUTTER_SPEED_STEPS = 64.0;
const float FLUTTER_SPEED_MIN_STEP = 58.0;
const float FLUTTER_SPEED_MAX_STEP = 70.0;
const float CLUMP_COORD_SCALE = 2.0;
const float WIND_CURVE_ROTATION = 0.4;
const float WIND_CURVE_PEAK_ROTATION = 0.52;
const float WIND_CURVE_LOWER_ROTATION_FRACTION = 0.30;
const float WIND_CURVE_UPPER_ROTATION_FRACTION = 0.72;
const float REST_CURVE_ROTATION_MIN = -0.52;
const float REST_CURVE_ROTATION_MAX = 0.52;
const float REST_CURVE_FADE_END = 0.35;
const float HEIGHT_NOISE_SCALE = 1.0;
const float HEIGHT_NOISE_CONTRAST = 1.35;
const float HEIGHT_NOISE_BIAS = 0.5;
const float HEIGHT_NOISE_THIN_WIDTH = 0.65;
const float HEIGHT_NOISE_SHORT_MULTIPLIER = 0.1;
const float HEIGHT_NOISE_TALL_MULTIPLIER = 1.28;
const float REGIONAL_LENGTH_FRACTION = 0.59;
const float MIN_BLADE_LENGTH = 0.02;
const float TALL_PLANT_LENGTH_MULTIPLIER = 3.0;
const float LEAN_RESPONSE_MIN = 0.3;
const float LEAN_RESPONSE_MAX = 0.78;
const float BLADE_BASE_WIDTH = 0.060;
const float BLADE_MIDDLE_WIDTH = 0.045;
const float BLADE_TIP_WIDTH = 0.0075;
const float BLADE_SPLIT_FRACTION = 0.6666667;
const float SEGMENTED_WIDTH = 0.050;
const float TAPERED_WIDTH_SCALE = 0.8333333;
const float DEFAULT_ANIMATION_BLADE_LENGTH = 0.5075;
const float TRAIL_CURVE_SUPPRESSION = 0.9;
const float TRAIL_FLUTTER_SUPPRESSION = 1.0;
const float PER_BLADE_HEIGHT_MIN = 0.88;
const float PER_BLADE_HEIGHT_MAX = 1.14;
const float PER_BLADE_WIDTH_COMPENSATION = 0.12;
const float CLUMP_WIDTH_MIN = 0.92;
const float CLUMP_WIDTH_MAX = 1.08;
const float CLUMP_LEAN_COHESION = 0.42;
const float CLUMP_REST_COHESION = 0.55;
const float CLUMP_INWARD_ROTATION = 0.21;
const float CLUMP_INWARD_DISTANCE_CURVE = 0.55;
const float CAMERA_FACE_STRENGTH = 0.38;
const float CAMERA_FACE_START_DISTANCE = 2.0;
const float CAMERA_FACE_END_DISTANCE = 42.0;
const float CAMERA_FACE_MIN_HEIGHT = 0.08;
const float MAX_LIGHTMAP_SKY = 240.0;

vec2 wrappedPixelCenter(vec2 pixel, vec2 textureSizePixels) {
    return (mod(pixel, textureSizePixels) + 0.5) / textureSizePixels;
}

#moj_import <grassiergrass:grass_common.glsl>

float hash2D(vec2 p) {
    vec3 p3 = fract(vec3(p.xyx) * 0.1031);
    p3 += dot(p3, p3.yzx + 33.33);
    return fract((p3.x + p3.y) * p3.z);
}

vec3 sampleClump(vec2 coord) {
    vec2 textureSizePixels = vec2(textureSize(uNoiseTexture, 0));
    vec2 pixel = floor(fract(coord) * textureSizePixels);
    return texture(uNoiseTexture, wrappedPixelCenter(pixel, textureSizePixels)).gba;
}

vec2 clumpToCenterDir(vec2 coord) {
    vec2 texStep = 2.0 / vec2(textureSize(uNoiseTexture, 0));
    float zxp = sampleClump(coord + vec2(texStep.x, 0.0)).z;
    float zxn = sampleClump(coord - vec2(texStep.x, 0.0)).z;
    float zyp = sampleClump(coord + vec2(0.0, texStep.y)).z;
    float zyn = sampleClump(coord - vec2(0.0, texStep.y)).z;
    vec2 grad = vec2(zxp - zxn, zyp - zyn);
    float len = length(grad);
    return len > 0.0001 ? -grad / len : vec2(0.0);
}

float stationaryHeightNoise(vec2 coord) {
    float noise = sampleSmoothNoise(coord * HEIGHT_NOISE_SCALE);
    noise = clamp((noise - HEIGHT_NOISE_BIAS) * HEIGHT_NOISE_CONTRAST + HEIGHT_NOISE_BIAS, 0.0, 1.0);
    return smoothstep(0.0, 1.0, noise);
}

float bladeWidth(float h, float tipWidth) {
    if (uStyleVanilla > 0.5) {
        return SEGMENTED_WIDTH * uBladeWidth;
    }
    float taperedWidth = uBladeWidth * TAPERED_WIDTH_SCALE;
    if (h <= BLADE_SPLIT_FRACTION) {
        return mix(BLADE_BASE_WIDTH, BLADE_MIDDLE_WIDTH, h / BLADE_SPLIT_FRACTION) * taperedWidth;
    }
    return mix(BLADE_MIDDLE_WIDTH, tipWidth, (h - BLADE_SPLIT_FRACTION) / (1.0 - BLADE_SPLIT_FRACTION))
            * taperedWidth;
}

vec3 cubicBezier(vec3 p0, vec3 p1, vec3 p2, vec3 p3, float t) {
    float invT = 1.0 - t;
    return invT * invT * invT * p0 + 3.0 * invT * invT * t * p1 + 3.0 * invT * t * t * p2 + t * t * t * p3;
}

vec3 rotatedSpinePoint(vec3 basePoint, vec2 dir, float visualLength,
        float animationLength, float height, float rotation) {
    vec3 point = basePoint;
    point.xz += dir * (sin(rotation) * animationLength * height);
    point.y += cos(rotation) * visualLength * height;
    return point;
}

float windCurveResponse(float rotation) {
    float rise = smoothstep(0.0, WIND_CURVE_PEAK_ROTATION, rotation);
    float fall = 1.0 - smoothstep(WIND_CURVE_PEAK_ROTATION, MAX_ROTATION_RADIANS, rotation);
    return rise * fall;
}

vec2 cameraFacingSideDir(vec3 center, vec2 originalSideDir, float height) {
    vec2 toCamera = -center.xz;
    float dist = length(toCamera);
    if (dist < 0.001 || height < CAMERA_FACE_MIN_HEIGHT) {
        return originalSideDir;
    }
    toCamera /= dist;
    vec2 cameraSideDir = vec2(-toCamera.y, toCamera.x);
    if (dot(cameraSideDir, originalSideDir) < 0.0) {
        cameraSideDir = -cameraSideDir;
    }
    float edgeOn = 1.0 - abs(dot(originalSideDir, cameraSideDir));
    float distanceFade = 1.0 - smoothstep(CAMERA_FACE_START_DISTANCE, CAMERA_FACE_END_DISTANCE, dist);
    float amount = CAMERA_FACE_STRENGTH * edgeOn * distanceFade;
    return normalize(mix(originalSideDir, cameraSideDir, amount));
}

void main() {
    vec2 noiseCoord = UV0;
    float height = Color.a;
    vec2 windDir = length(uWindDirection) > 0.001 ? normalize(uWindDirection) : vec2(1.0, 0.0);
    vec3 cameraPos = Position + uModelOffset;

    float windIntensity = max(uWindStrength, 0.0) * clamp(float(UV2.y) / MAX_LIGHTMAP_SKY, 0.0, 1.0);
    float windAmount = clamp(windIntensity, 0.0, 1.0);
    float noiseBias = clamp(windIntensity / MAX_WIND_INTENSITY, 0.0, 1.0);

    float packedBladeData = floor(Color.r * 255.0 + 0.5);
    float rightSide = step(128.0, packedBladeData);
    float sideSign = mix(-1.0, 1.0, rightSide);
    float bladeDataWithoutSide = packedBladeData - rightSide * 128.0;
    float heightClass = floor(bladeDataWithoutSide / 32.0);
    float angleBucket = bladeDataWithoutSide - heightClass * 32.0;
    float sideAngle = angleBucket / 31.0 * 6.2831853;
    vec2 originalSideDir = vec2(cos(sideAngle), sin(sideAngle));

    vec3 pos = cameraPos;

    float heightNoise = stationaryHeightNoise(noiseCoord);
    vec2 clumpCoord = noiseCoord * CLUMP_COORD_SCALE;
    vec3 clump = sampleClump(clumpCoord);
    float clumpInfluence = 0.6 + 0.4 * (1.0 - smoothstep(0.25, 0.85, clump.z));
    float clumpWidthMultiplier = mix(1.0, mix(CLUMP_WIDTH_MIN, CLUMP_WIDTH_MAX,
            smoothstep(0.0, 1.0, clump.y)), clumpInfluence);

    float bladeLengthMultiplier = heightClass < 1.5 ? 1.0 : TALL_PLANT_LENGTH_MULTIPLIER;

    float baseBladeLength = uBladeVisualHeight * bladeLengthMultiplier;

    float bladeHeightRandom = hash2D(noiseCoord + vec2(angleBucket * 0.071, heightClass * 13.37));
    float shapedBladeRandom = smoothstep(0.0, 1.0, bladeHeightRandom);

    float perBladeHeightMultiplier = mix(PER_BLADE_HEIGHT_MIN, PER_BLADE_HEIGHT_MAX, shapedBladeRandom);
    float perBladeWidthMultiplier = mix(1.0 + PER_BLADE_WIDTH_COMPENSATION,
            1.0 - PER_BLADE_WIDTH_COMPENSATION, shapedBladeRandom);

    float regionalWidth = mix(HEIGHT_NOISE_THIN_WIDTH, 1.0, heightNoise) * clumpWidthMultiplier
            * perBladeWidthMultiplier;

    float heightMultiplier = mix(HEIGHT_NOISE_SHORT_MULTIPLIER, HEIGHT_NOISE_TALL_MULTIPLIER, heightNoise);
    float regionalExtraLength = baseBladeLength * (heightMultiplier - 1.0) * REGIONAL_LENGTH_FRACTION;
    float perBladeExtraLength = baseBladeLength * (perBladeHeightMultiplier - 1.0);
    float totalExtraLength = (regionalExtraLength + perBladeExtraLength) * uHeightVariation;

    float bladeLength = max(baseBladeLength + totalExtraLength, MIN_BLADE_LENGTH);
    totalExtraLength = bladeLength - baseBladeLength;

    pos.y += totalExtraLength * height;

    float bakedWidth = bladeWidth(height, BLADE_TIP_WIDTH);

    vec3 sourceCenter = pos;
    sourceCenter.xz -= originalSideDir * sideSign * bakedWidth;

    TrailData trail = sampleTrailAt(sourceCenter.xz);
    vec2 trailDir = length(trail.dir) > 0.001 ? trail.dir : windDir;
    float trailStrength = trail.strength;
    float trailEffect = trail.effect;
    float trailWindMultiplier = trail.windMultiplier;

    float windNoise = sampleSmoothNoise(noiseCoord * uNoiseScale + uNoiseScrollOffset);
    float localWind = mix(windNoise, 1.0, noiseBias);

    float leanRandom = mix(hash2D(noiseCoord + vec2(43.17, 11.91)),
            clump.y, CLUMP_LEAN_COHESION * clumpInfluence);
    float leanResponse = mix(LEAN_RESPONSE_MIN, LEAN_RESPONSE_MAX, leanRandom);

    float resistedWind = localWind * windAmount * leanResponse;
    float windRotation = clamp(resistedWind, 0.0, 1.0) * MAX_ROTATION_RADIANS;

    resistedWind *= trailWindMultiplier;
    windRotation *= trailWindMultiplier;

    float trailRotation = clamp(trailStrength, 0.0, 1.0) * MAX_ROTATION_RADIANS;

    vec2 toClumpCenter = clumpToCenterDir(clumpCoord);
    float curvedClumpDistance = pow(clamp(clump.z, 0.0, 1.0), CLUMP_INWARD_DISTANCE_CURVE);
    float inwardRotation = curvedClumpDistance * CLUMP_INWARD_ROTATION * (1.0 - windAmount);

    vec2 leanVector = windDir * windRotation + trailDir * trailRotation + toClumpCenter * inwardRotation;
    float leanLength = length(leanVector);
    float rotation = clamp(leanLength, 0.0, MAX_ROTATION_RADIANS);
    vec2 leanDir = leanLength > 0.001 ? leanVector / leanLength : windDir;
    vec2 crossLeanDir = vec2(-leanDir.y, leanDir.x);

    float windForceMagnitude = clamp(max(resistedWind, trailStrength), 0.0, 1.0);

    float width = bladeWidth(height, 0.0) * regionalWidth;

    float animationBladeLength = max(bladeLength, DEFAULT_ANIMATION_BLADE_LENGTH * bladeLengthMultiplier);

    vec3 basePoint = sourceCenter;
    basePoint.y -= bladeLength * height;

    float windCurveRotation = WIND_CURVE_ROTATION * windCurveResponse(rotation);
    windCurveRotation *= 1.0 - trailEffect * TRAIL_CURVE_SUPPRESSION;

    float restCurveRandom = mix(hash2D(noiseCoord + vec2(7.13, 91.77)),
            clump.x, CLUMP_REST_COHESION * clumpInfluence);
    float restCurveFade = 1.0 - smoothstep(0.0, REST_CURVE_FADE_END, windForceMagnitude);
    float restCurveRotation = mix(REST_CURVE_ROTATION_MIN,
            REST_CURVE_ROTATION_MAX, restCurveRandom) * restCurveFade;
    restCurveRotation *= 1.0 - trailEffect * TRAIL_CURVE_SUPPRESSION;

    float tipRotation = rotation + windCurveRotation + restCurveRotation;

    vec3 tipPoint = rotatedSpinePoint(basePoint, leanDir, bladeLength,
            animationBladeLength, 1.0, tipRotation);

    float bendCalmness = 1.0 - smoothstep(0.25, 0.85, windForceMagnitude);
    float bendPhase = hash2D(noiseCoord + vec2(angleBucket * 0.371 + 19.19,
            heightClass * 7.13 + 53.71)) * 6.2831853;
    float speedRandom = hash2D(noiseCoord + vec2(angleBucket * 1.913 + 73.17, heightClass * 11.71 + 29.43));
    float speedStep = floor(mix(FLUTTER_SPEED_MIN_STEP, FLUTTER_SPEED_MAX_STEP + 1.0, speedRandom));
    float bendWave = sin(uWindFlutterPhase * (speedStep / FLUTTER_SPEED_STEPS) + bendPhase);
    float bend = bendWave * BEND_AMOUNT * animationBladeLength * bendCalmness;
    bend *= 1.0 - trailEffect * TRAIL_FLUTTER_SUPPRESSION;

    vec2 bendOffset = crossLeanDir * bend;

    vec3 lowerControlPoint = rotatedSpinePoint(basePoint, leanDir, bladeLength,
            animationBladeLength, BEND_LOWER_CONTROL_HEIGHT,
            rotation + windCurveRotation * WIND_CURVE_LOWER_ROTATION_FRACTION
                    + restCurveRotation * WIND_CURVE_LOWER_ROTATION_FRACTION);
    lowerControlPoint.xz += bendOffset * BEND_LOWER_CONTROL_FRACTION;

    vec3 upperControlPoint = rotatedSpinePoint(basePoint, leanDir, bladeLength,
            animationBladeLength, BEND_UPPER_CONTROL_HEIGHT,
            rotation + windCurveRotation * WIND_CURVE_UPPER_ROTATION_FRACTION
                    + restCurveRotation * WIND_CURVE_UPPER_ROTATION_FRACTION);
    upperControlPoint.xz += bendOffset * BEND_UPPER_CONTROL_FRACTION;

    tipPoint.xz += bendOffset * BEND_TIP_FRACTION;

    vec3 bladeCenter = cubicBezier(basePoint, lowerControlPoint, upperControlPoint, tipPoint, height);

    pos = bladeCenter;

    vec2 visualSideDir = cameraFacingSideDir(sourceCenter, originalSideDir, height);
    pos.xz += visualSideDir * sideSign * width;

    gl_Position = ProjMat * ModelViewMat * vec4(pos, 1.0);
    vertexHeight = height;
    bladeRandom = hash2D(noiseCoord + vec2(angleBucket * 0.913, heightClass * 5.17));
    // NORMAL holds the tint as signed bytes: back to 0..255.
    vec3 tintBytes = floor(Normal * 127.0 + 0.5);
    vertexTint = (tintBytes + step(tintBytes, vec3(-0.5)) * 256.0) / 255.0;
    vertexLight = 0.15 + 0.85 * float(max(UV2.x, UV2.y)) / MAX_LIGHTMAP_SKY;
}
