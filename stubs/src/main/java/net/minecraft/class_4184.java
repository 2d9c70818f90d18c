// Stand-in for Minecraft's Camera (class_4184): its position, yaw and pitch (set by the stand-in client).
package net.minecraft;

public class class_4184 {
    public class_243 pos = new class_243(0, 0, 0);
    public float yaw;
    public float pitch;

    public class_243 method_19326() {
        return pos;
    }
}
