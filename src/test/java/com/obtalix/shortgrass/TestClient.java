package com.obtalix.shortgrass;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import standin.StandInClient;

/** The stand-in client started as the host starts the mod, with its config dir in a temporary folder. */
public final class TestClient {
    public static final Path CONFIG_DIR;
    public static final Path CONFIG_FILE;

    static {
        // The temporary folder is fixed once per test run. fabric.configDir is set here, before
        // any client starts, so the mod reads and writes config there.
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
        // Autoflush makes the printed text available as soon as run returns.
        client = new StandInClient(new PrintStream(output, true, StandardCharsets.UTF_8));
    }

    /** Runs one action and returns what it printed. */
    public String run(String line) {
        // The buffer is cleared so each call returns only its own output.
        output.reset();
        client.run(line);
        return output.toString(StandardCharsets.UTF_8);
    }

    public static String configFile() throws IOException {
        return Files.readString(CONFIG_FILE);
    }

    /** Loads a world layout given as text. */
    public void world(String layout) throws IOException {
        Files.writeString(CONFIG_DIR.resolve("world.txt"), layout);
        run("world " + CONFIG_DIR.resolve("world.txt"));
    }

    /** Renders a frame, which must raise no GL error. */
    public BufferedImage render() throws IOException {
        String out = run("render " + CONFIG_DIR.resolve("frame.png"));
        // A failed or erroring frame throws with the printed output as the message.
        if (!out.startsWith("rendered") || out.contains("GL error")) {
            throw new AssertionError(out);
        }
        return ImageIO.read(CONFIG_DIR.resolve("frame.png").toFile());
    }

    /** The share of pixels from (x0, y0) to (x1, y1) that differ. */
    public static double changed(BufferedImage a, BufferedImage b, int x0, int y0, int x1, int y1) {
        int count = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                count += a.getRGB(x, y) != b.getRGB(x, y) ? 1 : 0;
            }
        }
        // The region excludes x1 and y1. An empty region divides zero by zero and gives NaN.
        return count / (double) ((x1 - x0) * (y1 - y0));
    }
}
