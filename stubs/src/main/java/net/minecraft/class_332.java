// Stand-in for Minecraft's DrawContext (class_332): prints the text it is asked to draw.
package net.minecraft;

public class class_332 {
    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        System.out.println("text \"" + text.getString() + "\" centred at " + centerX + "," + y);
    }
}
