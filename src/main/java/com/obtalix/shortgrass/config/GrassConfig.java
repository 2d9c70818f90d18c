/*
 * Holds the mod's settings as static state shared by the renderer, the config screen, the Sodium
 * page and the commands. Plain public fields are assigned directly with no range check, while the
 * clamped values sit in private fields behind getters and setters. Wind keeps two copies: the
 * configured values set by the wind setters, and the public live values that updateDynamicWind
 * moves and setDynamicWind resets. The plant lists are sets of id strings. replace() fills them
 * only with ids the block registry holds, while the add methods store whatever id they are given,
 * and save() just runs the persist hook.
 */
package com.obtalix.shortgrass.config;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * The settings in force. The ranges are those of the config screen's and the Sodium page's sliders;
 * the setters clamp to them. Writing the settings out is left to the persist hook.
 */
public final class GrassConfig {
    public enum GrassStyle { TAPERED, SEGMENTED }

    private static final List<String> DEFAULT_PLANT_BLACKLIST = List.of("minecraft:sweet_berry_bush");
    private static final List<String> DEFAULT_PLANT_WHITELIST = List.of();

    /**
     * These public fields carry no clamping here; any range applies only where callers such as
     * clampRenderRadius enforce it.
     */
    public static int bladesPerBlock = 24;
    public static float bladeHeight = 0.5f;
    public static float heightVariation = 1.0f;
    public static float bladeWidth = 1.0f;
    public static int renderRadius = 48;
    public static GrassStyle grassStyle = GrassStyle.TAPERED;
    public static boolean grassPlantsAsBlades = true;
    public static boolean denseFlowers = false;
    public static boolean bladeParticles = true;
    public static boolean grassThroughSnow = false;
    public static boolean shaderPackShadows = true;
    public static float grassBrightness = 1.0f;
    public static float bladeGradientBottom = 0.6f;
    public static float bladeGradientTop = 1.1f;
    public static float bladeGradientCurve = 1.0f;
    /** The live wind: equal to the configured wind, or drifting from it while dynamic wind is on. */
    public static int windSpeed = 40;
    public static float windDirectionDegrees = 45.0f;
    public static boolean dynamicWind = false;

    private static float grassSparsity = 0.2f;
    private static float bladeHueJitterDegrees = 8.0f;
    private static float dynamicWindSpeedLimit = 0.5f;
    /**
     * Initialised from the live fields, so live and configured wind start equal at 40 and 45
     * degrees.
     */
    private static int configuredWindSpeed = windSpeed;
    private static float configuredWindDirectionDegrees = windDirectionDegrees;
    private static final Set<String> plantBlacklist = new LinkedHashSet<>(DEFAULT_PLANT_BLACKLIST);
    private static final Set<String> plantWhitelist = new LinkedHashSet<>(DEFAULT_PLANT_WHITELIST);
    /**
     * A no-op until setPersistHook runs, so save() before then writes nothing.
     */
    private static Runnable persistHook = () -> {};

    private GrassConfig() {}

    public static void setPersistHook(Runnable hook) {
        persistHook = hook;
    }

    public static void save() {
        persistHook.run();
    }

    public static float grassSparsity() {
        return grassSparsity;
    }

    public static void setGrassSparsity(float value) {
        grassSparsity = clamp(value, 0.0f, 1.0f);
    }

    public static float bladeHueJitterDegrees() {
        return bladeHueJitterDegrees;
    }

    public static void setBladeHueJitterDegrees(float value) {
        bladeHueJitterDegrees = clamp(value, 0.0f, 30.0f);
    }

    public static float dynamicWindSpeedLimit() {
        return dynamicWindSpeedLimit;
    }

    public static void setDynamicWindSpeedLimit(float value) {
        dynamicWindSpeedLimit = clamp(value, 0.0f, 1.0f);
    }

    public static int clampRenderRadius(int value) {
        // A radius of 999 becomes 160 and 5 becomes 16.
        return Math.min(Math.max(value, 16), 160);
    }

    public static int configuredWindSpeed() {
        return configuredWindSpeed;
    }

    public static float configuredWindDirectionDegrees() {
        return configuredWindDirectionDegrees;
    }

    public static void setWindSpeed(int value) {
        // Clamped to 0..500, so 600 becomes 500 and -3 becomes 0. The live speed is overwritten
        // too, replacing any dynamic drift.
        configuredWindSpeed = Math.min(Math.max(value, 0), 500);
        windSpeed = configuredWindSpeed;
    }

    /** Degrees are kept in 0..360. */
    public static void setWindDirectionDegrees(float value) {
        // Java's % keeps the sign, so negatives get 360 added: -30 gives 330, 725 gives 5, and 360
        // gives 0.
        configuredWindDirectionDegrees = value % 360.0f < 0.0f ? value % 360.0f + 360.0f : value % 360.0f;
        windDirectionDegrees = configuredWindDirectionDegrees;
    }

