// Stand-in for Minecraft's SpriteAtlasTexture (class_1059): the block atlas holds one blank placeholder
// sprite, which every sprite id finds.
package net.minecraft;

public class class_1059 extends class_1044 {
    public static final class_2960 field_5275 = new class_2960("minecraft", "textures/atlas/blocks.png");

    public class_1059(int glId) {
        super(glId);
    }

    /**
     * Every id gives the same full-atlas sprite here; Minecraft looks each up.
     */
    public class_1058 method_4608(class_2960 id) {
        return new class_1058(0.0f, 1.0f, 0.0f, 1.0f);
    }
}
