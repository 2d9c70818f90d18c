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

import net.minecraft.class_1059;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4604;
import net.minecraft.class_5944;
import net.minecraft.class_638;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL13C;
import org.lwjgl.opengl.GL15C;
import org.lwjgl.opengl.GL20C;
import org.lwjgl.opengl.GL30C;
import org.slf4j.Logger;

/**
 * Draws the grass each frame after the entities: the blades of the grass blocks and the hidden plants
 * within renderRadius of the camera, kept per region of 16 x 16 columns until a flush, a new world, a new radius or a
 * camera that has moved on.
 */
public final class GrassRenderPass {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** Distance the camera may move before the regions are built again around it. */
    private static final double REBUILD_DISTANCE = 8.0;
    private static final Map<Long, Region> REGIONS = new HashMap<>();

    private static class_638 builtWorld;
    private static class_243 builtAround;
    private static int builtRadius;
    private static int noiseTexture;
    static int builtBlocks;
    static int builtBlades;
    static int builtPlants;

    private record Buffers(int vertexArray, int vertexBuffer, int indexBuffer, int indexCount) {
        void delete() {
            GL30C.glDeleteVertexArrays(vertexArray);
            GL15C.glDeleteBuffers(vertexBuffer);
            GL15C.glDeleteBuffers(indexBuffer);
        }

        void draw() {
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
        double seconds = (world.method_8510() + tickDelta) / 20.0;
        GrassConfig.updateDynamicWind(seconds);
        GrassShaderUniforms.update(seconds);
        class_243 cameraPos = camera.method_19326();
        if (world != builtWorld || builtRadius != GrassConfig.renderRadius || builtAround == null
                || distanceSquared(cameraPos, builtAround) > REBUILD_DISTANCE * REBUILD_DISTANCE) {
            flushAllGeometry();
        }
        if (builtAround == null) {
            build(world, cameraPos);
        }

        int previousProgram = GL11C.glGetInteger(GL20C.GL_CURRENT_PROGRAM);
        int previousVertexArray = GL11C.glGetInteger(GL30C.GL_VERTEX_ARRAY_BINDING);
        int previousActiveTexture = GL11C.glGetInteger(GL13C.GL_ACTIVE_TEXTURE);
        GL13C.glActiveTexture(GL13C.GL_TEXTURE0);
        int previousTexture = GL11C.glGetInteger(GL11C.GL_TEXTURE_BINDING_2D);
        boolean cull = GL11C.glIsEnabled(GL11C.GL_CULL_FACE);
        boolean depth = GL11C.glIsEnabled(GL11C.GL_DEPTH_TEST);
        GL11C.glDisable(GL11C.GL_CULL_FACE);
        GL11C.glEnable(GL11C.GL_DEPTH_TEST);

        int trailTexture = GrassTrails.update(world, cameraPos);
        GL11C.glBindTexture(GL11C.GL_TEXTURE_2D, noiseTexture());
        GL13C.glActiveTexture(GL13C.GL_TEXTURE1);
        int previousTrail = GL11C.glGetInteger(GL11C.GL_TEXTURE_BINDING_2D);
        GL11C.glBindTexture(GL11C.GL_TEXTURE_2D, trailTexture);
        GL13C.glActiveTexture(GL13C.GL_TEXTURE2);
        int previousAtlas = GL11C.glGetInteger(GL11C.GL_TEXTURE_BINDING_2D);
        GL11C.glBindTexture(GL11C.GL_TEXTURE_2D, class_310.method_1551().method_1531().method_4619(class_1059.field_5275).method_4624());
        for (class_5944 pass : new class_5944[] {shader, GrassRenderType.plantShader()}) {
            int program = pass.method_1270();
            GL20C.glUseProgram(program);
            setUniforms(program, projection, modelView);
            for (Region region : REGIONS.values()) {
                int x = region.regionX * GrassGeometry.REGION_BLOCKS;
                int z = region.regionZ * GrassGeometry.REGION_BLOCKS;
                if (frustum == null || frustum.method_23093(new class_238(x, region.minY, z,
                        x + GrassGeometry.REGION_BLOCKS, region.maxY + 4, z + GrassGeometry.REGION_BLOCKS))) {
                    GL20C.glUniform3f(GL20C.glGetUniformLocation(program, "uModelOffset"), (float) (x - cameraPos.field_1352),
                            (float) (region.minY - cameraPos.field_1351), (float) (z - cameraPos.field_1350));
                    (pass == shader ? region.blades : region.plants).draw();
                }
            }
        }

        GL11C.glBindTexture(GL11C.GL_TEXTURE_2D, previousAtlas);
        GL13C.glActiveTexture(GL13C.GL_TEXTURE1);
        GL11C.glBindTexture(GL11C.GL_TEXTURE_2D, previousTrail);
        GL13C.glActiveTexture(GL13C.GL_TEXTURE0);
        GL30C.glBindVertexArray(previousVertexArray);
        GL11C.glBindTexture(GL11C.GL_TEXTURE_2D, previousTexture);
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
        REGIONS.values().forEach(Region::delete);
        REGIONS.clear();
        builtAround = null;
    }

