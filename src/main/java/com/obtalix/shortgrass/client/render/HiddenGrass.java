package com.obtalix.shortgrass.client.render;

import com.obtalix.shortgrass.config.GrassConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1087;
import net.minecraft.class_1091;
import net.minecraft.class_2960;

/**
 * Which block models the mod hides and draws itself, and the original models of those it hid at the
 * last model load.
 */
public final class HiddenGrass {
    /**
     * Ids are matched by their namespace:path string.
     */
    private static final Set<String> GRASS_PLANTS = Set.of(
            "minecraft:grass", "minecraft:fern", "minecraft:tall_grass", "minecraft:large_fern");
    private static final Map<class_2960, class_1087> ORIGINAL_MODELS = new HashMap<>();

    private HiddenGrass() {}

    /** Block models (not the inventory models of items) of the grass plants and of whitelisted blocks. */
    public static boolean canBeHidden(class_1091 id) {
        // Item models keep their look, so only placed blocks are hidden.
        if (id.toString().endsWith("#inventory")) {
            return false;
        }
        // The variant part is dropped, so every state of a block maps to one block id.
        class_2960 blockId = new class_2960(id.method_12836(), id.method_12832());
        return isGrassPlant(blockId) || GrassConfig.isPlantWhitelisted(blockId);
    }

    public static boolean isGrassPlant(class_2960 blockId) {
        return GRASS_PLANTS.contains(blockId.toString());
    }

    public static void rememberOriginalModel(class_1091 id, class_1087 model) {
        // Keyed by block id: each variant of the same block overwrites the last, so one model per
        // block is kept.
        ORIGINAL_MODELS.put(new class_2960(id.method_12836(), id.method_12832()), model);
    }

    /**
     * Entries are not dropped any other way, so without a clear, originalModel would keep
     * answering for blocks hidden at an earlier load.
     */
    public static void clearOriginalModels() {
        ORIGINAL_MODELS.clear();
    }

    /** The original model of a hidden block, or null when the block's model is not hidden. */
    public static class_1087 originalModel(class_2960 blockId) {
        return ORIGINAL_MODELS.get(blockId);
    }
}
