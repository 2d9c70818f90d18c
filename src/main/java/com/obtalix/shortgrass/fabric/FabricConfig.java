/*
 * Keeps the static GrassConfig settings in a pretty-printed JSON file under the Fabric loader
 * config directory. load parses the file into a Data object and copies its fields into
 * GrassConfig, some through setters or clamps, and then always calls save. save builds a new Data,
 * whose field initializers snapshot the current GrassConfig values, and writes it back. As a
 * result, a missing or unreadable file is replaced by the values in memory, and accepted values
 * are written back in their cleaned form.
 */
package com.obtalix.shortgrass.fabric;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.obtalix.shortgrass.config.GrassConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Stores the grassier-grass config as grassier-grass.json in the Fabric
 * loader config directory.
 */
public final class FabricConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once, when the class is initialised; every later load and save uses this same file.
     */
    private static final Path PATH = FabricLoader.getInstance().getConfigDir()
            .resolve("grassier-grass.json");

    private FabricConfig() {}

    public static void load() {
        if (Files.exists(PATH)) {
            try {
                // Any read or parse failure, or an exception from a setter, is swallowed by the
                // catch below. Fields already copied before the failure stay applied.
                Data data = GSON.fromJson(Files.readString(PATH), Data.class);
                if (data != null) {
                    GrassConfig.bladesPerBlock = data.bladesPerBlock;
                    // Only the boxed fields can hold null, for example when the JSON has an
                    // explicit null. Those fields are skipped, so the current GrassConfig value is
                    // kept. Primitive fields are copied unconditionally.
                    if (data.grassSparsity != null) {
                        GrassConfig.setGrassSparsity(data.grassSparsity);
                    }
                    GrassConfig.bladeHeight = data.bladeHeight;
                    GrassConfig.heightVariation = data.heightVariation;
                    GrassConfig.bladeWidth = data.bladeWidth;
                    // Runs the stored radius through the same clamp the config screen's slider
                    // setter uses, so an out-of-range value in the file is never applied as
                    // written.
                    GrassConfig.renderRadius = GrassConfig.clampRenderRadius(data.renderRadius);
                    if (data.grassStyle != null) {
                        GrassConfig.grassStyle = data.grassStyle;
                    }
                    if (data.grassPlantsAsBlades != null) {
                        GrassConfig.grassPlantsAsBlades = data.grassPlantsAsBlades;
                    }
                    GrassConfig.denseFlowers = data.denseFlowers;
                    if (data.bladeParticles != null) {
                        GrassConfig.bladeParticles = data.bladeParticles;
                    }
                    if (data.grassThroughSnow != null) {
                        GrassConfig.grassThroughSnow = data.grassThroughSnow;
                    }
                    if (data.shaderPackShadows != null) {
                        GrassConfig.shaderPackShadows = data.shaderPackShadows;
                    }
                    GrassConfig.grassBrightness = data.grassBrightness;
                    if (data.bladeHueJitterDegrees != null) {
                        GrassConfig.setBladeHueJitterDegrees(data.bladeHueJitterDegrees);
                    }
                    GrassConfig.bladeGradientBottom = data.bladeGradientBottom;
                    GrassConfig.bladeGradientTop = data.bladeGradientTop;
                    GrassConfig.bladeGradientCurve = data.bladeGradientCurve;
                    if (data.windSpeed != null) {
                        GrassConfig.setWindSpeed(data.windSpeed);
                    }
                    GrassConfig.setWindDirectionDegrees(data.windDirectionDegrees);
                    if (data.dynamicWind != null) {
                        GrassConfig.setDynamicWind(data.dynamicWind);
                    }
                    if (data.dynamicWindSpeedLimit != null) {
                        GrassConfig.setDynamicWindSpeedLimit(data.dynamicWindSpeedLimit);
                    }
                    if (data.plantBlacklist != null) {
                        GrassConfig.setPlantBlacklistIds(data.plantBlacklist);
                    }
                    if (data.plantWhitelist != null) {
                        GrassConfig.setPlantWhitelistIds(data.plantWhitelist);
                    }
                }
            } catch (Exception ignored) {}
        }
        // Also runs when the file is absent or was unreadable, so the file is created, or
        // overwritten, with the values now in memory.
        save();  // always write back the current values
    }

    /**
     * Write errors are ignored: the old file stays as it was, and the in-memory values are kept.
     */
    public static void save() {
        try {
            Files.writeString(PATH, GSON.toJson(new Data()));
        } catch (IOException ignored) {}
    }

    /**
     * The field names are the JSON keys. Each initializer reads GrassConfig when an instance is
     * constructed, which is how save captures the current state.
     */
    private static final class Data {
        int bladesPerBlock = GrassConfig.bladesPerBlock;
        Float grassSparsity = GrassConfig.grassSparsity();
        float bladeHeight = GrassConfig.bladeHeight;
        float heightVariation = GrassConfig.heightVariation;
        float bladeWidth = GrassConfig.bladeWidth;
        int renderRadius = GrassConfig.renderRadius;
        GrassConfig.GrassStyle grassStyle = GrassConfig.grassStyle;
        Boolean grassPlantsAsBlades = GrassConfig.grassPlantsAsBlades;
        boolean denseFlowers = GrassConfig.denseFlowers;
        Boolean bladeParticles = GrassConfig.bladeParticles;
        Boolean grassThroughSnow = GrassConfig.grassThroughSnow;
        Boolean shaderPackShadows = GrassConfig.shaderPackShadows;
        float grassBrightness = GrassConfig.grassBrightness;
        Float bladeHueJitterDegrees = GrassConfig.bladeHueJitterDegrees();
        /**
         * When reading, the iris-prefixed key is accepted as well. Writing always uses the
         * unprefixed name.
         */
        @SerializedName(value = "bladeGradientBottom", alternate = "irisBladeGradientBottom")
        float bladeGradientBottom = GrassConfig.bladeGradientBottom;
        @SerializedName(value = "bladeGradientTop", alternate = "irisBladeGradientTop")
        float bladeGradientTop = GrassConfig.bladeGradientTop;
        @SerializedName(value = "bladeGradientCurve", alternate = "irisBladeGradientCurve")
        float bladeGradientCurve = GrassConfig.bladeGradientCurve;
        /**
         * Wind speed, wind direction, sparsity, hue jitter, the dynamic wind speed limit and the
         * plant lists are read through GrassConfig accessor methods rather than plain fields.
         */
        Integer windSpeed = GrassConfig.configuredWindSpeed();
        float windDirectionDegrees = GrassConfig.configuredWindDirectionDegrees();
        Boolean dynamicWind = GrassConfig.dynamicWind;
        Float dynamicWindSpeedLimit = GrassConfig.dynamicWindSpeedLimit();
        List<String> plantBlacklist = GrassConfig.plantBlacklistIds();
        List<String> plantWhitelist = GrassConfig.plantWhitelistIds();
    }
}
