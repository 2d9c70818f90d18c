// Stand-in for Sodium's CyclingControl: one of an enum's constants, shown by its label.
package me.jellysquid.mods.sodium.client.gui.options.control;

import me.jellysquid.mods.sodium.client.gui.options.OptionImpl;
import net.minecraft.class_2561;

public class CyclingControl<T extends Enum<T>> implements Control<T> {
    private final Class<T> type;
    private final class_2561[] names;

    /**
     * The option argument is ignored here, while Sodium's CyclingControl keeps it for its element.
     */
    public CyclingControl(OptionImpl<?, T> option, Class<T> type, class_2561[] names) {
        this.type = type;
        this.names = names;
    }

    @Override
    public T parse(String text) {
        for (T constant : type.getEnumConstants()) {
            if (constant.name().equalsIgnoreCase(text)) {
                return constant;
            }
        }
        throw new IllegalArgumentException("No " + type.getSimpleName() + " named " + text);
    }

    @Override
    public class_2561 format(T value) {
        return names[value.ordinal()];
    }
}