    public static void flushCache() {
        flushAllGeometry();
    }

    private static void build(class_638 world, class_243 cameraPos) {
        int radius = GrassConfig.renderRadius;
        int minY = (int) Math.floor(cameraPos.field_1351) - radius;
        int maxY = (int) Math.floor(cameraPos.field_1351) + radius;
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
                if (meshes[0].vertexCount + meshes[1].vertexCount > 0) {
                    REGIONS.put(((long) regionX << 32) ^ (regionZ & 0xFFFFFFFFL),
                            new Region(regionX, regionZ, minY, maxY, upload(meshes[0]), upload(meshes[1])));
                }
            }
        }
        builtWorld = world;
        builtAround = cameraPos;
        builtRadius = radius;
        LOGGER.info("[grassiergrass] built grass: {} blocks, {} blades, {} plants in {} regions",
                builtBlocks, builtBlades, builtPlants, REGIONS.size());
    }

    private static Buffers upload(GrassGeometry.Mesh mesh) {
        int previousVertexArray = GL11C.glGetInteger(GL30C.GL_VERTEX_ARRAY_BINDING);
        int vertexArray = GL30C.glGenVertexArrays();
        GL30C.glBindVertexArray(vertexArray);
        int vertexBuffer = GL15C.glGenBuffers();
        GL15C.glBindBuffer(GL15C.GL_ARRAY_BUFFER, vertexBuffer);
        GL15C.glBufferData(GL15C.GL_ARRAY_BUFFER, mesh.vertices.flip(), GL15C.GL_STATIC_DRAW);
        int indexBuffer = GL15C.glGenBuffers();
        GL15C.glBindBuffer(GL15C.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
        int indexCount = mesh.indices.position();
        GL15C.glBufferData(GL15C.GL_ELEMENT_ARRAY_BUFFER, mesh.indices.flip(), GL15C.GL_STATIC_DRAW);
        // Attribute locations follow the order of the core shader JSON's "attributes".
        class_293 format = class_290.field_1590;
        int stride = format.method_1362();
        GL20C.glVertexAttribPointer(0, 3, GL11C.GL_FLOAT, false, stride, GrassComputeAnimator.offsetOf(format, class_290.field_1587));
        GL20C.glVertexAttribPointer(1, 4, GL11C.GL_UNSIGNED_BYTE, true, stride, GrassComputeAnimator.offsetOf(format, class_290.field_1581));
        GL20C.glVertexAttribPointer(2, 2, GL11C.GL_FLOAT, false, stride, GrassComputeAnimator.offsetOf(format, class_290.field_1591));
        GL30C.glVertexAttribIPointer(3, 2, GL11C.GL_SHORT, stride, GrassComputeAnimator.offsetOf(format, class_290.field_20886));
        GL20C.glVertexAttribPointer(4, 3, GL11C.GL_BYTE, true, stride, GrassComputeAnimator.offsetOf(format, class_290.field_1579));
        for (int attribute = 0; attribute < 5; attribute++) {
            GL20C.glEnableVertexAttribArray(attribute);
        }
        GL30C.glBindVertexArray(previousVertexArray);
        GL15C.glBindBuffer(GL15C.GL_ARRAY_BUFFER, 0);
        return new Buffers(vertexArray, vertexBuffer, indexBuffer, indexCount);
    }

    /** The uniforms of both grass programs; each takes those it declares. */
    private static void setUniforms(int program, Matrix4f projection, Matrix4f modelView) {
        GL20C.glUniformMatrix4fv(GL20C.glGetUniformLocation(program, "ProjMat"), false, projection.get(new float[16]));
        GL20C.glUniformMatrix4fv(GL20C.glGetUniformLocation(program, "ModelViewMat"), false, modelView.get(new float[16]));
        GL20C.glUniform1f(GL20C.glGetUniformLocation(program, "uNoiseScale"), GrassShaderUniforms.noiseScale());
        GL20C.glUniform2f(GL20C.glGetUniformLocation(program, "uNoiseScrollOffset"), GrassShaderUniforms.noiseScrollX(), GrassShaderUniforms.noiseScrollZ());
        GL20C.glUniform1f(GL20C.glGetUniformLocation(program, "uWindStrength"), GrassShaderUniforms.windStrength());
        GL20C.glUniform2f(GL20C.glGetUniformLocation(program, "uWindDirection"), GrassShaderUniforms.windX(), GrassShaderUniforms.windZ());
        GL20C.glUniform1f(GL20C.glGetUniformLocation(program, "uWindFlutterPhase"), GrassShaderUniforms.windFlutterPhase());
        GL20C.glUniform1f(GL20C.glGetUniformLocation(program, "uPlantBobPhase"), GrassShaderUniforms.plantBobPhase());
        GL20C.glUniform1f(GL20C.glGetUniformLocation(program, "uBladeVisualHeight"), GrassShaderUniforms.bladeVisualHeight());
        GL20C.glUniform1f(GL20C.glGetUniformLocation(program, "uBladeWidth"), GrassShaderUniforms.bladeWidth());
        GL20C.glUniform1f(GL20C.glGetUniformLocation(program, "uHeightVariation"), GrassShaderUniforms.heightVariation());
        GL20C.glUniform1f(GL20C.glGetUniformLocation(program, "uStyleVanilla"), GrassShaderUniforms.styleVanilla());
        GL20C.glUniform4f(GL20C.glGetUniformLocation(program, "uTrailParams"), GrassShaderUniforms.trailOriginX(),
                GrassShaderUniforms.trailOriginZ(), GrassShaderUniforms.trailInverseWorldSize(), GrassShaderUniforms.trailStrength());
        GL20C.glUniform1i(GL20C.glGetUniformLocation(program, "uNoiseTexture"), 0);
        GL20C.glUniform2f(GL20C.glGetUniformLocation(program, "uTrailNoiseOrigin"), GrassShaderUniforms.trailNoiseOriginX(),
                GrassShaderUniforms.trailNoiseOriginZ());
        GL20C.glUniform1i(GL20C.glGetUniformLocation(program, "uTrailTexture"), 1);
        GL20C.glUniform1i(GL20C.glGetUniformLocation(program, "Sampler0"), 2);
        GL20C.glUniform1f(GL20C.glGetUniformLocation(program, "uGradientBottom"), GrassConfig.bladeGradientBottom);
        GL20C.glUniform1f(GL20C.glGetUniformLocation(program, "uGradientTop"), GrassConfig.bladeGradientTop);
        GL20C.glUniform1f(GL20C.glGetUniformLocation(program, "uGradientCurve"), GrassConfig.bladeGradientCurve);
        GL20C.glUniform1f(GL20C.glGetUniformLocation(program, "uBrightness"), GrassConfig.grassBrightness);
        GL20C.glUniform1f(GL20C.glGetUniformLocation(program, "uHueJitter"), (float) Math.toRadians(GrassConfig.bladeHueJitterDegrees()));
    }

    /** The noise texture baked by tools/bake_clump.py, uploaded on first use; repeats, linear filter. */
    static int noiseTexture() {
        if (noiseTexture == 0) {
            BufferedImage image;
            try (InputStream in = GrassRenderPass.class.getResourceAsStream("/assets/grassiergrass/textures/noise.png")) {
                image = ImageIO.read(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            int width = image.getWidth();
            int height = image.getHeight();
            ByteBuffer pixels = BufferUtils.createByteBuffer(width * height * 4);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int argb = image.getRGB(x, y);
                    pixels.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >>> 24));
                }
            }
            noiseTexture = GL11C.glGenTextures();
            int previous = GL11C.glGetInteger(GL11C.GL_TEXTURE_BINDING_2D);
            GL11C.glBindTexture(GL11C.GL_TEXTURE_2D, noiseTexture);
            GL11C.glTexParameteri(GL11C.GL_TEXTURE_2D, GL11C.GL_TEXTURE_MIN_FILTER, GL11C.GL_LINEAR);
            GL11C.glTexParameteri(GL11C.GL_TEXTURE_2D, GL11C.GL_TEXTURE_MAG_FILTER, GL11C.GL_LINEAR);
            GL11C.glTexImage2D(GL11C.GL_TEXTURE_2D, 0, GL11C.GL_RGBA8, width, height, 0, GL11C.GL_RGBA, GL11C.GL_UNSIGNED_BYTE, pixels.flip());
            GL11C.glBindTexture(GL11C.GL_TEXTURE_2D, previous);
        }
        return noiseTexture;
    }

    private static double distanceSquared(class_243 a, class_243 b) {
        double dx = a.field_1352 - b.field_1352;
        double dy = a.field_1351 - b.field_1351;
        double dz = a.field_1350 - b.field_1350;
        return dx * dx + dy * dy + dz * dz;
    }
}
