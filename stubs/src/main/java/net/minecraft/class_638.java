// Stand-in for Minecraft's ClientWorld (class_638): the blocks the stand-in client loaded, the time,
// the entities, and a count of the particles added.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_638 implements class_1920 {
    public final Map<class_2338, class_2680> blocks = new HashMap<>();
    public long time;
    /** The grass colour of the one biome. */
    public int grassColor = 0x91BD59;
    public final List<class_1297> entities = new ArrayList<>();
    /** How many particles were added (the stand-in draws none). */
    public int particles;

    @Override
    public class_2680 method_8320(class_2338 pos) {
        return blocks.getOrDefault(pos, class_2246.field_10124.method_9564());
    }

    public long method_8510() {
        return time;
    }

    public Iterable<class_1297> method_18112() {
        return entities;
    }

    public void method_8406(class_2394 effect, double x, double y, double z, double vx, double vy, double vz) {
        particles++;
    }
}
