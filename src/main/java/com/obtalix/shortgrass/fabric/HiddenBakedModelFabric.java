package com.obtalix.shortgrass.fabric;

import java.util.List;

import net.minecraft.class_1087;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_5819;
import net.minecraft.class_777;

/**
 * Wraps the baked model of a block that the mod draws itself: it gives no quads for the block, and
 * the wrapped model's for the rest (a null state: the item).
 */
public final class HiddenBakedModelFabric implements class_1087 {
    /**
     * The id is used only by toString.
     */
    private final class_2960 id;
    private final class_1087 wrapped;

    public HiddenBakedModelFabric(class_2960 id, class_1087 wrapped) {
        this.id = id;
        this.wrapped = wrapped;
    }

    @Override
    public List<class_777> method_4707(class_2680 state, class_2350 face, class_5819 random) {
        // For a placed block every face, including the null face, gets no quads, so the chunk mesh
        // draws nothing for it.
        return state == null ? wrapped.method_4707(null, face, random) : List.of();
    }

    @Override
    public String toString() {
        return "HiddenBakedModelFabric[" + id + "]";
    }
}
