// The stand-in client: plays the game's part for the mod. It reads fabric.mod.json, creates and starts
// the entrypoints named there, fires the Fabric events the mod registered for, and runs typed actions,
// one a line, printing what comes back. The README lists the actions.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.obtalix.shortgrass.fabric.GrassierGrassConfigScreen;
import com.terraformersmc.modmenu.api.ModMenuApi;

import me.jellysquid.mods.sodium.client.gui.options.OptionGroup;
import me.jellysquid.mods.sodium.client.gui.options.OptionImpl;
import me.jellysquid.mods.sodium.client.gui.options.OptionPage;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import toni.sodiumoptionsapi.api.OptionGUIConstruction;

public final class StandInClient {
    private final PrintStream out;
    private final JsonObject modJson;
    private final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    private final FabricClientCommandSource source;
    private final class_310 mc = class_310.method_1551();

    public StandInClient(PrintStream out) throws Exception {
        this.out = out;
        this.source = message -> out.println(message.getString());
        try (var in = StandInClient.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            modJson = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (Object entrypoint : entrypoints("client")) {
            ((ClientModInitializer) entrypoint).onInitializeClient();
        }
        ClientCommandRegistrationCallback.EVENT.listeners().forEach(callback -> callback.register(dispatcher, null));
    }

    public static void main(String[] args) throws Exception {
        StandInClient client = new StandInClient(System.out);
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null && !line.trim().equals("quit"); ) {
            client.run(line.stripLeading());
        }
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
        for (OptionPage page : pages) {
            if (words.length < 2) {
                out.println("page: " + page.getName().getString());
            }
            for (OptionGroup group : page.getGroups()) {
                if (words.length < 2) {
                    out.println("  group");
                }
                for (OptionImpl option : group.getOptions()) {
                    String name = option.getName().getString();
                    if (words.length < 2) {
                        out.println("    " + name + ": " + option.getControl().format(option.getValue()).getString());
                    } else if (name.replace(" ", "").equalsIgnoreCase(words[2])) {
                        option.apply(option.getControl().parse(words[3]));
                        out.println(name + ": " + option.getControl().format(option.getValue()).getString());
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
            } else if (words[0].equals("sodium")) {
                sodium(words);
            } else if (!line.isEmpty()) {
                out.println("unknown action: " + words[0]);
            }
        } catch (CommandSyntaxException e) {
            out.println("error: " + e.getMessage());
        } catch (Exception e) {
            out.println("error: " + e);
        }
    }
}
