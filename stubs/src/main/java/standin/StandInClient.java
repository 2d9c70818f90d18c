// The stand-in client: plays the game's part for the mod. It reads fabric.mod.json, creates and starts
// the entrypoints named there, fires the Fabric events the mod registered for, and runs typed actions,
// one a line, printing what comes back. The README lists the actions.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.obtalix.shortgrass.config.GrassConfig;
import com.obtalix.shortgrass.fabric.GrassierGrassConfigScreen;
import com.terraformersmc.modmenu.api.ModMenuApi;

import me.jellysquid.mods.sodium.client.gui.options.OptionGroup;
import me.jellysquid.mods.sodium.client.gui.options.OptionImpl;
import me.jellysquid.mods.sodium.client.gui.options.OptionPage;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier;
import net.fabricmc.fabric.api.client.rendering.v1.CoreShaderRegistrationCallback;
import net.fabricmc.fabric.api.event.Event;
import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.class_1087;
import net.minecraft.class_1297;
import net.minecraft.class_1091;
import net.minecraft.class_2261;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_5819;
import net.minecraft.class_777;
import net.minecraft.class_7923;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_357;
import net.minecraft.class_4184;
import net.minecraft.class_4185;
import net.minecraft.class_4587;
import net.minecraft.class_4604;
import net.minecraft.class_5944;
import net.minecraft.class_638;
import net.minecraft.class_757;
import net.minecraft.class_437;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11C;

import toni.sodiumoptionsapi.api.OptionGUIConstruction;

public final class StandInClient {
    private final PrintStream out;
    private final JsonObject modJson;
    private final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    private final FabricClientCommandSource source;
    private final class_310 mc = class_310.method_1551();

    private final GlHost gl = new GlHost();
    private final class_4184 camera = new class_4184();
    private final class_1297 player = new class_1297();
    private final Map<class_1091, class_1087> models = new LinkedHashMap<>();

