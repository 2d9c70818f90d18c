// Stand-in for Minecraft's SpriteAtlasTexture (class_1059): the block atlas's id.
package net.minecraft;

public final class class_1059 {
    public static final class_2960 field_5275 = new class_2960("minecraft", "textures/atlas/blocks.png");

    private class_1059() {}
}
