// Stand-in for Sodium's OptionGroup: options shown together.
package me.jellysquid.mods.sodium.client.gui.options;

import com.google.common.collect.ImmutableList;

public final class OptionGroup {
    private final ImmutableList<OptionImpl<?, ?>> options;

    private OptionGroup(ImmutableList<OptionImpl<?, ?>> options) {
        this.options = options;
    }

    public static Builder createBuilder() {
        return new Builder();
    }

    public ImmutableList<OptionImpl<?, ?>> getOptions() {
        return options;
    }

    public static final class Builder {
        private final ImmutableList.Builder<OptionImpl<?, ?>> options = ImmutableList.builder();

        public Builder add(OptionImpl<?, ?> option) {
            options.add(option);
            return this;
        }

        public OptionGroup build() {
            // An empty group is built here; Sodium's builder rejects a group without options.
            return new OptionGroup(options.build());
        }
    }
}
