/*
 * Tests which model variants HiddenGrass hides, how the plant whitelist and a model reload change
 * that, and how many plants and blades a render builds with plants drawn as blades or as sprites.
 * The client and the static GrassConfig are shared; start() fixes four blades per block and zero
 * sparsity, the settings the exact counts below are asserted under.
 */
package com.obtalix.shortgrass.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtalix.shortgrass.TestClient;
import com.obtalix.shortgrass.config.GrassConfig;
import com.obtalix.shortgrass.fabric.HiddenBakedModelFabric;

import net.minecraft.class_1091;
import net.minecraft.class_2246;
import net.minecraft.class_2960;
import net.minecraft.class_5819;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PlantsTest {
    private static TestClient client;

    @BeforeAll
    static void start() throws Exception {
        client = new TestClient();
        GrassConfig.bladesPerBlock = 4;
        GrassConfig.setGrassSparsity(0.0f);
    }

    @Test
    void whichModelsCanBeHidden() {
        GrassConfig.clearPlantWhitelist();
        // With an empty whitelist tall_grass is still hideable while poppy is not, so the
        // whitelist only adds to what is hidden anyway, and the inventory variant of grass stays
        // shown.
        assertTrue(HiddenGrass.canBeHidden(new class_1091("minecraft", "tall_grass", "half=lower")));
        assertFalse(HiddenGrass.canBeHidden(new class_1091("minecraft", "grass", "inventory")));
        assertFalse(HiddenGrass.canBeHidden(new class_1091("minecraft", "poppy", "")));
        GrassConfig.addPlantWhitelist(new class_2960("minecraft", "poppy"));
        assertTrue(HiddenGrass.canBeHidden(new class_1091("minecraft", "poppy", "")));
        assertFalse(HiddenGrass.canBeHidden(new class_1091("minecraft", "dirt", "")));
    }

    @Test
    void whitelistedModelsAreHiddenAfterTheReloadAndNeverWrappedTwice() {
        client.run("/grassiergrass whitelist clear");
        assertTrue(client.run("models").contains("minecraft:grass#: hidden\nminecraft:grass#inventory: shown\n"));
        // Adding to the whitelist answers with a reload message; afterwards only the non-inventory
        // poppy variant is listed as hidden.
        assertTrue(client.run("/grassiergrass whitelist add minecraft:poppy").contains("reloading"));
        assertTrue(client.run("models").contains("minecraft:poppy#: hidden\nminecraft:poppy#inventory: shown\n"));
        client.run("reload");
        var original = HiddenGrass.originalModel(new class_2960("minecraft", "poppy"));
        // After the reload the stored original is no HiddenBakedModelFabric, so wrapping it below
        // puts exactly one wrapper around the poppy model.
        assertFalse(original instanceof HiddenBakedModelFabric);
        var wrapper = new HiddenBakedModelFabric(new class_2960("minecraft", "poppy"), original);
        // Given a block state, the wrapper's method_4707 returns an empty list; given a null
        // state, it returns two entries, so it hides only where a state is passed.
        assertTrue(wrapper.method_4707(class_2246.field_10449.method_9564(), null, class_5819.method_43047()).isEmpty());
        assertEquals(2, wrapper.method_4707(null, null, class_5819.method_43047()).size());
        client.run("/grassiergrass whitelist remove minecraft:poppy");
        assertTrue(client.run("models").contains("minecraft:poppy#: shown\n"));
    }

    @Test
    void plantsAsBladesOrAsSprites() throws Exception {
        client.run("/grassiergrass whitelist add minecraft:poppy");
        client.world("GgfGGG\nGtlpGG\n");
        client.run("camera 3 67 -2 0 25");
        GrassConfig.grassPlantsAsBlades = true;
        var asBlades = render();
        assertEquals(5, GrassRenderPass.builtPlants);
        // The sprite run below asserts 12 * 4 blades without plants, so the extra 4 * 12 here come
        // from drawing the plants as blades.
        assertEquals(12 * 4 + 4 * 12, GrassRenderPass.builtBlades);
        GrassConfig.grassPlantsAsBlades = false;
        var asSprites = render();
        assertEquals(12 * 4, GrassRenderPass.builtBlades);
        assertTrue(TestClient.changed(asBlades, asSprites, 0, 0, 854, 480) > 0.01);
        GrassConfig.denseFlowers = true;
        assertTrue(TestClient.changed(asSprites, render(), 0, 0, 854, 480) > 0.001);
    }

    private static java.awt.image.BufferedImage render() throws Exception {
        // Flushing first makes this render rebuild the geometry, so builtPlants and builtBlades
        // reflect the settings just changed.
        GrassRenderPass.flushAllGeometry();
        return client.render();
    }
}