    public StandInClient(PrintStream out) throws Exception {
        this.out = out;
        mc.reloaders.add(() -> CoreShaderRegistrationCallback.EVENT.listeners().forEach(callback -> {
            try {
                callback.registerShaders((id, format, loaded) -> loaded.accept(new class_5944(id, format)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }));
        mc.reloaders.add(this::bakeModels);
        mc.reloaders.add(() -> {
            try {
                class_757.cutoutProgram = new class_5944(new class_2960("minecraft", "rendertype_cutout"), class_290.field_1590);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        this.source = message -> out.println(message.getString());
        try (var in = StandInClient.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            modJson = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (Object entrypoint : entrypoints("client")) {
            ((ClientModInitializer) entrypoint).onInitializeClient();
        }
        // Command callbacks get null as the registry access, where Fabric passes a real
        // CommandRegistryAccess, so a callback that read it would fail here.
        ClientCommandRegistrationCallback.EVENT.listeners().forEach(callback -> callback.register(dispatcher, null));
        mc.method_1521();
    }

    public static void main(String[] args) throws Exception {
        StandInClient client = new StandInClient(System.out);
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null && !line.trim().equals("quit"); ) {
            client.run(line.stripLeading());
        }
    }

    /** The model load of a resource reload (plants' models two blocks high for the tall ones). */
    private void bakeModels() {
        // A new after-bake event is built at each reload, so plugins register their modifiers
        // again every time, and it is the only hook their loader context offers, unlike Fabric's
        // context, which offers more events.
        Event<ModelModifier.AfterBake> afterBake = new Event<>();
        ModelLoadingPlugin.PLUGINS.forEach(plugin -> plugin.onInitializeModelLoader(() -> afterBake));
        models.clear();
        for (class_2960 id : class_7923.field_41175.method_10235()) {
            class_2248 block = class_7923.field_41175.method_10223(id);
            // The two blocks picked here get one model whose quads reach two blocks high, where
            // the game splits tall plants into upper and lower halves, each with its own model.
            float top = block == class_2246.field_10214 || block == class_2246.field_10313 ? 2 : 1;
            List<class_777> quads = new ArrayList<>();
            // Only class_2261 blocks get quads, two crossed diagonals inset by 0.15 on each side;
            // every other block gets an empty model rather than the game's own model.
            for (int diagonal = 0; block instanceof class_2261 && diagonal < 2; diagonal++) {
                int[] data = new int[32];
                float[][] corners = {{0, 0, 1}, {1, 0, 1}, {1, top, 0}, {0, top, 0}};
                for (int v = 0; v < 4; v++) {
                    float along = 0.15f + 0.7f * corners[v][0];
                    data[v * 8] = Float.floatToIntBits(along);
                    data[v * 8 + 1] = Float.floatToIntBits(corners[v][1]);
                    data[v * 8 + 2] = Float.floatToIntBits(diagonal == 0 ? along : 1 - along);
                    data[v * 8 + 3] = -1;
                    data[v * 8 + 4] = Float.floatToIntBits(corners[v][0]);
                    data[v * 8 + 5] = Float.floatToIntBits(corners[v][2]);
                }
                quads.add(new class_777(data));
            }
            for (String variant : new String[] {"", "inventory"}) {
                class_1091 modelId = new class_1091(id, variant);
                // The quads come back only for the null face, and state and random are ignored.
                class_1087 model = (state, face, random) -> face == null ? quads : List.of();
                for (ModelModifier.AfterBake hook : afterBake.listeners()) {
                    // The modifier context supplies only the model id, while Fabric's context also
                    // carries the source model and the baker.
                    model = hook.modifyModelAfterBake(model, () -> modelId);
                }
                models.put(modelId, model);
            }
        }
    }

    /** One frame: the sky, then the AFTER_ENTITIES callbacks; saved as PNG. */
    private void render(String file) throws IOException {
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70), GlHost.WIDTH / (float) GlHost.HEIGHT, 0.05f, 512f);
        Matrix4f view = new Matrix4f().rotateX((float) Math.toRadians(camera.pitch)).rotateY((float) Math.toRadians(camera.yaw + 180));
        gl.beginFrame();
        // Unlike the game, nothing of the terrain or entities is drawn before the AFTER_ENTITIES
        // callbacks, and the tick delta is always 0.
        WorldRenderContext context = new WorldRenderContext(camera, 0.0f, projection, new class_4587(view),
                new class_4604(new Matrix4f(projection).mul(view), camera.pos));
        WorldRenderEvents.AFTER_ENTITIES.listeners().forEach(listener -> listener.afterEntities(context));
        int error = GL11C.glGetError();
        gl.save(file);
        // Zeroing the velocity after each render means a move made with the player action shows in
        // exactly one frame.
        player.velocity = new class_243(0, 0, 0);
        out.println("rendered " + file + (error == 0 ? "" : ", GL error 0x" + Integer.toHexString(error))
                + "; live wind " + GrassConfig.windSpeed + " at " + GrassConfig.windDirectionDegrees + " degrees; particles " + mc.field_1687.particles);
    }

    /** A world file: one line a row (z), one character a column (x); the README gives the letters. */
    private void loadWorld(List<String> rows) {
        class_638 world = new class_638();
        String plants = "gftlpyb";
        class_2248[] standing = {class_2246.field_10479, class_2246.field_10112, class_2246.field_10214,
                class_2246.field_10313, class_2246.field_10449, class_2246.field_10182, class_2246.field_16999};
        for (int z = 0; z < rows.size(); z++) {
            for (int x = 0; x < rows.get(z).length(); x++) {
                char c = rows.get(z).charAt(x);
                class_2248 ground = c == 'D' ? class_2246.field_10566 : c == 'G' || c == 'S' || plants.indexOf(c) >= 0 ? class_2246.field_10219 : null;
                if (ground != null) {
                    world.blocks.put(new class_2338(x, 64, z), ground.method_9564());
                }
                if (c == 'S') {
                    world.blocks.put(new class_2338(x, 65, z), class_2246.field_10477.method_9564());
                } else if (plants.indexOf(c) >= 0) {
                    world.blocks.put(new class_2338(x, 65, z), standing[plants.indexOf(c)].method_9564());
                }
            }
        }
        mc.field_1687 = world;
        out.println("world: " + world.blocks.size() + " blocks");
    }

    private void printScreen() {
        if (mc.field_1755 instanceof GrassierGrassConfigScreen) {
            mc.field_1755.method_25394(new class_332(), 0, 0, 0);
        } else {
            out.println("screen: " + (mc.field_1755 == null ? "none" : "parent"));
            return;
        }
        int index = 0;
        for (class_339 widget : mc.field_1755.method_25396()) {
            out.printf("%d: %s at %d,%d %dx%d%s%n", index++, widget.method_25369().getString(), widget.method_46426(),
                    widget.method_46427(), widget.method_25368(), widget.method_25364(), widget.field_22763 ? "" : " (inactive)");
        }
    }

    /** Builds the Sodium pages as Sodium does and prints them, or applies one option ("sodium set name value"). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void sodium(String[] words) {
        List<OptionPage> pages = new ArrayList<>();
        OptionGUIConstruction.EVENT.listeners().forEach(listener -> listener.onGroupConstruction(pages));
        boolean list = words.length < 2;
        for (OptionPage page : pages) {
            out.print(list ? "page: " + page.getName().getString() + "\n" : "");
            for (OptionGroup group : page.getGroups()) {
                out.print(list ? "  group\n" : "");
                for (OptionImpl option : group.getOptions()) {
                    String name = option.getName().getString();
                    if (!list && name.replace(" ", "").equalsIgnoreCase(words[2])) {
                        option.apply(option.getControl().parse(words[3]));
                    }
                    if (list || name.replace(" ", "").equalsIgnoreCase(words[2])) {
                        out.println((list ? "    " : "") + name + ": " + option.getControl().format(option.getValue()).getString());
                    }
                }
            }
        }
    }

    /** Creates the entrypoints of a kind that fabric.mod.json names. */
    private List<Object> entrypoints(String kind) throws Exception {
        List<Object> result = new ArrayList<>();
        if (modJson.getAsJsonObject("entrypoints").has(kind)) {
            for (var name : modJson.getAsJsonObject("entrypoints").getAsJsonArray(kind)) {
                result.add(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance());
            }
        }
        return result;
    }

    /** Runs one action. */
    public void run(String line) {
        String[] words = line.split(" +");
        try {
            if (line.startsWith("/")) {
                out.println("result: " + dispatcher.execute(line.substring(1), source));
            } else if (words[0].equals("suggest")) {
                String partial = line.substring("suggest".length()).stripLeading();
                out.println("suggestions: " + dispatcher.getCompletionSuggestions(partial.startsWith("/") ? partial.substring(1) : partial, source));
            } else if (words[0].equals("screen")) {
                class_437 parent = new class_437(class_2561.method_43470("Mod list")) {};
                mc.method_1507(((ModMenuApi) entrypoints("modmenu").get(0)).getModConfigScreenFactory().create(parent));
                printScreen();
            } else if (words[0].equals("click") || words[0].equals("slide")) {
                class_339 widget = mc.field_1755.method_25396().get(Integer.parseInt(words[1]));
                if (widget instanceof class_4185 button && button.field_22763) {
                    button.method_25306();
                } else if (widget instanceof class_357 slider) {
                    slider.method_25347(Double.parseDouble(words[2]));
                    slider.method_25357(widget.method_46426(), widget.method_46427());
                }
                printScreen();
            } else if (words[0].equals("esc")) {
                mc.field_1755.method_25419();
                printScreen();
            } else if (words[0].equals("world")) {
                loadWorld(Files.readAllLines(Path.of(words[1])));
            } else if (words[0].equals("camera")) {
                camera.pos = new class_243(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                camera.yaw = Float.parseFloat(words[4]);
                camera.pitch = Float.parseFloat(words[5]);
            } else if (words[0].equals("player")) {
                class_243 from = player.pos;
                player.pos = new class_243(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                if (!mc.field_1687.entities.contains(player)) {
                    mc.field_1687.entities.add(player);
                    from = player.pos;
                }
                // Velocity is the jump between the last two player positions rather than physics,
                // so a move from 0,64,0 to 2,64,0 gives 2,0,0; on the first placement, from is
                // reset to the new position, so the velocity is 0,0,0.
                player.velocity = new class_243(player.pos.field_1352 - from.field_1352, player.pos.field_1351 - from.field_1351,
                        player.pos.field_1350 - from.field_1350);
            } else if (words[0].equals("iris")) {
                // "shadow" turns on both flags, "off" turns off both, and any other word means a
                // shader pack in use outside the shadow pass.
                IrisApi.getInstance().shaderPackInUse = !words[1].equals("off");
                IrisApi.getInstance().renderingShadowPass = words[1].equals("shadow");
            } else if (words[0].equals("tick")) {
                // Only the world's clock moves; no blocks, entities or particles are ticked.
                mc.field_1687.time += Integer.parseInt(words[1]);
            } else if (words[0].equals("reload")) {
                mc.method_1521();
                out.println("resources reloaded");
            } else if (words[0].equals("render")) {
                render(words.length > 1 ? words[1] : "frame.png");
            } else if (words[0].equals("models")) {
                for (Map.Entry<class_1091, class_1087> model : models.entrySet()) {
                    class_2960 blockId = new class_2960(model.getKey().method_12836(), model.getKey().method_12832());
                    if (class_7923.field_41175.method_10223(blockId) instanceof class_2261) {
                        boolean hidden = model.getValue().method_4707(class_2246.field_10124.method_9564(), null, class_5819.method_43047()).isEmpty();
                        out.println(model.getKey() + (hidden ? ": hidden" : ": shown"));
                    }
                }
            } else if (words[0].equals("sodium")) {
                sodium(words);
            } else if (!line.isEmpty()) {
                out.println("unknown action: " + words[0]);
            }
        } catch (Exception e) {
            out.println("error: " + (e instanceof CommandSyntaxException ? e.getMessage() : e));
        }
    }
}
