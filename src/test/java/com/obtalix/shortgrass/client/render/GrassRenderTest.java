/*
 * Renders a fixed 16-by-16 world through TestClient and checks the block and blade counts and
 * pixel changes as settings vary. Field changes take effect only after
 * GrassRenderPass.flushAllGeometry(), since GrassConfig fields are read when geometry is built.
 * Tests share the static settings, so each one restores what it changes.
 */
package com.obtalix.shortgrass.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtalix.shortgrass.TestClient;
import com.obtalix.shortgrass.config.GrassConfig;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL20C;

class GrassRenderTest {
    private static TestClient client;

    /** Rows 0-7: grass on x 0-7 (a sweet berry bush at 4,3), dirt on x 8-15; rows 8-15: snowy grass, then grass. */
    @BeforeAll
    static void start() throws Exception {
        client = new TestClient();
        client.world("GGGGGGGGDDDDDDDD\n".repeat(3) + "GGGGbGGGDDDDDDDD\n" + "GGGGGGGGDDDDDDDD\n".repeat(4)
                + "SSSSSSSSGGGGGGGG\n".repeat(8));
        client.run("camera 8 80 8 0 90");
        // Sparsity 0 with 10 blades a block makes the blade count exactly ten per grass block.
        GrassConfig.setGrassSparsity(0.0f);
        GrassConfig.bladesPerBlock = 10;
    }

    @Test
    void bothCoreShadersLink() {
        for (int program : new int[] {GrassRenderType.grassShader().method_1270(), GrassRenderType.plantShader().method_1270()}) {
            assertEquals(1, GL20C.glGetProgrami(program, GL20C.GL_LINK_STATUS));
        }
    }

    @Test
    void bladesGrowOnlyWhereTheRuleAllows() throws Exception {
        GrassConfig.grassThroughSnow = false;
        client.render();
        // 64 grass blocks at top left minus the blacklisted bush, plus 64 at bottom right; snowy
        // grass is excluded.
        assertEquals(63 + 64, GrassRenderPass.builtBlocks);
        assertEquals(127 * 10, GrassRenderPass.builtBlades);
        client.run("/grassiergrass blacklist remove minecraft:sweet_berry_bush");
        client.render();
        // With the bush off the blacklist, all 128 grass blocks are built.
        assertEquals(128, GrassRenderPass.builtBlocks);
        GrassConfig.grassThroughSnow = true;
        GrassRenderPass.flushAllGeometry();
        client.render();
        // Letting grass through snow adds the 64 snowy blocks.
        assertEquals(192, GrassRenderPass.builtBlocks);
        GrassConfig.setGrassSparsity(0.5f);
        GrassRenderPass.flushAllGeometry();
        client.render();
        // Sparsity 0.5 should keep roughly half of the 1920 blades.
        assertTrue(GrassRenderPass.builtBlades > 192 * 10 * 0.4 && GrassRenderPass.builtBlades < 192 * 10 * 0.6);
        GrassConfig.setGrassSparsity(0.0f);
        GrassConfig.grassThroughSnow = false;
        client.run("/grassiergrass blacklist reset");
    }

    /** Looking straight down from above the middle (+x to the left, +z up): grass top left, snow top right, dirt bottom left. */
    @Test
    void renderDrawsBladesOverTheGrassOnly() throws Exception {
        // Full sparsity gives the bare frame to compare the grown one against.
        GrassConfig.setGrassSparsity(1.0f);
        GrassRenderPass.flushAllGeometry();
        BufferedImage bare = client.render();
        GrassConfig.setGrassSparsity(0.0f);
        GrassRenderPass.flushAllGeometry();
        BufferedImage grown = client.render();
        assertTrue(TestClient.changed(bare, grown, 300, 60, 400, 160) > 0.1, "blades over the grass blocks");
        assertEquals(0.0, TestClient.changed(bare, grown, 280, 280, 380, 380), "nothing over the dirt");
        assertEquals(0.0, TestClient.changed(bare, grown, 470, 80, 570, 180), "nothing over the snow");
        // Ten ticks of wind must move the blades without any geometry flush.
        client.run("tick 10");
        double wind = TestClient.changed(grown, client.render(), 300, 60, 400, 160);
        assertTrue(wind > 0.05, "the wind moves the blades " + wind);
        GrassConfig.bladeHeight = 1.2f;
        GrassRenderPass.flushAllGeometry();
        double setting = TestClient.changed(grown, client.render(), 300, 60, 400, 160);
        assertTrue(setting > 0.05, "a setting changes the render " + setting);
        GrassConfig.bladeHeight = 0.5f;
    }
}
