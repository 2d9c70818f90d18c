/*
 * Checks the grass compute animation directly on GL buffers, and the rendering of a TestClient
 * world with the client's iris mode off, on and in shadow mode. The client is made once in start()
 * and shared, so world, camera and iris mode carry over between tests. animate() runs one compute
 * pass for a given time and reads the output buffer back.
 */
package com.obtalix.shortgrass.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableList;
import com.obtalix.shortgrass.TestClient;
import com.obtalix.shortgrass.config.GrassConfig;

import java.nio.ByteBuffer;

import net.minecraft.class_290;
import net.minecraft.class_293;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL15C;

class IrisTest {
    private static TestClient client;

    @BeforeAll
    static void start() throws Exception {
        client = new TestClient();
        // The string has eight lowercase letters, a 'g' and a 't' in each of its four repeats,
        // which matches the plant count the last test expects.
        client.world("GGGGGGGG\nGgGGtGGG\n".repeat(4));
        client.run("camera 4 80 4 0 90");
        client.run("/grassiergrass wind 200");
    }

    @Test
    void computePassAnimatesPackedBladesAndWritesTheUpNormal() {
        GrassGeometry.Mesh mesh = new GrassGeometry.Mesh();
        GrassGeometry.addBlade(mesh, 0.5f, 1.0f, 0.5f, 7, 0, 0.5f, 0.3f, 0.6f, 15 << 20, 0x5aa040);
        // flip() sets the limit to the bytes written and the position to zero, so the vertices
        // just added are what gets read from the buffer.
        ByteBuffer packed = mesh.vertices.flip();
        int input = GrassComputeAnimator.createBufferFromBytes(packed);
        int output = GrassComputeAnimator.createBufferFromBytes(packed);
        assertTrue(GrassComputeAnimator.isAvailable());
        ByteBuffer first = animate(input, output, 1.0);
        ByteBuffer second = animate(input, output, 3.0);
        int tip = GrassGeometry.VERTEX_BYTES * (mesh.vertexCount - 1);
        // The first float of the last vertex must move off its packed value and differ between
        // times 1.0 and 3.0, so the output depends on the time given to
        // GrassShaderUniforms.update.
        assertNotEquals(packed.getFloat(tip), first.getFloat(tip));
        assertNotEquals(first.getFloat(tip), second.getFloat(tip));
        // Bytes 28 to 30 of that vertex must read 0, 0x7F, 0: a signed byte vector along +Y at the
        // largest positive byte value.
        assertEquals(0x7F, first.get(tip + 29));
        assertEquals(0, first.get(tip + 28) | first.get(tip + 30));
    }

    private static ByteBuffer animate(int input, int output, double seconds) {
        GrassShaderUniforms.update(seconds);
        GrassComputeAnimator.begin(GrassRenderPass.noiseTexture(), 0, false);
        GrassComputeAnimator.computeInto(input, output, GrassComputeAnimator.layout(class_290.field_1590, class_290.field_1590),
                10, false, 0, 0, 0, true);
        GrassComputeAnimator.barrierAfterCompute();
        GrassComputeAnimator.end();
        // Only the first 320 bytes are read back, so the last vertex's bytes up to tip + 30 must
        // lie inside them.
        ByteBuffer result = BufferUtils.createByteBuffer(320);
        GL15C.glBindBuffer(GL15C.GL_ARRAY_BUFFER, output);
        GL15C.glGetBufferSubData(GL15C.GL_ARRAY_BUFFER, 0, result);
        return result;
    }

    @Test
    void aFormatWithoutTheElementThrows() {
        // The format holds class_290.field_1587 alone, so asking for class_290.field_1579 must
        // throw instead of giving an offset.
        assertThrows(IllegalStateException.class,
                () -> GrassComputeAnimator.offsetOf(new class_293(ImmutableList.of(class_290.field_1587)), class_290.field_1579));
    }

    @Test
    void shaderPackDrawsThroughTheCutoutProgramAndShadowsFollowTheSetting() throws Exception {
        client.run("iris off");
        var core = client.render();
        client.run("iris on");
        var pack = client.render();
        assertTrue(GrassRenderPass.builtPlants == 8 && GrassRenderPass.builtBlades > 0);
        client.run("tick 5");
        assertTrue(TestClient.changed(pack, client.render(), 0, 0, 854, 480) > 0.01, "animated");
        assertTrue(TestClient.changed(core, pack, 0, 0, 854, 480) > 0.01, "another program");
        client.run("iris shadow");
        GrassConfig.shaderPackShadows = false;
        var noGrass = client.render();
        GrassConfig.shaderPackShadows = true;
        assertTrue(TestClient.changed(noGrass, client.render(), 0, 0, 854, 480) > 0.01);
        client.world("");
        // With the world empty, the frame must equal the earlier frame with shaderPackShadows off
        // exactly, so in this mode that setting leaves the grass out of the frame.
        assertEquals(0.0, TestClient.changed(noGrass, client.render(), 0, 0, 854, 480));
        client.run("iris off");
    }
}
