/*
 * Keeps a 128-by-128 texel field of grass trails around the camera and sends it to a GL texture on
 * each update call. update() snaps the field's origin to the camera and fades every texel by the
 * time passed. It then has stamp() mark each entity that stands on a grass block whose feet block
 * lets grass grow. Finally upload() packs the three float arrays into RGBA bytes. The arrays,
 * origin and texture name are static and shared by all three methods, and update() is the only
 * non-private method, so it must run where the GL context is current.
 */
package com.obtalix.shortgrass.client.render;

import com.obtalix.shortgrass.config.GrassConfig;

import java.nio.ByteBuffer;

import net.minecraft.class_1297;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_638;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11C;

/**
 * Where entities have walked through the grass: a square field of FIELD_BLOCKS around the camera,
 * TEXELS_PER_BLOCK texels a block, each with a push direction and a strength that fades each tick. It
 * is uploaded as the trail texture: RG the direction (0.5 none), B the strength.
 */
final class GrassTrails {
    /**
     * With 2 texels a block SIZE is 128, and texel (u, v) covers world x from originX + u/2 and z
     * from originZ + v/2. It is stored at index v * SIZE + u in each of the three arrays.
     */
    static final int FIELD_BLOCKS = 64;
    private static final int TEXELS_PER_BLOCK = 2;
    private static final int SIZE = FIELD_BLOCKS * TEXELS_PER_BLOCK;
    /**
     * Multiplied into every strength once per tick passed, so a full-strength texel drops to about
     * 0.48 after 10 ticks.
     */
    private static final float FADE_PER_TICK = 0.93f;
    private static final float RADIUS_BLOCKS = 0.7f;

    private static final float[] dirX = new float[SIZE * SIZE];
    private static final float[] dirZ = new float[SIZE * SIZE];
    private static final float[] strength = new float[SIZE * SIZE];
    /**
     * Starts at Integer.MIN_VALUE so the first update sees a changed origin, clears the field and
     * sets both origins together.
     */
    private static int originX = Integer.MIN_VALUE;
    private static int originZ;
    private static long lastTime;
    /**
     * GL texture name, 0 until upload() first creates the texture.
     */
    static int texture;

    private GrassTrails() {}

    /** Fades the field by the ticks passed, stamps each entity's last move through grass, uploads it. */
    static int update(class_638 world, class_243 camera) {
        // The camera's block is snapped down to a multiple of 16, then moved back half the field.
        // For camera x 37.4: floor 37, floorDiv 2, 32 - 32 = 0, so the field spans x 0 to 63. The
        // camera then stays 32 to 47 blocks from the origin, at least 16 from either edge.
        int newOriginX = Math.floorDiv((int) Math.floor(camera.field_1352), 16) * 16 - FIELD_BLOCKS / 2;
        int newOriginZ = Math.floorDiv((int) Math.floor(camera.field_1350), 16) * 16 - FIELD_BLOCKS / 2;
        // Texel indices are relative to the origin, so old strengths would appear shifted by the
        // move; clearing them avoids trails in the wrong place.
        if (newOriginX != originX || newOriginZ != originZ) {
            java.util.Arrays.fill(strength, 0.0f);
            originX = newOriginX;
            originZ = newOriginZ;
        }
        // Three ticks since the last call give 0.93^3, about 0.80. The same tick gives exponent 0
        // and fade 1, and max(0, ...) keeps a backwards step from raising strengths above their
        // value.
        float fade = (float) Math.pow(FADE_PER_TICK, Math.max(0, world.method_8510() - lastTime));
        lastTime = world.method_8510();
        for (int i = 0; i < strength.length; i++) {
            strength[i] *= fade;
        }
        for (class_1297 entity : world.method_18112()) {
            class_2338 feet = new class_2338((int) Math.floor(entity.method_23317()), (int) Math.floor(entity.method_23318()),
                    (int) Math.floor(entity.method_23321()));
            // Stamps only when entity.method_24828() holds, the block one below the feet is
            // class_2246.field_10219, and GrassGeometry.canGrowUnder accepts the block at the
            // feet.
            if (entity.method_24828() && world.method_8320(new class_2338(feet.method_10263(), feet.method_10264() - 1, feet.method_10260()))
                    .method_27852(class_2246.field_10219) && GrassGeometry.canGrowUnder(world.method_8320(feet))) {
                stamp(world, entity);
            }
        }
        // Passes the same origin used for the texel indices, so the shader and the field agree on
        // where each texel lies.
        GrassShaderUniforms.setTrail(originX, originZ, camera.field_1352, camera.field_1350);
        return upload();
    }

