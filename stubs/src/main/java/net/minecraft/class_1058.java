// Stand-in for Minecraft's Sprite (class_1058): its place in the atlas.
package net.minecraft;

public record class_1058(float method_4594, float method_4577, float method_4593, float method_4575) {
}
