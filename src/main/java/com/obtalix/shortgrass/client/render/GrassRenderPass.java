/*
 * Draws grass blades and hidden plants around the camera as a GL pass of its own, with or without
 * an Iris shader pack. render checks whether what was last built still matches the world, the
 * shader-pack state, the radius and the camera, flushes and rebuilds if not, then draws. build
 * asks GrassGeometry for one pair of meshes per 16-block region and hands each to upload, which
 * makes the GL buffers kept in REGIONS. Static fields hold what the last build was made for;
 * flushAllGeometry clears them so the next render rebuilds. GL state that render changes is saved
 * first and put back at its end.
 */
package com.obtalix.shortgrass.client.render;

import com.mojang.logging.LogUtils;
import com.obtalix.shortgrass.config.GrassConfig;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4604;
import net.minecraft.class_5944;
import net.minecraft.class_638;
import net.minecraft.class_757;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL12C;
import org.lwjgl.opengl.GL13C;
import org.lwjgl.opengl.GL15C;
import org.lwjgl.opengl.GL20C;
import org.lwjgl.opengl.GL30C;
import org.slf4j.Logger;

/**
 * Draws the grass each frame after the entities: the blades of the grass blocks and the hidden plants
 * within renderRadius of the camera, kept per region of 16 x 16 columns until a flush, a new world, a
 * new radius, a shader pack turned on or off, or a camera that has moved on.
 */
public final class GrassRenderPass {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** Distance the camera may move before the regions are built again around it. */
    private static final double REBUILD_DISTANCE = 8.0;
    /**
     * Keyed by the region coordinates packed into one long (see build); only regions with at least
     * one vertex are stored.
     */
    private static final Map<Long, Region> REGIONS = new HashMap<>();

    /**
     * Probed once, when the class loads, so later frames never touch a missing API.
     */
    private static final boolean IRIS_PRESENT = irisPresent();
    /**
     * These four hold what the current REGIONS were built for, and render compares them each
     * frame; builtAround is null when nothing is built.
     */
    private static class_638 builtWorld;
    private static boolean builtForIris;
    private static class_243 builtAround;
    private static int builtRadius;
    /**
     * GL texture name, 0 until noiseTexture() first uploads it.
     */
    private static int noiseTexture;
    /**
     * Totals from the last build, summed over all its regions.
     */
    static int builtBlocks;
    static int builtBlades;
    static int builtPlants;

    /** A mesh on the GPU; under a shader pack vertexBuffer is the drawn buffer, animated from packedBuffer. */
    private record Buffers(int vertexArray, int vertexBuffer, int indexBuffer, int indexCount, int packedBuffer, int vertexCount) {
        void delete() {
            GL30C.glDeleteVertexArrays(vertexArray);
            GL15C.glDeleteBuffers(vertexBuffer);
            GL15C.glDeleteBuffers(indexBuffer);
            // packedBuffer is 0 when the region was uploaded without a shader pack.
            GrassComputeAnimator.deleteBuffer(packedBuffer);
        }

        void animate(GrassComputeAnimator.Layout layout, boolean plant, float[] offset) {
            // Reads the resting vertices in packedBuffer and writes the animated ones into
            // vertexBuffer; offset is the region origin relative to the camera.
            GrassComputeAnimator.computeInto(packedBuffer, vertexBuffer, layout, vertexCount, plant, offset[0], offset[1], offset[2], false);
        }

        void draw() {
            // An empty mesh has no element data and is skipped; otherwise the index buffer is the
            // one recorded in the vertex array at upload.
            if (indexCount > 0) {
                GL30C.glBindVertexArray(vertexArray);
                GL11C.glDrawElements(GL11C.GL_TRIANGLES, indexCount, GL11C.GL_UNSIGNED_INT, 0L);
            }
        }
    }

    private record Region(int regionX, int regionZ, int minY, int maxY, Buffers blades, Buffers plants) {
        void delete() {
            blades.delete();
            plants.delete();
        }
    }

