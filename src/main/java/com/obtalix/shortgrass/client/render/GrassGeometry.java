package com.obtalix.shortgrass.client.render;

import com.obtalix.shortgrass.config.GrassConfig;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import net.minecraft.class_1058;
import net.minecraft.class_1163;
import net.minecraft.class_2246;
import net.minecraft.class_2261;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_761;
import net.minecraft.class_777;
import net.minecraft.class_7923;

/**
 * Builds the packed resting vertices of the blades and hidden plants in one region, in the BLOCK
 * format as the grass shaders read them. Blades: POSITION the resting position relative to the region
 * origin, COLOR.r the blade data and COLOR.a the height along the blade, UV0 the noise coordinate of
 * the block centre, UV2 the light, NORMAL the grass tint. Plants: COLOR the tint and the height, UV0
 * the atlas coordinate, NORMAL.xz the noise coordinate mapped to -1..1.
 */
final class GrassGeometry {
    /** World size, in blocks, of one tile of the noise coordinate (the shaders' NOISE_TILE). */
    static final float NOISE_WORLD_TILE_BLOCKS = 32.0f;
    /**
     * A region is 16 x 16 block columns; region n starts at block n * 16, for negative n too.
     */
    static final int REGION_BLOCKS = 16;
    /**
     * Position 12 bytes, COLOR 4, UV0 8, UV2 4, NORMAL 4. forIris reads COLOR at byte 12, UV0 at
     * 16 and 20, and NORMAL at 28.
     */
    static final int VERTEX_BYTES = 32;
    /**
     * Each blade has 5 levels of 2 vertices, so 10 vertices and 8 triangles.
     */
    private static final int SEGMENTS = 4;
    private static final int PLANT_BLADES = 12;

    /** The vertices and triangle indices of a region, with what they hold. */
    static final class Mesh {
        ByteBuffer vertices = ByteBuffer.allocateDirect(VERTEX_BYTES * 4096).order(ByteOrder.nativeOrder());
        IntBuffer indices = ByteBuffer.allocateDirect(4 * 4096).order(ByteOrder.nativeOrder()).asIntBuffer();
        int vertexCount;
        int blocks;
        int blades;
        int plants;

        /** COLOR and NORMAL as bytes from the lowest: r, g, b, a and x, y, z (native order is little-endian here). */
        void vertex(float x, float y, float z, int color, float u, float v, int light, int normal) {
            // One doubling always fits, since no call asks for more than 32 bytes or 3 indices.
            ensure(VERTEX_BYTES, 0);
            vertices.putFloat(x).putFloat(y).putFloat(z).putInt(color)
                    .putFloat(u).putFloat(v).putInt(light).putInt(normal & 0xFFFFFF);
            vertexCount++;
        }

        /**
         * Indices are vertex numbers within this mesh, as given by vertexCount when the vertices
         * were added.
         */
        void triangle(int a, int b, int c) {
            ensure(0, 3);
            indices.put(a).put(b).put(c);
        }

        private void ensure(int vertexBytes, int indexCount) {
            if (vertices.remaining() < vertexBytes) {
                // The old buffer is flipped and copied, so the new one continues at the same
                // position with twice the room.
                vertices = ByteBuffer.allocateDirect(vertices.capacity() * 2).order(ByteOrder.nativeOrder()).put(vertices.flip());
            }
            if (indices.remaining() < indexCount) {
                // The capacity counts ints: times 4 bytes each, then doubled.
                indices = ByteBuffer.allocateDirect(indices.capacity() * 4 * 2).order(ByteOrder.nativeOrder()).asIntBuffer().put(indices.flip());
            }
        }
    }

    private GrassGeometry() {}

