/*
 * Builds a Sodium video-settings page that edits GrassConfig directly, and registers it through
 * sodium-options-api only when that API's class can be loaded. tryRegister probes for the API,
 * then hooks build into the page-construction event. build assembles three option groups from
 * three helper factories. Every option shares one storage object, but every binding ignores it and
 * reads or writes GrassConfig fields and setters. Fractional settings are floats edited as integer
 * sliders scaled by 100.
 */
package com.obtalix.shortgrass.client.sodium;

import com.google.common.collect.ImmutableList;
import com.obtalix.shortgrass.config.GrassConfig;

import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import me.jellysquid.mods.sodium.client.gui.options.OptionGroup;
import me.jellysquid.mods.sodium.client.gui.options.OptionImpl;
import me.jellysquid.mods.sodium.client.gui.options.OptionPage;
import me.jellysquid.mods.sodium.client.gui.options.control.ControlValueFormatter;
import me.jellysquid.mods.sodium.client.gui.options.control.CyclingControl;
import me.jellysquid.mods.sodium.client.gui.options.control.SliderControl;
import me.jellysquid.mods.sodium.client.gui.options.control.TickBoxControl;

import net.minecraft.class_2561;

import toni.sodiumoptionsapi.api.OptionGUIConstruction;

/**
 * Builds a "Grassier Grass" page inside Sodium's video settings when the
 * {@code sodium-options-api} mod is present on the classpath.
 */
public final class GrassOptionPage {
    /**
     * Passed to every option builder only to satisfy the storage type; the bindings never touch it
     * and go straight to GrassConfig.
     */
    private static final GrassOptionStorage STORAGE = new GrassOptionStorage();

    /**
     * Never instantiated; every member is static.
     */
    private GrassOptionPage() {}

    /**
     * The probe must succeed before OptionGUIConstruction.EVENT is used, so without the API this
     * returns early and no page is added.
     */
    public static void tryRegister() {
        try {
            Class.forName("toni.sodiumoptionsapi.api.OptionGUIConstruction");
        } catch (Throwable notPresent) {
            return; // sodium-options-api not installed
        }

        // build() runs inside the callback, so a fresh page is made each time the event fires, not
        // once here.
        OptionGUIConstruction.EVENT.register(pages -> pages.add(build()));
    }

