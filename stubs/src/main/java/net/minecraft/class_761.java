// Stand-in for Minecraft's WorldRenderer (class_761): the light lookup. Full sky light where nothing
// but air, plants and snow stands above, else none; no block light.
package net.minecraft;

public final class class_761 {
    private class_761() {}

    public static int method_23794(class_1920 world, class_2338 pos) {
        for (int y = pos.method_10264(); y < pos.method_10264() + 64; y++) {
            class_2680 state = world.method_8320(new class_2338(pos.method_10263(), y, pos.method_10260()));
            if (!state.method_26215() && !(state.method_26204() instanceof class_2261) && !state.method_27852(class_2246.field_10477)) {
                return 0;
            }
        }
        return 15 << 20;
    }
}
