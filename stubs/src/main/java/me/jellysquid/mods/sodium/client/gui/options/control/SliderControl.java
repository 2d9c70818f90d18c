// Stand-in for Sodium's SliderControl: a whole value within min..max.
package me.jellysquid.mods.sodium.client.gui.options.control;

import me.jellysquid.mods.sodium.client.gui.options.OptionImpl;
import net.minecraft.class_2561;

public class SliderControl implements Control<Integer> {
    private final int min;
    private final int max;
    private final ControlValueFormatter formatter;

    /**
     * Ignores option and interval and skips Sodium's checks on range, interval and formatter.
     */
    public SliderControl(OptionImpl<?, Integer> option, int min, int max, int interval, ControlValueFormatter formatter) {
        this.min = min;
        this.max = max;
        this.formatter = formatter;
    }

    @Override
    public Integer parse(String text) {
        return Math.min(Math.max(Integer.parseInt(text), min), max);
    }

    @Override
    public class_2561 format(Integer value) {
        return formatter.format(value);
    }
}