    /**
     * Groups become the page's sections in the order they are listed at the end.
     */
    public static OptionPage build() {
        // Scaled sliders hold hundredths: bladeHeight 10..130 means 0.10..1.30, so slider 75
        // stores 0.75f and reads back as Math.round(0.75f * 100f) = 75. Rounding on read stops a
        // product like 74.99998 from truncating to a neighbouring value. renderRadius passes
        // through clampRenderRadius before it is assigned. grassStyle uses a cycling control whose
        // two literal labels pair with the enum's constants in order.
        OptionGroup grassBlades = OptionGroup.createBuilder()
                .add(intOption("bladesPerBlock", 1, 64, 1,
                        v -> class_2561.method_43470(Integer.toString(v)),
                        v -> GrassConfig.bladesPerBlock = v, () -> GrassConfig.bladesPerBlock))
                .add(scaledOption("grassSparsity", 0, 100, 5, "%.2f",
                        v -> GrassConfig.setGrassSparsity(v / 100f),
                        () -> Math.round(GrassConfig.grassSparsity() * 100f)))
                .add(scaledOption("bladeHeight", 10, 130, 5, "%.2f",
                        v -> GrassConfig.bladeHeight = v / 100f, () -> Math.round(GrassConfig.bladeHeight * 100f)))
                .add(scaledOption("heightVariation", 0, 500, 5, "%.2fx",
                        v -> GrassConfig.heightVariation = v / 100f, () -> Math.round(GrassConfig.heightVariation * 100f)))
                .add(scaledOption("bladeWidth", 25, 200, 5, "%.2fx",
                        v -> GrassConfig.bladeWidth = v / 100f, () -> Math.round(GrassConfig.bladeWidth * 100f)))
                .add(intOption("renderRadius", 16, 160, 8,
                        v -> class_2561.method_43470(v + " blocks"),
                        v -> GrassConfig.renderRadius = GrassConfig.clampRenderRadius(v), () -> GrassConfig.renderRadius))
                .add(scaledOption("dynamicWindSpeedLimit", 0, 100, 5, "%.2fx",
                        v -> GrassConfig.setDynamicWindSpeedLimit(v / 100f),
                        () -> Math.round(GrassConfig.dynamicWindSpeedLimit() * 100f)))
                .add(OptionImpl.createBuilder(GrassConfig.GrassStyle.class, STORAGE)
                        .setName(class_2561.method_43471("grassiergrass.configuration.grassStyle"))
                        .setTooltip(class_2561.method_43471("grassiergrass.configuration.grassStyle.tooltip"))
                        .setControl(opt -> new CyclingControl<>(opt, GrassConfig.GrassStyle.class,
                                new class_2561[] { class_2561.method_43470("Tapered"), class_2561.method_43470("Segmented") }))
                        .setBinding((s, v) -> GrassConfig.grassStyle = v, s -> GrassConfig.grassStyle)
                        .build())
                .add(booleanOption("grassPlantsAsBlades",
                        v -> GrassConfig.grassPlantsAsBlades = v, () -> GrassConfig.grassPlantsAsBlades))
                .build();

        // Plain boolean fields, each edited by a tick box.
        OptionGroup worldEffects = OptionGroup.createBuilder()
                .add(booleanOption("denseFlowers",
                        v -> GrassConfig.denseFlowers = v, () -> GrassConfig.denseFlowers))
                .add(booleanOption("bladeParticles",
                        v -> GrassConfig.bladeParticles = v, () -> GrassConfig.bladeParticles))
                .add(booleanOption("grassThroughSnow",
                        v -> GrassConfig.grassThroughSnow = v, () -> GrassConfig.grassThroughSnow))
                .build();

        // bladeHueJitter is a whole-degree slider from 0 to 30, read back by rounding
        // bladeHueJitterDegrees(). The other sliders use the same hundredths scaling, so
        // brightness 150 shows "1.50x" and stores 1.5f.
        OptionGroup colorLighting = OptionGroup.createBuilder()
                .add(scaledOption("grassBrightness", 25, 200, 5, "%.2fx",
                        v -> GrassConfig.grassBrightness = v / 100f,
                        () -> Math.round(GrassConfig.grassBrightness * 100f)))
                .add(intOption("bladeHueJitter", 0, 30, 1,
                        v -> class_2561.method_43470(v + " degrees"),
                        v -> GrassConfig.setBladeHueJitterDegrees(v),
                        () -> Math.round(GrassConfig.bladeHueJitterDegrees())))
                .add(scaledOption("bladeGradientBottom", 25, 200, 5, "%.2fx",
                        v -> GrassConfig.bladeGradientBottom = v / 100f,
                        () -> Math.round(GrassConfig.bladeGradientBottom * 100f)))
                .add(scaledOption("bladeGradientTop", 25, 200, 5, "%.2fx",
                        v -> GrassConfig.bladeGradientTop = v / 100f,
                        () -> Math.round(GrassConfig.bladeGradientTop * 100f)))
                .add(scaledOption("bladeGradientCurve", 10, 400, 5, "%.2f",
                        v -> GrassConfig.bladeGradientCurve = v / 100f,
                        () -> Math.round(GrassConfig.bladeGradientCurve * 100f)))
                .add(booleanOption("shaderPackShadows",
                        v -> GrassConfig.shaderPackShadows = v, () -> GrassConfig.shaderPackShadows))
                .build();

        // The page title is literal text, while option names and tooltips are translation keys.
        return new OptionPage(class_2561.method_43470("Grassier Grass"),
                ImmutableList.of(grassBlades, worldEffects, colorLighting));
    }

    /**
     * Name and tooltip keys come from key, so "bladesPerBlock" gives
     * "grassiergrass.configuration.bladesPerBlock" plus the same with ".tooltip". min, max and
     * step bound the slider, and formatter only builds the shown label.
     */
    private static OptionImpl<GrassOptionStorage, Integer> intOption(String key, int min, int max, int step,
            ControlValueFormatter formatter, IntConsumer setter, IntSupplier getter) {
        return OptionImpl.createBuilder(int.class, STORAGE)
                .setName(class_2561.method_43471("grassiergrass.configuration." + key))
                .setTooltip(class_2561.method_43471("grassiergrass.configuration." + key + ".tooltip"))
                .setControl(opt -> new SliderControl(opt, min, max, step, formatter))
                .setBinding((s, v) -> setter.accept(v), s -> getter.getAsInt())
                .build();
    }

    /**
     * The formatter divides by 100 for display only. With "%.2fx", 125 shows "1.25x". Scaling of
     * the stored value is left to the caller's setter and getter. String.format uses the default
     * locale, so the decimal separator follows it.
     */
    private static OptionImpl<GrassOptionStorage, Integer> scaledOption(String key, int min, int max, int step,
            String format, IntConsumer setter, IntSupplier getter) {
        return intOption(key, min, max, step,
                v -> class_2561.method_43470(String.format(format, v / 100f)), setter, getter);
    }

    /**
     * Takes boxed Consumer and Supplier because the binding deals in Boolean values.
     * TickBoxControl::new receives the option as its constructor argument.
     */
    private static OptionImpl<GrassOptionStorage, Boolean> booleanOption(String key,
            Consumer<Boolean> setter, Supplier<Boolean> getter) {
        return OptionImpl.createBuilder(boolean.class, STORAGE)
                .setName(class_2561.method_43471("grassiergrass.configuration." + key))
                .setTooltip(class_2561.method_43471("grassiergrass.configuration." + key + ".tooltip"))
                .setControl(TickBoxControl::new)
                .setBinding((s, v) -> setter.accept(v), s -> getter.get())
                .build();
    }
}
