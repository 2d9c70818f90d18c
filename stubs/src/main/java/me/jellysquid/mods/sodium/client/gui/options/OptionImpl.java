// Stand-in for Sodium's OptionImpl: a named option whose value goes through its binding; apply()
// writes a new value, and the storage is then saved.
package me.jellysquid.mods.sodium.client.gui.options;

import java.util.function.BiConsumer;
import java.util.function.Function;

import me.jellysquid.mods.sodium.client.gui.options.control.Control;
import me.jellysquid.mods.sodium.client.gui.options.storage.OptionStorage;
import net.minecraft.class_2561;

public class OptionImpl<S, T> {
    private final OptionStorage<S> storage;
    private class_2561 name;
    private class_2561 tooltip;
    private Control<T> control;
    private BiConsumer<S, T> setter;
    private Function<S, T> getter;

    private OptionImpl(OptionStorage<S> storage) {
        this.storage = storage;
    }

    public static <S, T> Builder<S, T> createBuilder(Class<T> type, OptionStorage<S> storage) {
        return new Builder<>(new OptionImpl<>(storage));
    }

    public class_2561 getName() {
        return name;
    }

    public class_2561 getTooltip() {
        return tooltip;
    }

    public Control<T> getControl() {
        return control;
    }

    public T getValue() {
        // Reads the binding on every call; Sodium's option returns a value held since it was made
        // or last set.
        return getter.apply(storage.getData());
    }

    public void apply(T value) {
        setter.accept(storage.getData(), value);
        storage.save();
    }

    public static final class Builder<S, T> {
        private final OptionImpl<S, T> option;

        private Builder(OptionImpl<S, T> option) {
            this.option = option;
        }

        public Builder<S, T> setName(class_2561 name) {
            option.name = name;
            return this;
        }

        public Builder<S, T> setTooltip(class_2561 tooltip) {
            option.tooltip = tooltip;
            return this;
        }

        public Builder<S, T> setControl(Function<OptionImpl<S, T>, Control<T>> control) {
            option.control = control.apply(option);
            return this;
        }

        public Builder<S, T> setBinding(BiConsumer<S, T> setter, Function<S, T> getter) {
            option.setter = setter;
            option.getter = getter;
            return this;
        }

        public OptionImpl<S, T> build() {
            // Returned unchecked; Sodium's builder requires name, tooltip, binding and control to
            // be set.
            return option;
        }
    }
}