    private GrassRenderPass() {}

    public static void render(class_4184 camera, float tickDelta, Matrix4f projection, Matrix4f modelView, class_4604 frustum) {
        class_638 world = class_310.method_1551().field_1687;
        class_5944 shader = GrassRenderType.grassShader();
        if (world == null || shader == null || GrassRenderType.plantShader() == null) {
            return;
        }
        // World time is in ticks, 20 per second, and tickDelta adds the fraction of the current
        // tick.
        double seconds = (world.method_8510() + tickDelta) / 20.0;
        GrassConfig.updateDynamicWind(seconds);
        GrassShaderUniforms.update(seconds);
        class_243 cameraPos = camera.method_19326();
        // IRIS_PRESENT is checked first, so IrisApi is only referenced when its class exists.
        boolean iris = IRIS_PRESENT && IrisApi.getInstance().isShaderPackInUse();
        boolean shadowPass = iris && IrisApi.getInstance().isRenderingShadowPass();
        if (shadowPass && !GrassConfig.shaderPackShadows) {
            return;
        }
        // The camera test is squared against 8 squared, 64. A move of (5, 0, 6) gives 61 and keeps
        // the regions; (6, 0, 6) gives 72 and rebuilds. Height changes count too, since
        // distanceSquared includes y.
        if (world != builtWorld || iris != builtForIris || builtRadius != GrassConfig.renderRadius || builtAround == null
                || distanceSquared(cameraPos, builtAround) > REBUILD_DISTANCE * REBUILD_DISTANCE) {
            flushAllGeometry();
        }
        // Null right after a flush, and on the first frame.
        if (builtAround == null) {
            build(world, cameraPos, iris);
        }

        // Program, vertex array, active unit, culling and depth test are saved here and restored
        // at the end.
        int previousProgram = GL11C.glGetInteger(GL20C.GL_CURRENT_PROGRAM);
        int previousVertexArray = GL11C.glGetInteger(GL30C.GL_VERTEX_ARRAY_BINDING);
        int previousActiveTexture = GL11C.glGetInteger(GL13C.GL_ACTIVE_TEXTURE);
        boolean cull = GL11C.glIsEnabled(GL11C.GL_CULL_FACE);
        boolean depth = GL11C.glIsEnabled(GL11C.GL_DEPTH_TEST);
        // Blades are single strips with no back side, so culling would hide them from one side.
        GL11C.glDisable(GL11C.GL_CULL_FACE);
        GL11C.glEnable(GL11C.GL_DEPTH_TEST);
        // Units 0, 1 and 2: the noise, the trail field (stamped in the main pass only) and the block atlas.
        int trailTexture = shadowPass ? GrassTrails.texture : GrassTrails.update(world, cameraPos);
        int[] textures = {noiseTexture(), trailTexture,
                class_310.method_1551().method_1531().method_4619(class_1059.field_5275).method_4624()};
        // Each unit gets its new texture, and the array slot keeps the old binding so the loop
        // below can put it back.
        for (int unit = 0; unit < 3; unit++) {
            GL13C.glActiveTexture(GL13C.GL_TEXTURE0 + unit);
            int previous = GL11C.glGetInteger(GL11C.GL_TEXTURE_BINDING_2D);
            GL11C.glBindTexture(GL11C.GL_TEXTURE_2D, textures[unit]);
            textures[unit] = previous;
        }
        Map<Region, float[]> visible = new HashMap<>();
        for (Region region : REGIONS.values()) {
            int x = region.regionX * GrassGeometry.REGION_BLOCKS;
            int z = region.regionZ * GrassGeometry.REGION_BLOCKS;
            // With no frustum every region is drawn. The box top sits 4 blocks above maxY, so
            // blades standing on the highest grass blocks still count.
            if (frustum == null || frustum.method_23093(new class_238(x, region.minY, z,
                    x + GrassGeometry.REGION_BLOCKS, region.maxY + 4, z + GrassGeometry.REGION_BLOCKS))) {
                // Offsets are camera-relative. A region at regionX 3 starts at x 48; with the
                // camera at x 50.5 its x offset is -2.5.
                visible.put(region, new float[] {(float) (x - cameraPos.field_1352),
                        (float) (region.minY - cameraPos.field_1351), (float) (z - cameraPos.field_1350)});
            }
        }
        // Under a shader pack the compute pass animates the drawn buffers (left at rest where compute is
        // unavailable), which the cutout program draws, as the pack replaces it.
        if (iris && GrassComputeAnimator.isAvailable()) {
            // The same vertex format is used for input and output, as upload writes both buffers
            // in it.
            GrassComputeAnimator.Layout layout = GrassComputeAnimator.layout(class_290.field_1590, class_290.field_1590);
            GrassComputeAnimator.begin(noiseTexture(), trailTexture, false);
            visible.forEach((region, offset) -> {
                region.blades.animate(layout, false, offset);
                region.plants.animate(layout, true, offset);
            });
            // The barrier orders the compute writes before the draws below read the same buffers.
            GrassComputeAnimator.barrierAfterCompute();
            GrassComputeAnimator.end();
        }
        // Without a shader pack, two passes: grass shader then plant shader. With one, a single
        // program draws both.
        class_5944[] passes = iris ? new class_5944[] {class_757.method_34497()} : new class_5944[] {shader, GrassRenderType.plantShader()};
        for (class_5944 pass : passes) {
            int program = pass.method_1270();
            GL20C.glUseProgram(program);
            setUniforms(program, projection, modelView);
            // Both offset names are set because the grass programs and the pack's program declare
            // different ones; a name a program lacks has location -1, which GL ignores.
            visible.forEach((region, offset) -> {
                uniform(program, "uModelOffset", offset);
                uniform(program, "ChunkOffset", offset);
                // In the single shader-pack pass the program is neither grass nor plant shader, so
                // both conditions hold and both meshes draw.
                if (pass != GrassRenderType.plantShader()) {
                    region.blades.draw();
                }
                if (pass != shader) {
                    region.plants.draw();
                }
            });
        }

        for (int unit = 0; unit < 3; unit++) {
            GL13C.glActiveTexture(GL13C.GL_TEXTURE0 + unit);
            GL11C.glBindTexture(GL11C.GL_TEXTURE_2D, textures[unit]);
        }
        GL30C.glBindVertexArray(previousVertexArray);
        GL13C.glActiveTexture(previousActiveTexture);
        GL20C.glUseProgram(previousProgram);
        if (cull) {
            GL11C.glEnable(GL11C.GL_CULL_FACE);
        }
        if (!depth) {
            GL11C.glDisable(GL11C.GL_DEPTH_TEST);
        }
    }

