// Stand-in for Minecraft's Entity (class_1297): position, velocity (the last move), on ground.
package net.minecraft;

public class class_1297 {
    public class_243 pos = new class_243(0, 0, 0);
    public class_243 velocity = new class_243(0, 0, 0);

    public double method_23317() {
        return pos.field_1352;
    }

    public double method_23318() {
        return pos.field_1351;
    }

    public double method_23321() {
        return pos.field_1350;
    }

    public class_243 method_18798() {
        return velocity;
    }

    /**
     * Always true here, unlike Minecraft, which tracks ground contact.
     */
    public boolean method_24828() {
        return true;
    }
}
