// Stand-in for Minecraft's CommandRegistryAccess (class_7157); the mod's commands do not read it.
package net.minecraft;

public interface class_7157 {
}