    /** Drops every region's geometry; the next frame builds it again. */
    public static void flushAllGeometry() {
        // Frees every region's GL objects before dropping them from the map.
        REGIONS.values().forEach(Region::delete);
        REGIONS.clear();
        // A null builtAround is what makes the next render call build again.
        builtAround = null;
    }

    private static void build(class_638 world, class_243 cameraPos, boolean iris) {
        int radius = GrassConfig.renderRadius;
        // Height range is the camera's block y plus or minus the radius, the same for every
        // region.
        int minY = (int) Math.floor(cameraPos.field_1351) - radius;
        int maxY = (int) Math.floor(cameraPos.field_1351) + radius;
        // floorDiv keeps negative coordinates in the right region. Camera x -3.2 with radius 20
        // gives blocks -24 and 16, so regions -2 through 1.
        int minRegionX = Math.floorDiv((int) Math.floor(cameraPos.field_1352) - radius, GrassGeometry.REGION_BLOCKS);
        int maxRegionX = Math.floorDiv((int) Math.floor(cameraPos.field_1352) + radius, GrassGeometry.REGION_BLOCKS);
        int minRegionZ = Math.floorDiv((int) Math.floor(cameraPos.field_1350) - radius, GrassGeometry.REGION_BLOCKS);
        int maxRegionZ = Math.floorDiv((int) Math.floor(cameraPos.field_1350) + radius, GrassGeometry.REGION_BLOCKS);
        builtBlocks = 0;
        builtBlades = 0;
        builtPlants = 0;
        for (int regionX = minRegionX; regionX <= maxRegionX; regionX++) {
            for (int regionZ = minRegionZ; regionZ <= maxRegionZ; regionZ++) {
                GrassGeometry.Mesh[] meshes = GrassGeometry.buildRegion(world, regionX, regionZ, minY, maxY,
                        cameraPos.field_1352, cameraPos.field_1350, radius);
                builtBlocks += meshes[0].blocks;
                builtBlades += meshes[0].blades;
                builtPlants += meshes[1].plants;
                // Regions with no blade or plant vertices get no GL objects.
                if (meshes[0].vertexCount + meshes[1].vertexCount > 0) {
                    // regionX fills the high 32 bits. regionZ is masked to the low 32 so a
                    // negative value does not sign-extend over them; regionZ -1 adds only
                    // 0xFFFFFFFF.
                    REGIONS.put(((long) regionX << 32) ^ (regionZ & 0xFFFFFFFFL),
                            new Region(regionX, regionZ, minY, maxY, upload(meshes[0], false, iris), upload(meshes[1], true, iris)));
                }
            }
        }
        // Recorded last, after every region is in REGIONS, for the comparison in render.
        builtWorld = world;
        builtForIris = iris;
        builtAround = cameraPos;
        builtRadius = radius;
        LOGGER.info("[grassiergrass] built grass: {} blocks, {} blades, {} plants in {} regions",
                builtBlocks, builtBlades, builtPlants, REGIONS.size());
    }

