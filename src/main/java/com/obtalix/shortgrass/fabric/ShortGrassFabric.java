/*
 * Fabric client entry point that wires the grass renderer and its settings into the game. On
 * startup it loads the saved config, gives GrassConfig a save hook, registers the client commands,
 * tries to register the option page, registers two core shaders, renders grass after entities each
 * frame, and wraps baked models of hideable blocks. The command tree edits wind settings and the
 * plant blacklist and whitelist held in GrassConfig. Every command that changes something saves
 * the config, and list edits also drop cached grass geometry. Whitelist edits also reload
 * resources.
 */
package com.obtalix.shortgrass.fabric;

import com.obtalix.shortgrass.client.render.GrassRenderPass;
import com.obtalix.shortgrass.client.render.GrassRenderType;
import com.obtalix.shortgrass.client.render.HiddenGrass;
import com.obtalix.shortgrass.client.sodium.GrassOptionPage;
import com.obtalix.shortgrass.config.GrassConfig;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.rendering.v1.CoreShaderRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1091;
import net.minecraft.class_2561;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.joml.Matrix4f;

public final class ShortGrassFabric implements ClientModInitializer {
    /**
     * MODID is both the root literal of the client command and the namespace of both shader ids,
     * so changing it renames the command and the shader resources together.
     */
    private static final String MODID = "grassiergrass";

    @Override
    public void onInitializeClient() {
        // Loaded first, before any command, shader callback or render pass reads GrassConfig.
        FabricConfig.load();
        // GrassConfig is handed FabricConfig::save as its persist hook, so shared code can persist
        // through this Fabric-side writer.
        GrassConfig.setPersistHook(FabricConfig::save);
        registerCommands();
        GrassOptionPage.tryRegister();

        // Both shaders use the same vertex format, class_290.field_1590. The ids built from MODID
        // and the two paths name the shader resources to load. Each loaded program is passed to
        // its own GrassRenderType setter.
        CoreShaderRegistrationCallback.EVENT.register(context -> {
            context.register(new class_2960(MODID, "grass_blades"), class_290.field_1590, GrassRenderType::setGrassShader);
            context.register(new class_2960(MODID, "grass_plant"), class_290.field_1590, GrassRenderType::setPlantShader);
        });
        // Runs once per world render, after entities are drawn. The top matrix of the stack is
        // copied into a new Matrix4f, so later pushes and pops on the shared stack cannot change
        // what GrassRenderPass received.
        WorldRenderEvents.AFTER_ENTITIES.register(context -> GrassRenderPass.render(
                context.camera(),
                context.tickDelta(),
                context.projectionMatrix(),
                new Matrix4f(context.matrixStack().method_23760().method_23761()),
                context.frustum()
        ));

        // The plugin body runs each time models are loaded, so remembered originals from an
        // earlier bake are cleared before this bake fills them again.
        ModelLoadingPlugin.register(pluginContext -> {
            HiddenGrass.clearOriginalModels();
            // Wrap baked models of hideable blocks, keeping the original for later lookup.
            pluginContext.modifyModelAfterBake().register((model, modelContext) -> {
                // Only ids that are class_1091 instances are considered. Any other model id passes
                // through untouched.
                if (!(modelContext.id() instanceof class_1091 id)) {
                    return model;
                }
                // Models that are already a HiddenBakedModelFabric are returned as they are, so a
                // model is never wrapped twice.
                if (!HiddenGrass.canBeHidden(id) || model instanceof HiddenBakedModelFabric) {
                    return model;
                }
                HiddenGrass.rememberOriginalModel(id, model);
                // The wrapper gets a fresh class_2960 built from the id's method_12836 and
                // method_12832 values rather than the class_1091 id itself, and it wraps the
                // original model.
                return new HiddenBakedModelFabric(new class_2960(id.method_12836(), id.method_12832()), model);
            });
        });
    }

