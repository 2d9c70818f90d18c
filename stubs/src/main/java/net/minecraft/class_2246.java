// Stand-in for Minecraft's Blocks (class_2246): the 1.20.1 blocks that the mod and the world files use.
package net.minecraft;

public final class class_2246 {
    private static final class_2378<class_2248> REGISTRY = class_7923.field_41175;
    public static final class_2248 field_10124 = REGISTRY.add("air", new class_2248());
    /**
     * A plain block here, while Minecraft's grass block and snow layer use their own Block
     * subclasses.
     */
    public static final class_2248 field_10219 = REGISTRY.add("grass_block", new class_2248());
    public static final class_2248 field_10566 = REGISTRY.add("dirt", new class_2248());
    public static final class_2248 field_10479 = REGISTRY.add("grass", new class_2261());
    public static final class_2248 field_10112 = REGISTRY.add("fern", new class_2261());
    public static final class_2248 field_10214 = REGISTRY.add("tall_grass", new class_2261());
    public static final class_2248 field_10313 = REGISTRY.add("large_fern", new class_2261());
    public static final class_2248 field_10477 = REGISTRY.add("snow", new class_2248());
    public static final class_2248 field_10182 = REGISTRY.add("dandelion", new class_2261());
    public static final class_2248 field_10449 = REGISTRY.add("poppy", new class_2261());
    public static final class_2248 field_16999 = REGISTRY.add("sweet_berry_bush", new class_2261());

    private class_2246() {}
}
