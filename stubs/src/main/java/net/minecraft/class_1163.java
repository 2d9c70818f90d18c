// Stand-in for Minecraft's BiomeColors (class_1163): the one biome's grass colour.
package net.minecraft;

public final class class_1163 {
    private class_1163() {}

    /**
     * pos is ignored here; Minecraft blends the biomes around it.
     */
    public static int method_4962(class_1920 world, class_2338 pos) {
        return world instanceof class_638 client ? client.grassColor : 0x91BD59;
    }
}
