// Stand-in for Minecraft's PlantBlock (class_2261): grass, ferns, flowers, bushes.
package net.minecraft;

public class class_2261 extends class_2248 {
}
