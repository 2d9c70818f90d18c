package com.obtalix.shortgrass.fabric;

import net.minecraft.class_1087;
import net.minecraft.class_2960;

/** Wraps the baked model of a block that the mod draws itself. */
public final class HiddenBakedModelFabric implements class_1087 {
    private final class_2960 id;
    private final class_1087 wrapped;

    public HiddenBakedModelFabric(class_2960 id, class_1087 wrapped) {
        this.id = id;
        this.wrapped = wrapped;
    }
}