    /**
     * The blades of the grass blocks in region (regionX, regionZ), heights minY..maxY, that lie within
     * radius blocks of (centerX, centerZ); positions relative to (regionX * 16, minY, regionZ * 16).
     */
    static Mesh[] buildRegion(class_638 world, int regionX, int regionZ, int minY, int maxY,
                              double centerX, double centerZ, int radius) {
        Mesh mesh = new Mesh();
        Mesh plants = new Mesh();
        int originX = regionX * REGION_BLOCKS;
        int originZ = regionZ * REGION_BLOCKS;
        for (int x = originX; x < originX + REGION_BLOCKS; x++) {
            for (int z = originZ; z < originZ + REGION_BLOCKS; z++) {
                double dx = x + 0.5 - centerX;
                double dz = z + 0.5 - centerZ;
                // The distance is measured on the horizontal plane from the column centre. Height
                // is limited only by minY..maxY.
                if (dx * dx + dz * dz > (double) radius * radius) {
                    continue;
                }
                // Every block in a column shares one noise coordinate, wrapped into [0, 1). For
                // example, x = 40 gives 40.5 / 32 = 1.2656, which wraps to 0.2656.
                float noiseU = fract((x + 0.5f) / NOISE_WORLD_TILE_BLOCKS);
                float noiseV = fract((z + 0.5f) / NOISE_WORLD_TILE_BLOCKS);
                for (int y = minY; y <= maxY; y++) {
                    class_2338 pos = new class_2338(x, y, z);
                    class_2680 state = world.method_8320(pos);
                    // Blades stand on the top face of the block (addBlock uses y + 1), and only
                    // when the block above allows them.
                    if (state.method_27852(class_2246.field_10219) && canGrowUnder(world.method_8320(pos.method_10084()))) {
                        addBlock(mesh, world, pos, x - originX, y - minY, z - originZ, noiseU, noiseV);
                    }
                    // One position can yield both block blades and a plant.
                    class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
                    if (HiddenGrass.originalModel(id) != null) {
                        addPlant(mesh, plants, world, pos, state, id, x - originX, y - minY, z - originZ, noiseU, noiseV);
                    }
                }
            }
        }
        // Index 0 holds the blades, including the tufts made from grass plants. Index 1 holds the
        // plant models. The caller relies on this order.
        return new Mesh[] {mesh, plants};
    }

    /**
     * A hidden plant: with grassPlantsAsBlades, a grass plant becomes a tuft of blades (height class 1,
     * or 2 for the tall ones); else the original model's quads go to the plant mesh, several smaller
     * copies of a whitelisted flower's with denseFlowers.
     */
    private static void addPlant(Mesh blades, Mesh plants, class_638 world, class_2338 pos, class_2680 state, class_2960 id,
                                 int localX, int localY, int localZ, float noiseU, float noiseV) {
        // Light is taken at the plant's own position, whereas block blades use the position above.
        int light = class_761.method_23794(world, pos);
        boolean grass = HiddenGrass.isGrassPlant(id);
        int tint = grass ? class_1163.method_4962(world, pos) : 0xFFFFFF;
        // The plant is counted in the plant mesh even when its blades go to the blade mesh.
        plants.plants++;
        if (grass && GrassConfig.grassPlantsAsBlades) {
            boolean tall = id.method_12832().equals("tall_grass") || id.method_12832().equals("large_fern");
            for (int blade = 0; blade < PLANT_BLADES; blade++) {
                // Negative indices keep these hashes apart from addBlock's 0, 1, ... at the same
                // position.
                long hash = hash(pos.method_10263(), pos.method_10264(), pos.method_10260(), -1 - blade);
                addBlade(blades, localX + 0.2f + 0.6f * unit(hash, 1), localY, localZ + 0.2f + 0.6f * unit(hash, 2),
                        (int) (unit(hash, 3) * 32) & 31, tall ? 2 : 1, GrassConfig.bladeHeight * (tall ? 3 : 1),
                        noiseU, noiseV, light, rgb(tint));
            }
            return;
        }
        // Maps [0, 1) to a signed byte from -127 to 127 in NORMAL.x (byte 0) and NORMAL.z (byte
        // 2). For example, 0.2656 gives round(-59.5) = -60, stored as 196.
        int noise = Math.round((noiseU * 2 - 1) * 127) & 255 | (Math.round((noiseV * 2 - 1) * 127) & 255) << 16;
        int copies = !grass && GrassConfig.denseFlowers ? 4 : 1;
        float scale = copies > 1 ? 0.55f : 1.0f;
        for (int copy = 0; copy < copies; copy++) {
            // Four copies form a 2 x 2 grid. Copy % 2 gives x = -0.22 or +0.22, and copy / 2 gives
            // z = -0.22, -0.22, +0.22, +0.22.
            float offsetX = copies > 1 ? (copy % 2 - 0.5f) * 0.44f : 0;
            float offsetZ = copies > 1 ? (copy / 2 - 0.5f) * 0.44f : 0;
            for (class_777 quad : HiddenGrass.originalModel(id).method_4707(state, null, class_5819.method_43047())) {
                int[] data = quad.method_3357();
                int first = plants.vertexCount;
                // Vertex data is taken as 8 ints per vertex, with x, y, z at 0 to 2 and u, v at 4
                // and 5. Each quad is split into the triangles 0-1-2 and 0-2-3.
                for (int v = 0; v < data.length / 8; v++) {
                    float y = Float.intBitsToFloat(data[v * 8 + 1]);
                    plants.vertex(localX + 0.5f + offsetX + (Float.intBitsToFloat(data[v * 8]) - 0.5f) * scale,
                            localY + y * scale, localZ + 0.5f + offsetZ + (Float.intBitsToFloat(data[v * 8 + 2]) - 0.5f) * scale,
                            rgb(tint) | Math.min(255, Math.round(y * 255)) << 24,
                            Float.intBitsToFloat(data[v * 8 + 4]), Float.intBitsToFloat(data[v * 8 + 5]), light, noise);
                }
                plants.triangle(first, first + 1, first + 2);
                plants.triangle(first, first + 2, first + 3);
            }
        }
    }

