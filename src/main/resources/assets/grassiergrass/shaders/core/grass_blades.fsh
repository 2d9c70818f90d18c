#version 150

// Blade colour: the grass tint, hue-shifted per blade by up to uHueJitter (radians), times a gradient
// from uGradientBottom at the base to uGradientTop at the tip shaped by uGradientCurve, times
// uBrightness and the light.

uniform float uGradientBottom;
uniform float uGradientTop;
uniform float uGradientCurve;
uniform float uBrightness;
uniform float uHueJitter;

in float vertexHeight;
in float bladeRandom;
in vec3 vertexTint;
in float vertexLight;

out vec4 fragColor;

// Rotation about the grey axis.
vec3 hueShift(vec3 color, float angle) {
    const vec3 grey = vec3(0.57735027);
    float c = cos(angle);
    return color * c + cross(grey, color) * sin(angle) + grey * dot(grey, color) * (1.0 - c);
}

void main() {
    float gradient = mix(uGradientBottom, uGradientTop, pow(clamp(vertexHeight, 0.0, 1.0), uGradientCurve));
    vec3 tint = hueShift(vertexTint, (bladeRandom * 2.0 - 1.0) * uHueJitter);
    fragColor = vec4(clamp(tint * gradient * uBrightness * vertexLight, 0.0, 1.0), 1.0);
}
