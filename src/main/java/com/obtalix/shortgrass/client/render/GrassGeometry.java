package com.obtalix.shortgrass.client.render;

final class GrassGeometry {
    /** World size, in blocks, of one tile of the noise coordinate (the shaders' NOISE_TILE). */
    static final float NOISE_WORLD_TILE_BLOCKS = 32.0f;

    private GrassGeometry() {}
}