    /** Blades grow under air, a hidden grass plant or a plant off the blacklist; under snow only when allowed. */
    static boolean canGrowUnder(class_2680 above) {
        if (above.method_26215()) {
            return true;
        }
        // This check comes before the plant test, so this block depends on grassThroughSnow alone.
        if (above.method_27852(class_2246.field_10477)) {
            return GrassConfig.grassThroughSnow;
        }
        return above.method_26204() instanceof class_2261
                && !GrassConfig.isPlantBlacklisted(class_7923.field_41175.method_10221(above.method_26204()));
    }

    private static void addBlock(Mesh mesh, class_638 world, class_2338 pos, int localX, int localY, int localZ,
                                 float noiseU, float noiseV) {
        // Light is taken from the block above, where the blades stand.
        int light = class_761.method_23794(world, pos.method_10084());
        int tint = class_1163.method_4962(world, pos);
        mesh.blocks++;
        for (int blade = 0; blade < GrassConfig.bladesPerBlock; blade++) {
            long hash = hash(pos.method_10263(), pos.method_10264(), pos.method_10260(), blade);
            // The hash depends only on position and index, so a blade keeps its place whatever the
            // sparsity. Raising sparsity only drops blades.
            if (unit(hash, 0) < GrassConfig.grassSparsity()) {
                continue;
            }
            // This keeps blades in 0.08 to 0.92 of the block.
            float x = localX + 0.08f + 0.84f * unit(hash, 1);
            float z = localZ + 0.08f + 0.84f * unit(hash, 2);
            addBlade(mesh, x, localY + 1, z, (int) (unit(hash, 3) * 32) & 31, 0, GrassConfig.bladeHeight, noiseU, noiseV, light, rgb(tint));
        }
    }

    /**
     * A copy of a mesh's vertices for a shader pack: the packed input of the compute pass (a plant's UV0
     * becomes its noise coordinate), or the drawn buffer (opaque real colour; a blade gets the tint
     * times the gradient and brightness, and the blade sprite's atlas coordinates).
     */
    static ByteBuffer forIris(ByteBuffer vertices, boolean plant, boolean drawn, class_1058 sprite) {
        // A duplicate leaves the source's position untouched; upload calls this twice on the same
        // vertices.
        ByteBuffer copy = ByteBuffer.allocateDirect(vertices.remaining()).order(ByteOrder.nativeOrder()).put(vertices.duplicate()).flip();
        for (int at = 0; at < copy.limit(); at += VERTEX_BYTES) {
            // Height comes from COLOR.a, read before the drawn buffer overwrites it with 255.
            float height = (copy.get(at + 15) & 255) / 255.0f;
            if (plant && !drawn) {
                // Turns the NORMAL.x and NORMAL.z bytes back into 0..1. -127 gives 0, 127 gives 1,
                // and -60 gives 0.264.
                copy.putFloat(at + 16, copy.get(at + 28) / 254.0f + 0.5f).putFloat(at + 20, copy.get(at + 30) / 254.0f + 0.5f);
            } else if (!plant) {
                // Bit 7 of COLOR.r marks the right-hand vertex.
                boolean right = (copy.get(at + 12) & 128) != 0;
                float shade = lerp(GrassConfig.bladeGradientBottom, GrassConfig.bladeGradientTop,
                        (float) Math.pow(height, GrassConfig.bladeGradientCurve)) * GrassConfig.grassBrightness;
                for (int channel = 0; channel < 3; channel++) {
                    // The tint is read from the NORMAL bytes; COLOR.r..b, and with it the blade
                    // data, are overwritten.
                    copy.put(at + 12 + channel, (byte) Math.min(255, Math.round((copy.get(at + 28 + channel) & 255) * shade)));
                }
                copy.putFloat(at + 16, right ? sprite.method_4577() : sprite.method_4594())
                        .putFloat(at + 20, lerp(sprite.method_4575(), sprite.method_4593(), height));
            }
            if (drawn) {
                copy.put(at + 15, (byte) -1);
            }
        }
        return copy;
    }

