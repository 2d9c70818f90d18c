// Stand-in for Sodium's SliderControl: a value snapped to min + k * interval, within min..max.
package me.jellysquid.mods.sodium.client.gui.options.control;

import me.jellysquid.mods.sodium.client.gui.options.OptionImpl;
import net.minecraft.class_2561;

public class SliderControl implements Control<Integer> {
    private final int min;
    private final int max;
    private final int interval;
    private final ControlValueFormatter formatter;

    public SliderControl(OptionImpl<?, Integer> option, int min, int max, int interval, ControlValueFormatter formatter) {
        this.min = min;
        this.max = max;
        this.interval = interval;
        this.formatter = formatter;
    }

    @Override
    public Integer parse(String text) {
        int value = Math.round((Integer.parseInt(text) - min) / (float) interval) * interval + min;
        return Math.min(Math.max(value, min), max);
    }

    @Override
    public class_2561 format(Integer value) {
        return formatter.format(value);
    }
}
