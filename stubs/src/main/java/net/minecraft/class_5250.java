// Stand-in for Minecraft's MutableText (class_5250).
package net.minecraft;

public class class_5250 extends class_2561 {
    class_5250(String text, boolean translatable) {
        super(text, translatable);
    }
}
