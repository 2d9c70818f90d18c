// Stand-in for Minecraft's TextureManager (class_1060): textures by id.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1060 {
    public final Map<class_2960, class_1044> textures = new HashMap<>();

    /**
     * An unknown id gives null here; Minecraft creates and registers it.
     */
    public class_1044 method_4619(class_2960 id) {
        return textures.get(id);
    }
}
