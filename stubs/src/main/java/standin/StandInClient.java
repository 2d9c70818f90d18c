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

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;

public final class StandInClient {
    private final PrintStream out;
    private final JsonObject modJson;
    private final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    private final FabricClientCommandSource source;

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

    /** Creates the entrypoints of a kind that fabric.mod.json names. */
    private java.util.List<Object> entrypoints(String kind) throws Exception {
        java.util.List<Object> result = new java.util.ArrayList<>();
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
