// Stand-in for Sodium's TickBoxControl: on or off.
package me.jellysquid.mods.sodium.client.gui.options.control;

import me.jellysquid.mods.sodium.client.gui.options.OptionImpl;
import net.minecraft.class_2561;

public class TickBoxControl implements Control<Boolean> {
    /**
     * The option is ignored, while Sodium's TickBoxControl keeps it.
     */
    public TickBoxControl(OptionImpl<?, Boolean> option) {
    }

    @Override
    public Boolean parse(String text) {
        return Boolean.parseBoolean(text);
    }

    @Override
    public class_2561 format(Boolean value) {
        return class_2561.method_43470(value ? "On" : "Off");
    }
}