    /** Stamps the segment of the entity's last move, pushing away from its path; particles on the way. */
    private static void stamp(class_638 world, class_1297 entity) {
        // The start point is the current position minus the last move, so stamping covers the
        // segment from the previous position to the current one.
        class_243 move = entity.method_18798();
        double length = Math.hypot(move.field_1352, move.field_1350);
        double startX = entity.method_23317() - move.field_1352;
        double startZ = entity.method_23321() - move.field_1350;
        // Samples at most half a block apart, one texel: a 0.3 block move gives ceil(0.6) + 1 = 2
        // steps, at t 0 and 1.
        int steps = (int) Math.ceil(length * TEXELS_PER_BLOCK) + 1;
        for (int step = 0; step < steps; step++) {
            // A standing entity gives one step, and t = 1.0 stamps its current position without
            // dividing by zero.
            double t = steps == 1 ? 1.0 : step / (double) (steps - 1);
            double x = startX + move.field_1352 * t;
            double z = startZ + move.field_1350 * t;
            // ceil(0.7 * 2) = 2, so a 5-by-5 block of texels is checked and then cut to the circle
            // by the distance test.
            int reach = (int) Math.ceil(RADIUS_BLOCKS * TEXELS_PER_BLOCK);
            // For x 10.3 and originX 0: floor(20.6) = 20.
            int centerU = (int) Math.floor((x - originX) * TEXELS_PER_BLOCK);
            int centerV = (int) Math.floor((z - originZ) * TEXELS_PER_BLOCK);
            for (int v = centerV - reach; v <= centerV + reach; v++) {
                for (int u = centerU - reach; u <= centerU + reach; u++) {
                    double dx = (u + 0.5) / TEXELS_PER_BLOCK + originX - x;
                    double dz = (v + 0.5) / TEXELS_PER_BLOCK + originZ - z;
                    double distance = Math.hypot(dx, dz);
                    // Texels outside the field are skipped before the index is built, so entities
                    // near the edge stamp only the part that fits.
                    if (u < 0 || v < 0 || u >= SIZE || v >= SIZE || distance > RADIUS_BLOCKS) {
                        continue;
                    }
                    int i = v * SIZE + u;
                    // Falls from 1 at the path to 0.5 at the rim; a texel 0.35 blocks away gets
                    // 0.75.
                    float amount = (float) (1.0 - distance / RADIUS_BLOCKS * 0.5);
                    // Keeps the maximum rather than adding, so overlapping steps and entities
                    // never push strength above 1. The strongest stamp sets the direction, and on
                    // a tie the later one does.
                    if (amount >= strength[i]) {
                        strength[i] = amount;
                        // Direction is the unit vector from the path point to the texel centre.
                        // Texels within 0.05 blocks get no direction, rather than dividing by a
                        // tiny distance.
                        dirX[i] = distance > 0.05 ? (float) (dx / distance) : 0.0f;
                        dirZ[i] = distance > 0.05 ? (float) (dz / distance) : 0.0f;
                    }
                }
            }
        }
        if (GrassConfig.bladeParticles && length > 0.01) {
            // One particle plus three per block moved, at most 8: a 0.5 block move gives 2.
            for (int i = 0; i < Math.min(8, 1 + (int) (length * 3)); i++) {
                world.method_8406(new class_2388(class_2398.field_11217, class_2246.field_10479.method_9564()),
                        entity.method_23317(), entity.method_23318() + 0.1, entity.method_23321(),
                        move.field_1352 * 0.2, 0.1, move.field_1350 * 0.2);
            }
        }
    }

    private static int upload() {
        ByteBuffer pixels = BufferUtils.createByteBuffer(SIZE * SIZE * 4);
        for (int i = 0; i < strength.length; i++) {
            // Maps direction -1..1 to bytes 0..255, with 0 rounding to 128, and strength 0..1 to
            // 0..255. Alpha is always 0xFF; values over 127 wrap to negative bytes but upload as
            // unsigned.
            pixels.put((byte) Math.round(dirX[i] * 127.5f + 127.5f)).put((byte) Math.round(dirZ[i] * 127.5f + 127.5f))
                    .put((byte) Math.round(strength[i] * 255)).put((byte) -1);
        }
        // The previous binding is saved and restored at the end, so the texture work leaves other
        // rendering's bound texture as it was.
        int previous = GL11C.glGetInteger(GL11C.GL_TEXTURE_BINDING_2D);
        // The first call allocates 128x128 RGBA8 storage; later calls only overwrite its contents.
        // flip() sets the buffer's limit to the bytes written and its position to 0 for the
        // upload.
        if (texture == 0) {
            texture = GL11C.glGenTextures();
            GL11C.glBindTexture(GL11C.GL_TEXTURE_2D, texture);
            // GL's default minifying filter uses mipmaps, which this texture never gets; LINEAR
            // keeps it sampleable.
            GL11C.glTexParameteri(GL11C.GL_TEXTURE_2D, GL11C.GL_TEXTURE_MIN_FILTER, GL11C.GL_LINEAR);
            GL11C.glTexImage2D(GL11C.GL_TEXTURE_2D, 0, GL11C.GL_RGBA8, SIZE, SIZE, 0, GL11C.GL_RGBA, GL11C.GL_UNSIGNED_BYTE, pixels.flip());
        } else {
            GL11C.glBindTexture(GL11C.GL_TEXTURE_2D, texture);
            GL11C.glTexSubImage2D(GL11C.GL_TEXTURE_2D, 0, 0, 0, SIZE, SIZE, GL11C.GL_RGBA, GL11C.GL_UNSIGNED_BYTE, pixels.flip());
        }
        GL11C.glBindTexture(GL11C.GL_TEXTURE_2D, previous);
        return texture;
    }
}
