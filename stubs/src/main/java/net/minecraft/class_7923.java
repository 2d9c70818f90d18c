// Stand-in for Minecraft's Registries (class_7923): the block registry only.
package net.minecraft;

public final class class_7923 {
    public static final class_7922<class_2248> field_41175 = new class_7922<>("air");

    static {
        // Loading Blocks fills the registry.
        class_2248 air = class_2246.field_10124;
    }

    private class_7923() {}
}
