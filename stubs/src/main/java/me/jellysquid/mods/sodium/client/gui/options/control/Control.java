// Stand-in for Sodium's Control: turns typed text into the option's value and shows the value.
package me.jellysquid.mods.sodium.client.gui.options.control;

import net.minecraft.class_2561;

public interface Control<T> {
    T parse(String text);

    class_2561 format(T value);
}