    /** A 0xRRGGBB colour as bytes from the lowest: r, g, b. */
    private static int rgb(int color) {
        // Swaps the outer bytes, for example 0x123456 to 0x563412, so red comes lowest in
        // little-endian order.
        return color >> 16 & 255 | (color & 0xFF00) | (color & 255) << 16;
    }

    /** One blade: SEGMENTS + 1 levels of a left and a right vertex, offset from the centre by the baked width. */
    static void addBlade(Mesh mesh, float x, float y, float z, int angleBucket, int heightClass, float length,
                         float noiseU, float noiseV, int light, int tint) {
        // Dividing by 31 makes bucket 31 a full turn, the same direction as bucket 0.
        double angle = angleBucket / 31.0 * Math.PI * 2.0;
        float sideX = (float) Math.cos(angle);
        float sideZ = (float) Math.sin(angle);
        int first = mesh.vertexCount;
        for (int level = 0; level <= SEGMENTS; level++) {
            float height = level / (float) SEGMENTS;
            float width = bakedWidth(height);
            for (int side = -1; side <= 1; side += 2) {
                // Bit 7 is the side, bits 5 and 6 the height class (below 4), and bits 0 to 4 the
                // bucket (below 32).
                int data = (side > 0 ? 128 : 0) | heightClass << 5 | angleBucket;
                mesh.vertex(x + sideX * side * width, y + length * height, z + sideZ * side * width,
                        data | Math.round(height * 255) << 24, noiseU, noiseV, light, tint);
            }
        }
        for (int level = 0; level < SEGMENTS; level++) {
            // Vertices go left, right, per level: a and a + 1 at this level, a + 2 and a + 3 at
            // the next.
            int a = first + level * 2;
            mesh.triangle(a, a + 1, a + 3);
            mesh.triangle(a, a + 3, a + 2);
        }
        mesh.blades++;
    }

    /** The shaders' bladeWidth(h, BLADE_TIP_WIDTH), with which they recover the blade's centre. */
    static float bakedWidth(float height) {
        if (GrassConfig.grassStyle == GrassConfig.GrassStyle.SEGMENTED) {
            return 0.050f * GrassConfig.bladeWidth;
        }
        float scale = GrassConfig.bladeWidth * 0.8333333f;
        float split = 0.6666667f;
        return height <= split
                ? lerp(0.060f, 0.045f, height / split) * scale
                : lerp(0.045f, 0.0075f, (height - split) / (1.0f - split)) * scale;
    }

    static long hash(int x, int y, int z, int index) {
        // Deterministic per position and index, so every rebuild places the same blades.
        long h = x * 0x9E3779B97F4A7C15L ^ y * 0xC2B2AE3D27D4EB4FL ^ z * 0x165667B19E3779F9L ^ index * 0xD6E8FEB86659FD93L;
        h = (h ^ (h >>> 31)) * 0xBF58476D1CE4E5B9L;
        return h ^ (h >>> 29);
    }

    /** A value in [0, 1) from bits of the hash. */
    static float unit(long hash, int part) {
        // Parts 0 to 3 use bits 0-11, 12-23, 24-35 and 36-47. 12 bits give steps of 1/4096, with
        // 4095/4096 at most.
        return ((hash >>> (part * 12)) & 0xFFF) / 4096.0f;
    }

    private static float fract(float value) {
        // Floor wraps negative values into [0, 1), for example -0.3 to 0.7.
        return value - (float) Math.floor(value);
    }

    private static float lerp(float from, float to, float amount) {
        return from + (to - from) * amount;
    }
}