    public static void setDynamicWind(boolean enabled) {
        dynamicWind = enabled;
        // Both switching on and switching off reset the live wind to the configured values, so
        // turning dynamic wind off stops the drift at once.
        windSpeed = configuredWindSpeed;
        windDirectionDegrees = configuredWindDirectionDegrees;
    }

    /**
     * Moves the live wind while dynamic wind is on: two slow waves of the time, so the speed stays
     * within the configured speed times (1 +- dynamicWindSpeedLimit) and the direction swings up to
     * 30 degrees either side.
     */
    public static void updateDynamicWind(double seconds) {
        if (!dynamicWind) {
            return;
        }
        // The two weights sum to 1, so gust stays within -1..1.
        double gust = 0.6 * Math.sin(seconds * 0.31) + 0.4 * Math.sin(seconds * 0.83 + 1.7);
        // For configured speed 40 and limit 0.5, gust 1 gives 60 and gust -1 gives 20.
        windSpeed = (int) Math.round(configuredWindSpeed * (1.0 + dynamicWindSpeedLimit * gust));
        double swing = 30.0 * Math.sin(seconds * 0.11 + 0.5);
        // The double modulo wraps negatives: configured 10 with swing -30 gives -20, then 340.
        windDirectionDegrees = (float) (((configuredWindDirectionDegrees + swing) % 360.0 + 360.0) % 360.0);
    }

    public static List<String> plantBlacklistIds() {
        // Copies in insertion order, since the sets are LinkedHashSets, so callers can't change
        // the lists through them.
        return new ArrayList<>(plantBlacklist);
    }

    public static List<String> plantWhitelistIds() {
        return new ArrayList<>(plantWhitelist);
    }

    public static boolean isPlantBlacklisted(class_2960 id) {
        // Matching is by id.toString(), the same form replace() and the add methods store.
        return plantBlacklist.contains(id.toString());
    }

    public static boolean isPlantWhitelisted(class_2960 id) {
        return plantWhitelist.contains(id.toString());
    }

    /** Ids the block registry lacks are left out. */
    public static void setPlantBlacklistIds(List<String> ids) {
        replace(plantBlacklist, ids);
    }

    public static void setPlantWhitelistIds(List<String> ids) {
        replace(plantWhitelist, ids);
    }

    public static boolean addPlantBlacklist(class_2960 id) {
        // Returns false when the id was already present. This does not check the block registry.
        return plantBlacklist.add(id.toString());
    }

    public static boolean removePlantBlacklist(class_2960 id) {
        return plantBlacklist.remove(id.toString());
    }

    public static boolean clearPlantBlacklist() {
        return replace(plantBlacklist, List.of());
    }

    public static boolean resetPlantBlacklist() {
        return replace(plantBlacklist, DEFAULT_PLANT_BLACKLIST);
    }

    public static boolean addPlantWhitelist(class_2960 id) {
        return plantWhitelist.add(id.toString());
    }

    public static boolean removePlantWhitelist(class_2960 id) {
        return plantWhitelist.remove(id.toString());
    }

    public static boolean clearPlantWhitelist() {
        return replace(plantWhitelist, List.of());
    }

    public static boolean resetPlantWhitelist() {
        return replace(plantWhitelist, DEFAULT_PLANT_WHITELIST);
    }

    /** The id named by the text when the block registry holds it, else null. */
    public static class_2960 parseKnownBlockIdentifier(String text) {
        // method_12829 can return null for unparsable text, which is checked before the registry
        // lookup.
        class_2960 id = class_2960.method_12829(text.trim());
        return id != null && class_7923.field_41175.method_10250(id) ? id : null;
    }

    public static List<String> knownBlockIds() {
        List<String> ids = new ArrayList<>();
        for (class_2960 id : class_7923.field_41175.method_10235()) {
            ids.add(id.toString());
        }
        // Sorted in the strings' natural order.
        ids.sort(null);
        return ids;
    }

    /** Returns whether the list changed. */
    private static boolean replace(Set<String> list, List<String> ids) {
        // A snapshot in order, so the same ids in a different order also count as a change.
        List<String> before = new ArrayList<>(list);
        list.clear();
        // Unknown ids are dropped and duplicates collapse. For example, a blacklist of
        // minecraft:sweet_berry_bush replaced with minecraft:poppy and minecraft:nope becomes just
        // minecraft:poppy, and the method returns true.
        for (String text : ids) {
            class_2960 id = parseKnownBlockIdentifier(text);
            if (id != null) {
                list.add(id.toString());
            }
        }
        return !before.equals(new ArrayList<>(list));
    }

    private static float clamp(float value, float min, float max) {
        return Math.min(Math.max(value, min), max);
    }
}
