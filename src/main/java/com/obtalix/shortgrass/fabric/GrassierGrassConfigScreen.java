/*
 * A tabbed options screen that edits GrassConfig values in place. Each tab is a separate instance
 * of this screen for one Category. method_25426 lays out the tab row, a two-column grid of sliders
 * and toggle buttons, and a Done button. Sliders write GrassConfig while they move and set
 * pendingApply. commitPendingChanges then saves the config and calls
 * GrassRenderPass.flushAllGeometry once, on mouse release, tab switch or close. Toggle buttons
 * flip their value, relabel themselves and commit at once.
 */
package com.obtalix.shortgrass.fabric;

import com.obtalix.shortgrass.client.render.GrassRenderPass;
import com.obtalix.shortgrass.config.GrassConfig;

import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class GrassierGrassConfigScreen extends class_437 {
    private static final class_2561 TITLE = class_2561.method_43470("Grassier Grass");
    private static final int BUTTON_WIDTH = 260;
    private static final int BUTTON_HEIGHT = 20;
    private static final int ROW_GAP = 24;
    private static final int COLUMN_GAP = 8;

    /**
     * Every tab instance carries the same parent, so closing from any tab returns to the screen
     * that opened the first one, not to an earlier tab.
     */
    private final class_437 parent;
    private final Category category;
    /**
     * Set by slider edits and toggles, and cleared only by commitPendingChanges. This batches many
     * slider ticks into one save and one geometry flush.
     */
    private boolean pendingApply;

    public GrassierGrassConfigScreen(class_437 parent) {
        // Opens on the first tab.
        this(parent, Category.GRASS_BLADES);
    }

    private GrassierGrassConfigScreen(class_437 parent, Category category) {
        super(TITLE);
        this.parent = parent;
        this.category = category;
    }

    @Override
    protected void method_25426() {
        int tabGap = 4;
        // The tab width is the width in field_22789, minus a 20-pixel margin and the gaps, divided
        // among the categories and capped at 120. Example: width 400 gives (400 - 20 - 8) / 3 =
        // 124, capped to 120. tabsWidth is then 368, and the first tab starts at x = 16.
        int tabWidth = Math.min(120, (field_22789 - 20 - tabGap * (Category.values().length - 1)) / Category.values().length);
        int tabsWidth = tabWidth * Category.values().length + tabGap * (Category.values().length - 1);
        int tabX = (field_22789 - tabsWidth) / 2;
        for (Category value : Category.values()) {
            class_4185 tab = class_4185.method_46430(value.label, button -> {
                        // Clicking the current tab does nothing. Any other tab first commits
                        // pending edits and then replaces this screen with a new instance for that
                        // category.
                        if (value != category) {
                            commitPendingChanges();
                            field_22787.method_1507(new GrassierGrassConfigScreen(parent, value));
                        }
                    })
                    .method_46434(tabX, 36, tabWidth, BUTTON_HEIGHT)
                    .method_46431();
            // field_22763 is false only on the current category's tab.
            tab.field_22763 = value != category;
            method_37063(tab);
            tabX += tabWidth + tabGap;
        }

        // Two columns, each at most 260 wide, sharing the width left after the 8-pixel gap and a
        // 20-pixel margin. Width 400 gives optionWidth 186, gridWidth 380, leftX 10 and rightX
        // 204.
        int optionWidth = Math.min(BUTTON_WIDTH, (field_22789 - COLUMN_GAP - 20) / 2);
        int gridWidth = optionWidth * 2 + COLUMN_GAP;
        int leftX = (field_22789 - gridWidth) / 2;
        int rightX = leftX + optionWidth + COLUMN_GAP;
        int startY = 68;
        switch (category) {
            case GRASS_BLADES -> addGrassBladeOptions(leftX, rightX, startY, optionWidth);
            case WORLD_EFFECTS -> addWorldEffectOptions(leftX, rightX, startY, optionWidth);
            case COLOR_LIGHTING -> addColorLightingOptions(leftX, rightX, startY, optionWidth);
        }
        // The Done button is centred and placed 32 pixels above the value in field_22790. Its
        // action is method_25419, which commits before returning to the parent.
        int doneWidth = Math.min(BUTTON_WIDTH, field_22789 - 20);
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), button -> method_25419())
                .method_46434((field_22789 - doneWidth) / 2, field_22790 - 32, doneWidth, BUTTON_HEIGHT)
                .method_46431());
    }

    private void addGrassBladeOptions(int leftX, int rightX, int startY, int width) {
        method_37063(new IntSlider(gridX(0, leftX, rightX), gridY(0, startY), width, BUTTON_HEIGHT,
                "Blades per block", 1, 64, 1,
                () -> GrassConfig.bladesPerBlock,
                value -> GrassConfig.bladesPerBlock = value,
                value -> Integer.toString(value)));

        // The config stores sparsity as a fraction, and the slider works in whole percent with
        // steps of 5. A stored 0.37 is read as 37 and then snapped to 35 by sliderToValue, but it
        // is only rewritten if the user moves the slider.
        method_37063(new IntSlider(gridX(1, leftX, rightX), gridY(1, startY), width, BUTTON_HEIGHT,
                "Grass sparsity", 0, 100, 5,
                () -> Math.round(GrassConfig.grassSparsity() * 100.0f),
                value -> GrassConfig.setGrassSparsity(value / 100.0f),
                value -> String.format("%.2f", value / 100.0f)));

        method_37063(new IntSlider(gridX(2, leftX, rightX), gridY(2, startY), width, BUTTON_HEIGHT,
                "Blade height", 10, 130, 5,
                () -> Math.round(GrassConfig.bladeHeight * 100.0f),
                value -> GrassConfig.bladeHeight = value / 100.0f,
                value -> String.format("%.2f", value / 100.0f)));

        method_37063(new IntSlider(gridX(3, leftX, rightX), gridY(3, startY), width, BUTTON_HEIGHT,
                "Height variation", 0, 500, 5,
                () -> Math.round(GrassConfig.heightVariation * 100.0f),
                value -> GrassConfig.heightVariation = value / 100.0f,
                value -> String.format("%.2fx", value / 100.0f)));

        method_37063(new IntSlider(gridX(4, leftX, rightX), gridY(4, startY), width, BUTTON_HEIGHT,
                "Blade width", 25, 200, 5,
                () -> Math.round(GrassConfig.bladeWidth * 100.0f),
                value -> GrassConfig.bladeWidth = value / 100.0f,
                value -> String.format("%.2fx", value / 100.0f)));

        // The slider already limits the value to 16–160 in steps of 8. The value still passes
        // through clampRenderRadius, matching what the loader applies to file values.
        method_37063(new IntSlider(gridX(5, leftX, rightX), gridY(5, startY), width, BUTTON_HEIGHT,
                "Render radius", 16, 160, 8,
                () -> GrassConfig.renderRadius,
                value -> GrassConfig.renderRadius = GrassConfig.clampRenderRadius(value),
                value -> value + " blocks"));

        method_37063(new IntSlider(gridX(6, leftX, rightX), gridY(6, startY), width, BUTTON_HEIGHT,
                "Dynamic wind speed limit", 0, 100, 5,
                () -> Math.round(GrassConfig.dynamicWindSpeedLimit() * 100.0f),
                value -> GrassConfig.setDynamicWindSpeedLimit(value / 100.0f),
                value -> String.format("%.2fx", value / 100.0f)));

        // Any style other than TAPERED switches to TAPERED, so the button cycles between the two
        // named styles.
        method_37063(class_4185.method_46430(styleLabel(), button -> {
                    GrassConfig.grassStyle = GrassConfig.grassStyle == GrassConfig.GrassStyle.TAPERED
                            ? GrassConfig.GrassStyle.SEGMENTED
                            : GrassConfig.GrassStyle.TAPERED;
                    button.method_25355(styleLabel());
                    markPendingApply();
                    // The pending flag is set first because commitPendingChanges returns early
                    // when the flag is clear. Without it, a toggle would never be saved or
                    // flushed.
                    commitPendingChanges();
                })
                .method_46434(gridX(7, leftX, rightX), gridY(7, startY), width, BUTTON_HEIGHT)
                .method_46431());
        method_37063(class_4185.method_46430(grassPlantsAsBladesLabel(), button -> {
                    GrassConfig.grassPlantsAsBlades = !GrassConfig.grassPlantsAsBlades;
                    button.method_25355(grassPlantsAsBladesLabel());
                    markPendingApply();
                    commitPendingChanges();
                })
                .method_46434(gridX(8, leftX, rightX), gridY(8, startY), width, BUTTON_HEIGHT)
                .method_46431());
    }

    private void addWorldEffectOptions(int leftX, int rightX, int startY, int width) {
        method_37063(class_4185.method_46430(denseFlowersLabel(), button -> {
                    GrassConfig.denseFlowers = !GrassConfig.denseFlowers;
                    button.method_25355(denseFlowersLabel());
                    markPendingApply();
                    commitPendingChanges();
                })
                .method_46434(gridX(0, leftX, rightX), gridY(0, startY), width, BUTTON_HEIGHT)
                .method_46431());

        method_37063(class_4185.method_46430(bladeParticlesLabel(), button -> {
                    GrassConfig.bladeParticles = !GrassConfig.bladeParticles;
                    button.method_25355(bladeParticlesLabel());
                    markPendingApply();
                    commitPendingChanges();
                })
                .method_46434(gridX(1, leftX, rightX), gridY(1, startY), width, BUTTON_HEIGHT)
                .method_46431());

        method_37063(class_4185.method_46430(grassThroughSnowLabel(), button -> {
                    GrassConfig.grassThroughSnow = !GrassConfig.grassThroughSnow;
                    button.method_25355(grassThroughSnowLabel());
                    markPendingApply();
                    commitPendingChanges();
                })
                .method_46434(gridX(2, leftX, rightX), gridY(2, startY), width, BUTTON_HEIGHT)
                .method_46431());
    }

    private void addColorLightingOptions(int leftX, int rightX, int startY, int width) {
        method_37063(new IntSlider(gridX(0, leftX, rightX), gridY(0, startY), width, BUTTON_HEIGHT,
                "Grass brightness", 25, 200, 5,
                () -> Math.round(GrassConfig.grassBrightness * 100.0f),
                value -> GrassConfig.grassBrightness = value / 100.0f,
                value -> String.format("%.2fx", value / 100.0f)));

        // The slider works directly in whole degrees from 0 to 30. Its integer value goes straight
        // to the setter through a method reference.
        method_37063(new IntSlider(gridX(1, leftX, rightX), gridY(1, startY), width, BUTTON_HEIGHT,
                "Blade hue jitter", 0, 30, 1,
                () -> Math.round(GrassConfig.bladeHueJitterDegrees()),
                GrassConfig::setBladeHueJitterDegrees,
                value -> value + " degrees"));

        method_37063(new IntSlider(gridX(2, leftX, rightX), gridY(2, startY), width, BUTTON_HEIGHT,
                "Blade gradient base", 25, 200, 5,
                () -> Math.round(GrassConfig.bladeGradientBottom * 100.0f),
                value -> GrassConfig.bladeGradientBottom = value / 100.0f,
                value -> String.format("%.2fx", value / 100.0f)));

        method_37063(new IntSlider(gridX(3, leftX, rightX), gridY(3, startY), width, BUTTON_HEIGHT,
                "Blade gradient tip", 25, 200, 5,
                () -> Math.round(GrassConfig.bladeGradientTop * 100.0f),
                value -> GrassConfig.bladeGradientTop = value / 100.0f,
                value -> String.format("%.2fx", value / 100.0f)));

        method_37063(new IntSlider(gridX(4, leftX, rightX), gridY(4, startY), width, BUTTON_HEIGHT,
                "Blade gradient curve", 10, 400, 5,
                () -> Math.round(GrassConfig.bladeGradientCurve * 100.0f),
                value -> GrassConfig.bladeGradientCurve = value / 100.0f,
                value -> String.format("%.2f", value / 100.0f)));

        method_37063(class_4185.method_46430(shaderPackShadowsLabel(), button -> {
                    GrassConfig.shaderPackShadows = !GrassConfig.shaderPackShadows;
                    button.method_25355(shaderPackShadowsLabel());
                    markPendingApply();
                    commitPendingChanges();
                })
                .method_46434(gridX(5, leftX, rightX), gridY(5, startY), width, BUTTON_HEIGHT)
                .method_46431());
    }

    /**
     * Grid slots fill row by row: even indexes go in the left column and odd ones in the right.
     * For example, index 5 lands in the right column at y = startY + 2 * 24 = 116 when startY is
     * 68.
     */
    private static int gridX(int index, int leftX, int rightX) {
        return (index & 1) == 0 ? leftX : rightX;
    }

    private static int gridY(int index, int startY) {
        return startY + (index / 2) * ROW_GAP;
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The parent implementation runs first, and then field_22785 is drawn centred
        // horizontally, 20 pixels from the top.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.method_27534(field_22793, field_22785, field_22789 / 2, 20, 0xFFFFFF);
    }

    @Override
    public void method_25419() {
        commitPendingChanges();
        field_22787.method_1507(parent);
    }

    private void markPendingApply() {
        pendingApply = true;
    }

    /**
     * Does nothing unless something changed since the last commit. The flag is cleared before
     * saving, so the next change starts a new batch.
     */
    private void commitPendingChanges() {
        if (!pendingApply) {
            return;
        }
        pendingApply = false;
        GrassConfig.save();
        GrassRenderPass.flushAllGeometry();
    }

    @FunctionalInterface
    private interface ValueFormatter {
        String format(int value);
    }

    /**
     * Maps the integer range min..max, in increments of step, onto the normalised double in
     * field_22753. Every position the user can pick is therefore snapped to a valid step value.
     */
    private final class IntSlider extends class_357 {
        private final String label;
        private final int min;
        private final int max;
        private final int step;
        private final IntSupplier getter;
        private final IntConsumer setter;
        private final ValueFormatter formatter;

        private IntSlider(int x, int y, int width, int height, String label, int min, int max, int step,
                          IntSupplier getter, IntConsumer setter, ValueFormatter formatter) {
            // The starting position comes from the current config value, not from a stored slider
            // state.
            super(x, y, width, height, class_2561.method_43473(), toSliderValue(getter.getAsInt(), min, max));
            this.label = label;
            this.min = min;
            this.max = max;
            this.step = step;
            this.getter = getter;
            this.setter = setter;
            this.formatter = formatter;
            // Called once here so the label shows the value before the first interaction.
            method_25346();
        }

        @Override
        protected void method_25346() {
            method_25355(GrassierGrassConfigScreen.label(label, formatter.format(sliderToValue())));
        }

        @Override
        protected void method_25344() {
            // Writes only when the snapped value differs from the config. Dragging within one step
            // produces no write and does not set the pending flag.
            int oldValue = getter.getAsInt();
            int newValue = sliderToValue();
            if (oldValue != newValue) {
                setter.accept(newValue);
                markPendingApply();
            }
        }

        @Override
        public void method_25357(double mouseX, double mouseY) {
            super.method_25357(mouseX, mouseY);
            // Releasing the mouse commits the whole drag as one save and one flush.
            commitPendingChanges();
        }

        private int sliderToValue() {
            // Example: height variation, 0–500 in steps of 5, gives 100 steps. A position of 0.333
            // rounds to step 33, giving 165, which is shown as 1.65x. The final clamp keeps the
            // result inside min..max if the step count rounds past the range.
            int steps = Math.round((float) (max - min) / step);
            int selectedStep = class_3532.method_15340(Math.round((float) (field_22753 * steps)), 0, steps);
            return class_3532.method_15340(min + selectedStep * step, min, max);
        }

        /**
         * A range with max at or below min maps to 0 instead of dividing by zero. Config values
         * outside the range pin the slider to an end: a render radius of 200 sits at 1.0.
         */
        private static double toSliderValue(int value, int min, int max) {
            if (max <= min) {
                return 0.0;
            }
            return class_3532.method_15350((double) (value - min) / (max - min), 0.0, 1.0);
        }
    }

    /**
     * The declaration order sets the order of the tabs. Each label is built from its translation
     * key.
     */
    private enum Category {
        GRASS_BLADES("grassiergrass.configuration.category.grassBlades"),
        WORLD_EFFECTS("grassiergrass.configuration.category.worldEffects"),
        COLOR_LIGHTING("grassiergrass.configuration.category.colorLighting");

        private final class_2561 label;

        Category(String translationKey) {
            this.label = class_2561.method_43471(translationKey);
        }
    }

    /**
     * The label helpers read GrassConfig each time they are called, which is why the toggle
     * handlers can relabel their button right after flipping the value.
     */
    private static class_2561 styleLabel() {
        return label("Grass style", GrassConfig.grassStyle == GrassConfig.GrassStyle.TAPERED
                ? "Tapered" : "Segmented");
    }

    private static class_2561 grassPlantsAsBladesLabel() {
        return label("Grass plants as blades", GrassConfig.grassPlantsAsBlades ? "On" : "Off");
    }

    private static class_2561 denseFlowersLabel() {
        return label("Dense flowers", GrassConfig.denseFlowers ? "On" : "Off");
    }

    private static class_2561 bladeParticlesLabel() {
        return label("Blade particles", GrassConfig.bladeParticles ? "On" : "Off");
    }

    private static class_2561 grassThroughSnowLabel() {
        return label("Grass through snow", GrassConfig.grassThroughSnow ? "On" : "Off");
    }

    private static class_2561 shaderPackShadowsLabel() {
        return label("Shader-pack shadows", GrassConfig.shaderPackShadows ? "On" : "Off");
    }

    /**
     * Produces literal text in the form "name: value", such as "Dense flowers: On".
     */
    private static class_2561 label(String name, String value) {
        return class_2561.method_43470(name + ": " + value);
    }
}
