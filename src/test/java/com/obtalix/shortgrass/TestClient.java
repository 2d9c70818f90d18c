package com.obtalix.shortgrass;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import standin.StandInClient;

/** The stand-in client started as the host starts the mod, with its config dir in a temporary folder. */
public final class TestClient {
    public static final Path CONFIG_DIR;
    public static final Path CONFIG_FILE;

    static {
        try {
            CONFIG_DIR = Files.createTempDirectory("grassiergrass");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("fabric.configDir", CONFIG_DIR.toString());
        CONFIG_FILE = CONFIG_DIR.resolve("grassier-grass.json");
    }

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final StandInClient client;

    public TestClient() throws Exception {
        client = new StandInClient(new PrintStream(output, true, StandardCharsets.UTF_8));
    }

    /** Runs one action and returns what it printed. */
    public String run(String line) {
        output.reset();
        client.run(line);
        return output.toString(StandardCharsets.UTF_8);
    }

    public static String configFile() throws IOException {
        return Files.readString(CONFIG_FILE);
    }
}