    private static void registerCommands() {
        // Command shapes are: wind dynamic [enabled], wind direction <degrees>, wind <speed>, and
        // blacklist or whitelist followed by list, add <block>, remove <block>, clear or reset.
        // The returned ints are Brigadier command results.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(ClientCommandManager.literal(MODID)
                .then(ClientCommandManager.literal("wind")
                        .then(ClientCommandManager.literal("dynamic")
                                .executes(context -> {
                                    // With no argument this toggles the current value. It returns
                                    // 1 when wind ends up on and 0 when it ends up off.
                                    GrassConfig.setDynamicWind(!GrassConfig.dynamicWind);
                                    GrassConfig.save();
                                    context.getSource().sendFeedback(class_2561.method_43470("Grassier Grass dynamic wind: " + (GrassConfig.dynamicWind ? "on" : "off")));
                                    return GrassConfig.dynamicWind ? 1 : 0;
                                })
                                .then(ClientCommandManager.argument("enabled", BoolArgumentType.bool())
                                        .executes(context -> {
                                            // The explicit form sets the value instead of
                                            // toggling. Feedback and the result read
                                            // GrassConfig.dynamicWind back after the setter.
                                            GrassConfig.setDynamicWind(BoolArgumentType.getBool(context, "enabled"));
                                            GrassConfig.save();
                                            context.getSource().sendFeedback(class_2561.method_43470("Grassier Grass dynamic wind: " + (GrassConfig.dynamicWind ? "on" : "off")));
                                            return GrassConfig.dynamicWind ? 1 : 0;
                                        })))
                        .then(ClientCommandManager.literal("direction")
                                .then(ClientCommandManager.argument("degrees", FloatArgumentType.floatArg())
                                        .executes(context -> {
                                            // Feedback shows the field read back after the setter,
                                            // not the typed argument. The result is that value
                                            // rounded, so 89.6 returns 90.
                                            GrassConfig.setWindDirectionDegrees(FloatArgumentType.getFloat(context, "degrees"));
                                            GrassConfig.save();
                                            context.getSource().sendFeedback(class_2561.method_43470("Grassier Grass wind direction: " + GrassConfig.windDirectionDegrees + " degrees"));
                                            return Math.round(GrassConfig.windDirectionDegrees);
                                        })))
                        .then(ClientCommandManager.argument("speed", IntegerArgumentType.integer(0, 500))
                                .executes(context -> {
                                    // Brigadier only accepts speeds from 0 to 500, so input such
                                    // as 600 is rejected before this runs. The result is the
                                    // stored speed.
                                    GrassConfig.setWindSpeed(IntegerArgumentType.getInteger(context, "speed"));
                                    GrassConfig.save();
                                    context.getSource().sendFeedback(class_2561.method_43470("Grassier Grass wind speed: " + GrassConfig.windSpeed));
                                    return GrassConfig.windSpeed;
                                })))
                .then(ClientCommandManager.literal("blacklist")
                        .then(ClientCommandManager.literal("list")
                                .executes(ShortGrassFabric::listBlacklist))
                        .then(ClientCommandManager.literal("add")
                                .then(ClientCommandManager.argument("block", StringArgumentType.greedyString())
                                        .suggests((context, builder) -> suggestKnownBlocks(builder))
                                        .executes(ShortGrassFabric::addBlacklist)))
                        .then(ClientCommandManager.literal("remove")
                                .then(ClientCommandManager.argument("block", StringArgumentType.greedyString())
                                        .suggests((context, builder) -> suggestBlacklistedBlocks(builder))
                                        .executes(ShortGrassFabric::removeBlacklist)))
                        .then(ClientCommandManager.literal("clear")
                                .executes(ShortGrassFabric::clearBlacklist))
                        .then(ClientCommandManager.literal("reset")
                                .executes(ShortGrassFabric::resetBlacklist)))
                .then(ClientCommandManager.literal("whitelist")
                        .then(ClientCommandManager.literal("list")
                                .executes(ShortGrassFabric::listWhitelist))
                        .then(ClientCommandManager.literal("add")
                                .then(ClientCommandManager.argument("block", StringArgumentType.greedyString())
                                        .suggests((context, builder) -> suggestKnownBlocks(builder))
                                        .executes(ShortGrassFabric::addWhitelist)))
                        .then(ClientCommandManager.literal("remove")
                                .then(ClientCommandManager.argument("block", StringArgumentType.greedyString())
                                        .suggests((context, builder) -> suggestWhitelistedBlocks(builder))
                                        .executes(ShortGrassFabric::removeWhitelist)))
                        .then(ClientCommandManager.literal("clear")
                                .executes(ShortGrassFabric::clearWhitelist))
                        .then(ClientCommandManager.literal("reset")
                                .executes(ShortGrassFabric::resetWhitelist)))));
    }

    /**
     * Returns the number of listed ids, so an empty list prints "(empty)" and returns 0.
     */
    private static int listBlacklist(CommandContext<FabricClientCommandSource> context) {
        List<String> ids = GrassConfig.plantBlacklistIds();
        context.getSource().sendFeedback(class_2561.method_43470("Grassier Grass plant blacklist: "
                + (ids.isEmpty() ? "(empty)" : String.join(", ", ids))));
        return ids.size();
    }

    /**
     * An unknown id makes parseCommandBlock return null. The raw typed text is then echoed and 0
     * is returned, and the config is not touched.
     */
    private static int addBlacklist(CommandContext<FabricClientCommandSource> context) {
        class_2960 id = parseCommandBlock(context);
        if (id == null) {
            context.getSource().sendFeedback(class_2561.method_43470("Unknown block id: " + StringArgumentType.getString(context, "block")));
            return 0;
        }
        boolean changed = GrassConfig.addPlantBlacklist(id);
        // The config is saved and geometry flushed even when the id was already present and
        // nothing changed.
        saveAndFlushBlacklist();
        context.getSource().sendFeedback(class_2561.method_43470("Grassier Grass plant blacklist: " + id + (changed ? " added" : " was already present")));
        return changed ? 1 : 0;
    }

    /**
     * Mirrors addBlacklist. It returns 1 only when the id was actually in the list.
     */
    private static int removeBlacklist(CommandContext<FabricClientCommandSource> context) {
        class_2960 id = parseCommandBlock(context);
        if (id == null) {
            context.getSource().sendFeedback(class_2561.method_43470("Unknown block id: " + StringArgumentType.getString(context, "block")));
            return 0;
        }
        boolean changed = GrassConfig.removePlantBlacklist(id);
        saveAndFlushBlacklist();
        context.getSource().sendFeedback(class_2561.method_43470("Grassier Grass plant blacklist: " + id + (changed ? " removed" : " was not present")));
        return changed ? 1 : 0;
    }

    /**
     * The feedback is sent every time, but the result is 1 only if GrassConfig reports that the
     * list changed.
     */
    private static int clearBlacklist(CommandContext<FabricClientCommandSource> context) {
        boolean changed = GrassConfig.clearPlantBlacklist();
        saveAndFlushBlacklist();
        context.getSource().sendFeedback(class_2561.method_43470("Grassier Grass plant blacklist cleared"));
        return changed ? 1 : 0;
    }

    /**
     * The feedback lists the ids read after the reset, so it shows the default contents.
     */
    private static int resetBlacklist(CommandContext<FabricClientCommandSource> context) {
        boolean changed = GrassConfig.resetPlantBlacklist();
        saveAndFlushBlacklist();
        context.getSource().sendFeedback(class_2561.method_43470("Grassier Grass plant blacklist reset to defaults: "
                + String.join(", ", GrassConfig.plantBlacklistIds())));
        return changed ? 1 : 0;
    }

    /**
     * Returns the count of whitelisted ids, 0 when empty.
     */
    private static int listWhitelist(CommandContext<FabricClientCommandSource> context) {
        List<String> ids = GrassConfig.plantWhitelistIds();
        context.getSource().sendFeedback(class_2561.method_43470("Grassier Grass plant whitelist: "
                + (ids.isEmpty() ? "(empty)" : String.join(", ", ids))));
        return ids.size();
    }

    /**
     * Same flow as addBlacklist, but it goes through saveAndFlushWhitelist, so even a no-op add
     * triggers the resource reload.
     */
    private static int addWhitelist(CommandContext<FabricClientCommandSource> context) {
        class_2960 id = parseCommandBlock(context);
        if (id == null) {
            context.getSource().sendFeedback(class_2561.method_43470("Unknown block id: " + StringArgumentType.getString(context, "block")));
            return 0;
        }
        boolean changed = GrassConfig.addPlantWhitelist(id);
        saveAndFlushWhitelist();
        context.getSource().sendFeedback(class_2561.method_43470("Grassier Grass plant whitelist: " + id
                + (changed ? " added (reloading resources)" : " was already present")));
        return changed ? 1 : 0;
    }

    /**
     * Same flow as removeBlacklist, with the whitelist flush and reload.
     */
    private static int removeWhitelist(CommandContext<FabricClientCommandSource> context) {
        class_2960 id = parseCommandBlock(context);
        if (id == null) {
            context.getSource().sendFeedback(class_2561.method_43470("Unknown block id: " + StringArgumentType.getString(context, "block")));
            return 0;
        }
        boolean changed = GrassConfig.removePlantWhitelist(id);
        saveAndFlushWhitelist();
        context.getSource().sendFeedback(class_2561.method_43470("Grassier Grass plant whitelist: " + id
                + (changed ? " removed (reloading resources)" : " was not present")));
        return changed ? 1 : 0;
    }

    /**
     * The reload is triggered whether or not the list changed. Only the result reflects the
     * change.
     */
    private static int clearWhitelist(CommandContext<FabricClientCommandSource> context) {
        boolean changed = GrassConfig.clearPlantWhitelist();
        saveAndFlushWhitelist();
        context.getSource().sendFeedback(class_2561.method_43470("Grassier Grass plant whitelist cleared (reloading resources)"));
        return changed ? 1 : 0;
    }

    /**
     * Unlike resetBlacklist, the feedback does not print the resulting list.
     */
    private static int resetWhitelist(CommandContext<FabricClientCommandSource> context) {
        boolean changed = GrassConfig.resetPlantWhitelist();
        saveAndFlushWhitelist();
        context.getSource().sendFeedback(class_2561.method_43470("Grassier Grass plant whitelist reset (reloading resources)"));
        return changed ? 1 : 0;
    }

    /**
     * The block argument is a greedy string, so everything after add or remove, spaces included,
     * is passed to GrassConfig for matching against known blocks.
     */
    private static class_2960 parseCommandBlock(CommandContext<FabricClientCommandSource> context) {
        return GrassConfig.parseKnownBlockIdentifier(StringArgumentType.getString(context, "block"));
    }

    /**
     * Blacklist edits save and drop cached grass geometry but do not rebake models.
     */
    private static void saveAndFlushBlacklist() {
        GrassConfig.save();
        GrassRenderPass.flushAllGeometry();
    }

    // Whitelist changes also reload resources so the models are baked again.
    private static void saveAndFlushWhitelist() {
        GrassConfig.save();
        GrassRenderPass.flushAllGeometry();
        class_310.method_1551().method_1521();
    }

    /**
     * Suggests every known id that starts with the typed text. The typed text is lowercased but
     * ids are compared as they are, so typing "MINECRAFT:SH" still matches "minecraft:short_grass"
     * if that id is known, while an id containing uppercase would never match. An empty input
     * suggests all ids.
     */
    private static CompletableFuture<Suggestions> suggestKnownBlocks(SuggestionsBuilder builder) {
        String remaining = builder.getRemainingLowerCase();
        for (String id : GrassConfig.knownBlockIds()) {
            if (id.startsWith(remaining)) {
                builder.suggest(id);
            }
        }
        return builder.buildFuture();
    }

    /**
     * Offers only ids currently in the blacklist, so remove completes to entries that can actually
     * be removed.
     */
    private static CompletableFuture<Suggestions> suggestBlacklistedBlocks(SuggestionsBuilder builder) {
        String remaining = builder.getRemainingLowerCase();
        for (String id : GrassConfig.plantBlacklistIds()) {
            if (id.startsWith(remaining)) {
                builder.suggest(id);
            }
        }
        return builder.buildFuture();
    }

    /**
     * The same prefix filter over the current whitelist, used by whitelist remove.
     */
    private static CompletableFuture<Suggestions> suggestWhitelistedBlocks(SuggestionsBuilder builder) {
        String remaining = builder.getRemainingLowerCase();
        for (String id : GrassConfig.plantWhitelistIds()) {
            if (id.startsWith(remaining)) {
                builder.suggest(id);
            }
        }
        return builder.buildFuture();
    }
}
