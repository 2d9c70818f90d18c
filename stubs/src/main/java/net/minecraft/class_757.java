// Stand-in for Minecraft's GameRenderer (class_757): the cutout program, loaded at each resource reload.
package net.minecraft;

public final class class_757 {
    public static class_5944 cutoutProgram;

    private class_757() {}

    public static class_5944 method_34497() {
        return cutoutProgram;
    }
}
