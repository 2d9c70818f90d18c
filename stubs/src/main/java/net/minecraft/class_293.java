// Stand-in for Minecraft's VertexFormat (class_293): its elements in order.
package net.minecraft;

import com.google.common.collect.ImmutableList;

public class class_293 {
    private final ImmutableList<class_296> elements;

    public class_293(ImmutableList<class_296> elements) {
        this.elements = elements;
    }

    public int method_1362() {
        return elements.stream().mapToInt(class_296::method_1387).sum();
    }

    public ImmutableList<class_296> method_1357() {
        return elements;
    }
}