    /** Under a shader pack: the packed resting vertices for the compute pass, and the drawn buffer. */
    private static Buffers upload(GrassGeometry.Mesh mesh, boolean plant, boolean iris) {
        // The flip makes the written bytes readable from position 0; indices keep their write
        // position until the flip below.
        ByteBuffer vertices = mesh.vertices.flip();
        int packed = 0;
        if (iris) {
            class_1058 sprite = ((class_1059) class_310.method_1551().method_1531().method_4619(class_1059.field_5275))
                    .method_4608(new class_2960("grassiergrass", "block/grass_blade"));
            // Blades go to the compute pass as built; plants first get their UV0 replaced by the
            // noise coordinate. forIris copies from a duplicate, so both calls read the same range
            // of vertices.
            packed = GrassComputeAnimator.createBufferFromBytes(plant ? GrassGeometry.forIris(vertices, true, false, sprite) : vertices);
            vertices = GrassGeometry.forIris(vertices, plant, true, sprite);
        }
        // The caller's vertex array is rebound at the end, so the one bound during render stays
        // bound.
        int previousVertexArray = GL11C.glGetInteger(GL30C.GL_VERTEX_ARRAY_BINDING);
        int vertexArray = GL30C.glGenVertexArrays();
        GL30C.glBindVertexArray(vertexArray);
        int vertexBuffer = GL15C.glGenBuffers();
        GL15C.glBindBuffer(GL15C.GL_ARRAY_BUFFER, vertexBuffer);
        GL15C.glBufferData(GL15C.GL_ARRAY_BUFFER, vertices, GL15C.GL_STATIC_DRAW);
        int indexBuffer = GL15C.glGenBuffers();
        GL15C.glBindBuffer(GL15C.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
        // Read before the flip, while position still equals the number of indices written.
        int indexCount = mesh.indices.position();
        GL15C.glBufferData(GL15C.GL_ELEMENT_ARRAY_BUFFER, mesh.indices.flip(), GL15C.GL_STATIC_DRAW);
        // Attribute locations follow the order of the core shader JSON's "attributes".
        class_293 format = class_290.field_1590;
        int stride = format.method_1362();
        // Offsets come from the vertex format. The layout matches Mesh.vertex: 12 bytes of
        // position, 4 colour, 8 UV0, 4 light, 4 normal, 32 in all.
        GL20C.glVertexAttribPointer(0, 3, GL11C.GL_FLOAT, false, stride, GrassComputeAnimator.offsetOf(format, class_290.field_1587));
        GL20C.glVertexAttribPointer(1, 4, GL11C.GL_UNSIGNED_BYTE, true, stride, GrassComputeAnimator.offsetOf(format, class_290.field_1581));
        GL20C.glVertexAttribPointer(2, 2, GL11C.GL_FLOAT, false, stride, GrassComputeAnimator.offsetOf(format, class_290.field_1591));
        // The light int is read as two integer shorts, with no conversion to float.
        GL30C.glVertexAttribIPointer(3, 2, GL11C.GL_SHORT, stride, GrassComputeAnimator.offsetOf(format, class_290.field_20886));
        // Only the first three normal bytes are read, as signed values normalised to -1..1.
        GL20C.glVertexAttribPointer(4, 3, GL11C.GL_BYTE, true, stride, GrassComputeAnimator.offsetOf(format, class_290.field_1579));
        for (int attribute = 0; attribute < 5; attribute++) {
            GL20C.glEnableVertexAttribArray(attribute);
        }
        GL30C.glBindVertexArray(previousVertexArray);
        GL15C.glBindBuffer(GL15C.GL_ARRAY_BUFFER, 0);
        // vertexCount is kept for the compute pass, which walks vertices rather than indices.
        return new Buffers(vertexArray, vertexBuffer, indexBuffer, indexCount, packed, mesh.vertexCount);
    }

    /** The uniforms of both grass programs; each takes those it declares. */
    private static void setUniforms(int program, Matrix4f projection, Matrix4f modelView) {
        // JOML writes the matrices column-major, which is what GL expects with transpose false.
        GL20C.glUniformMatrix4fv(GL20C.glGetUniformLocation(program, "ProjMat"), false, projection.get(new float[16]));
        GL20C.glUniformMatrix4fv(GL20C.glGetUniformLocation(program, "ModelViewMat"), false, modelView.get(new float[16]));
        uniform(program, "uNoiseScale", GrassShaderUniforms.noiseScale());
        uniform(program, "uNoiseScrollOffset", GrassShaderUniforms.noiseScrollX(), GrassShaderUniforms.noiseScrollZ());
        uniform(program, "uWindStrength", GrassShaderUniforms.windStrength());
        uniform(program, "uWindDirection", GrassShaderUniforms.windX(), GrassShaderUniforms.windZ());
        uniform(program, "uWindFlutterPhase", GrassShaderUniforms.windFlutterPhase());
        uniform(program, "uPlantBobPhase", GrassShaderUniforms.plantBobPhase());
        uniform(program, "uBladeVisualHeight", GrassShaderUniforms.bladeVisualHeight());
        uniform(program, "uBladeWidth", GrassShaderUniforms.bladeWidth());
        uniform(program, "uHeightVariation", GrassShaderUniforms.heightVariation());
        uniform(program, "uStyleVanilla", GrassShaderUniforms.styleVanilla());
        uniform(program, "uTrailParams", GrassShaderUniforms.trailOriginX(), GrassShaderUniforms.trailOriginZ(),
                GrassShaderUniforms.trailInverseWorldSize(), GrassShaderUniforms.trailStrength());
        uniform(program, "uTrailNoiseOrigin", GrassShaderUniforms.trailNoiseOriginX(), GrassShaderUniforms.trailNoiseOriginZ());
        uniform(program, "uGradientBottom", GrassConfig.bladeGradientBottom);
        uniform(program, "uGradientTop", GrassConfig.bladeGradientTop);
        uniform(program, "uGradientCurve", GrassConfig.bladeGradientCurve);
        uniform(program, "uBrightness", GrassConfig.grassBrightness);
        // The config gives degrees; the shaders get radians.
        uniform(program, "uHueJitter", (float) Math.toRadians(GrassConfig.bladeHueJitterDegrees()));
        // Sampler units match the bindings made in render: noise on 0, trail on 1, block atlas on
        // 2.
        GL20C.glUniform1i(GL20C.glGetUniformLocation(program, "uNoiseTexture"), 0);
        GL20C.glUniform1i(GL20C.glGetUniformLocation(program, "uTrailTexture"), 1);
        GL20C.glUniform1i(GL20C.glGetUniformLocation(program, "Sampler0"), 2);
    }

    private static void uniform(int program, String name, float... values) {
        int location = GL20C.glGetUniformLocation(program, name);
        // The number of values chooses the call, so one float sets a float uniform and four set a
        // vec4.
        switch (values.length) {
            case 1 -> GL20C.glUniform1f(location, values[0]);
            case 2 -> GL20C.glUniform2f(location, values[0], values[1]);
            case 3 -> GL20C.glUniform3f(location, values[0], values[1], values[2]);
            default -> GL20C.glUniform4f(location, values[0], values[1], values[2], values[3]);
        }
    }

    /** The noise texture baked by tools/bake_clump.py, uploaded on first use; repeats, linear filter. */
    static int noiseTexture() {
        // glGenTextures never returns 0, so 0 marks a texture not yet created.
        if (noiseTexture == 0) {
            BufferedImage image;
            try (InputStream in = GrassRenderPass.class.getResourceAsStream("/assets/grassiergrass/textures/noise.png")) {
                image = ImageIO.read(in);
            } catch (IOException e) {
                // A read failure surfaces as an unchecked exception from the render call.
                throw new UncheckedIOException(e);
            }
            noiseTexture = GL11C.glGenTextures();
            // The binding of the current unit is saved and restored, so calling this mid-frame
            // leaves the unit as it was.
            int previous = GL11C.glGetInteger(GL11C.GL_TEXTURE_BINDING_2D);
            GL11C.glBindTexture(GL11C.GL_TEXTURE_2D, noiseTexture);
            GL11C.glTexParameteri(GL11C.GL_TEXTURE_2D, GL11C.GL_TEXTURE_MIN_FILTER, GL11C.GL_LINEAR);
            GL11C.glTexParameteri(GL11C.GL_TEXTURE_2D, GL11C.GL_TEXTURE_MAG_FILTER, GL11C.GL_LINEAR);
            // ARGB ints are BGRA bytes from the highest.
            GL11C.glTexImage2D(GL11C.GL_TEXTURE_2D, 0, GL11C.GL_RGBA8, image.getWidth(), image.getHeight(), 0, GL12C.GL_BGRA,
                    GL12C.GL_UNSIGNED_INT_8_8_8_8_REV, image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth()));
            GL11C.glBindTexture(GL11C.GL_TEXTURE_2D, previous);
        }
        return noiseTexture;
    }

    /** Iris is optional: its API is probed by name before it is touched. */
    private static boolean irisPresent() {
        // Throwable is caught so that linkage errors report Iris as absent, as a missing class
        // does.
        try {
            Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            return true;
        } catch (Throwable notPresent) {
            return false;
        }
    }

    /**
     * Squared, so render can compare it with the squared rebuild distance without a square root.
     */
    private static double distanceSquared(class_243 a, class_243 b) {
        double dx = a.field_1352 - b.field_1352;
        double dy = a.field_1351 - b.field_1351;
        double dz = a.field_1350 - b.field_1350;
        return dx * dx + dy * dy + dz * dz;
    }
}
