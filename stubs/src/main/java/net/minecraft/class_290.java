// Stand-in for Minecraft's VertexFormats (class_290): the BLOCK format and its elements.
package net.minecraft;

import com.google.common.collect.ImmutableList;

import org.lwjgl.opengl.GL11C;

public final class class_290 {
    public static final class_296 field_1587 = new class_296(class_296.class_298.POSITION, 0, 3, GL11C.GL_FLOAT, 12);
    public static final class_296 field_1581 = new class_296(class_296.class_298.COLOR, 0, 4, GL11C.GL_UNSIGNED_BYTE, 4);
    public static final class_296 field_1591 = new class_296(class_296.class_298.UV, 0, 2, GL11C.GL_FLOAT, 8);
    public static final class_296 field_20886 = new class_296(class_296.class_298.UV, 2, 2, GL11C.GL_SHORT, 4);
    public static final class_296 field_1579 = new class_296(class_296.class_298.NORMAL, 0, 3, GL11C.GL_BYTE, 3);
    private static final class_296 PADDING = new class_296(class_296.class_298.PADDING, 0, 1, GL11C.GL_BYTE, 1);
    public static final class_293 field_1590 = new class_293(
            ImmutableList.of(field_1587, field_1581, field_1591, field_20886, field_1579, PADDING),
            ImmutableList.of("Position", "Color", "UV0", "UV2", "Normal", "Padding"));

    private class_290() {}
}
