// Stand-in for Minecraft's VertexFormats (class_290): the BLOCK format and its elements.
package net.minecraft;

import com.google.common.collect.ImmutableList;

public final class class_290 {
    public static final class_296 field_1587 = new class_296(class_296.class_298.POSITION, 0, 12);
    public static final class_296 field_1581 = new class_296(class_296.class_298.COLOR, 0, 4);
    public static final class_296 field_1591 = new class_296(class_296.class_298.UV, 0, 8);
    public static final class_296 field_20886 = new class_296(class_296.class_298.UV, 2, 4);
    public static final class_296 field_1579 = new class_296(class_296.class_298.NORMAL, 0, 3);
    private static final class_296 PADDING = new class_296(class_296.class_298.PADDING, 0, 1);
    public static final class_293 field_1590 = new class_293(
            ImmutableList.of(field_1587, field_1581, field_1591, field_20886, field_1579, PADDING));

    private class_290() {}
}
