#version 150

// The plant's sprite from the block atlas, tinted and lit; cut out where the sprite is clear.

uniform sampler2D Sampler0;

in vec2 texCoord;
in vec4 vertexColor;

out vec4 fragColor;

void main() {
    vec4 color = texture(Sampler0, texCoord) * vertexColor;
    if (color.a < 0.1) {
        discard;
    }
    fragColor = color;
}
