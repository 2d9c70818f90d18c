#version 150

// Stand-in for vanilla's cutout program (which a shader pack replaces): the block atlas, the vertex
// colour and the light.

in vec3 Position;
in vec4 Color;
in vec2 UV0;
in ivec2 UV2;

uniform mat4 ModelViewMat;
uniform mat4 ProjMat;
uniform vec3 ChunkOffset;

out vec4 vertexColor;
out vec2 texCoord0;

void main() {
    gl_Position = ProjMat * ModelViewMat * vec4(Position + ChunkOffset, 1.0);
    vertexColor = vec4(Color.rgb * (0.15 + 0.85 * float(max(UV2.x, UV2.y)) / 240.0), Color.a);
    texCoord0 = UV0;
}
