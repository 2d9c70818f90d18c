// Stand-in for Minecraft's VertexFormat (class_293): named elements in order, and the GL attribute
// setup that a draw needs.
package net.minecraft;

import com.google.common.collect.ImmutableList;

import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL20C;
import org.lwjgl.opengl.GL30C;

public class class_293 {
    private final ImmutableList<class_296> elements;
    private final ImmutableList<String> names;
    private final int size;

    class_293(ImmutableList<class_296> elements, ImmutableList<String> names) {
        this.elements = elements;
        this.names = names;
        this.size = elements.stream().mapToInt(class_296::method_1387).sum();
    }

    public int method_1362() {
        return size;
    }

    public ImmutableList<class_296> method_1357() {
        return elements;
    }

    /** The attribute names the core shaders use, in element order (padding is "Padding"). */
    ImmutableList<String> attributeNames() {
        return names;
    }

    /** Points the vertex attributes at the bound array buffer, in the order of attributeNames(). */
    void setupAttributes() {
        int offset = 0;
        for (int i = 0; i < elements.size(); i++) {
            class_296 element = elements.get(i);
            if (element.type != class_296.class_298.PADDING) {
                GL20C.glEnableVertexAttribArray(i);
                if (element.type == class_296.class_298.UV && element.glType == GL11C.GL_SHORT) {
                    GL30C.glVertexAttribIPointer(i, element.count, element.glType, size, offset);
                } else {
                    GL20C.glVertexAttribPointer(i, element.count, element.glType,
                            element.type != class_296.class_298.POSITION && element.type != class_296.class_298.UV, size, offset);
                }
            }
            offset += element.byteLength;
        }
    }
}
