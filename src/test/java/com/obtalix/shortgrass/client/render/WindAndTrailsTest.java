/*
 * Tests that dynamic wind varies the live speed within a limit while the config file keeps the set
 * speed. It also checks that moving the player marks the GrassTrails texture, that the mark fades
 * with ticks, and that blade particles appear only when bladeParticles is on. The client and its
 * world of 12 rows, each 16 'G' then 4 'D', are shared, and trailStrength() reads the trail
 * texture back from GL.
 */
package com.obtalix.shortgrass.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtalix.shortgrass.TestClient;
import com.obtalix.shortgrass.config.GrassConfig;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_310;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11C;

class WindAndTrailsTest {
    private static TestClient client;

    @BeforeAll
    static void start() throws Exception {
        client = new TestClient();
        client.world("GGGGGGGGGGGGGGGGDDDD\n".repeat(12));
        client.run("camera 8 68 2 0 45");
        client.run("/grassiergrass wind 0");
    }

    @Test
    void dynamicWindDriftsWithinTheLimitAndTheFileKeepsTheSetSpeed() throws Exception {
        client.run("/grassiergrass wind 100");
        // A limit of 0.5 around a set speed of 100 allows live speeds from 50 to 150, the range
        // checked in the loop.
        GrassConfig.setDynamicWindSpeedLimit(0.5f);
        client.run("/grassiergrass wind dynamic true");
        Set<Integer> speeds = new HashSet<>();
        for (int i = 0; i < 30; i++) {
            client.run("tick 40");
            client.render();
            speeds.add(GrassConfig.windSpeed);
            assertTrue(GrassConfig.windSpeed >= 50 && GrassConfig.windSpeed <= 150, "live " + GrassConfig.windSpeed);
        }
        // Thirty rounds of 40 ticks must see more than five distinct speeds, so the speed really
        // drifts.
        assertTrue(speeds.size() > 5);
        assertTrue(TestClient.configFile().contains("\"windSpeed\": 100,"));
        GrassConfig.setDynamicWindSpeedLimit(0.0f);
        client.run("tick 40");
        // With the limit back at zero, 40 ticks must bring the live speed to exactly the set 100.
        assertTrue(client.run("render " + TestClient.CONFIG_DIR.resolve("frame.png")).contains("live wind 100 at"));
        client.run("/grassiergrass wind dynamic false");
        client.run("/grassiergrass wind 0");
    }

    @Test
    void walkingLeavesATrailThatFadesAndParticlesOnlyWhenOn() throws Exception {
        GrassConfig.bladeParticles = false;
        client.run("player 18 65 6");
        var before = client.render();
        client.run("player 2 65 6");
        assertTrue(TestClient.changed(before, client.render(), 0, 0, 854, 480) > 0.001, "the blades along the path lean");
        assertEquals(0, class_310.method_1551().field_1687.particles);
        assertTrue(trailStrength(8, 6) > 0.5f);
        // (8, 6) lies on the walked line z = 6, while (8, 9) is three blocks off it and must stay
        // near zero.
        assertTrue(trailStrength(8, 9) < 0.01f);
        client.run("tick 100");
        assertTrue(client.render().getWidth() > 0);
        assertTrue(trailStrength(8, 6) < 0.01f, "faded");
        GrassConfig.bladeParticles = true;
        client.run("player 6 65 6");
        client.render();
        assertTrue(class_310.method_1551().field_1687.particles > 0);
    }

    /** The trail texture's strength (blue) at a block, read back from GL. */
    private static float trailStrength(int x, int z) {
        // Sized for a 128 by 128 texture of four bytes per texel, the size the indexing below also
        // assumes.
        ByteBuffer pixels = BufferUtils.createByteBuffer(128 * 128 * 4);
        GL11C.glBindTexture(GL11C.GL_TEXTURE_2D, GrassTrails.texture);
        GL11C.glGetTexImage(GL11C.GL_TEXTURE_2D, 0, GL11C.GL_RGBA, GL11C.GL_UNSIGNED_BYTE, pixels);
        // Each block spans two texels, and block -32 maps to texel 0; for (8, 6), u = 80 and v =
        // 76, so the byte read is (76 * 128 + 80) * 4 + 2 = 39234.
        int u = (x + 32) * 2;
        int v = (z + 32) * 2;
        return (pixels.get((v * 128 + u) * 4 + 2) & 255) / 255f;
    }
}
