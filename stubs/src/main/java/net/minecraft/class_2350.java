// Stand-in for Minecraft's Direction (class_2350); the mod names no face.
package net.minecraft;

public enum class_2350 {
}
