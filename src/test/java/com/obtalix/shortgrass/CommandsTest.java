/*
 * Drives the /grassiergrass commands and the config loader through one TestClient, checking the
 * printed output and the config file. Commands change the shared static GrassConfig, so each test
 * sees what earlier ones left behind. plantListCommands ends with the blacklist reset to its
 * default.
 */
package com.obtalix.shortgrass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.obtalix.shortgrass.config.GrassConfig;
import com.obtalix.shortgrass.fabric.FabricConfig;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CommandsTest {
    private static TestClient client;

    @BeforeAll
    static void start() throws Exception {
        client = new TestClient();
    }

    @Test
    void startWritesTheValuesInForce() throws Exception {
        assertTrue(TestClient.configFile().contains("\"bladesPerBlock\": " + GrassConfig.bladesPerBlock));
    }

    @Test
    void windCommands() throws Exception {
        // The reply shows 45 while the file keeps 44.6, as checked at the end of this test.
        assertTrue(client.run("/grassiergrass wind direction 44.6").endsWith("result: 45\n"));
        // 501 is rejected by the argument's range before any setting changes.
        assertTrue(client.run("/grassiergrass wind 501").startsWith("error: Integer must not be more than 500"));
        assertEquals("Grassier Grass wind speed: 120\nresult: 120\n", client.run("/grassiergrass wind 120"));
        assertEquals("Grassier Grass dynamic wind: off\nresult: 0\n", client.run("/grassiergrass wind dynamic false"));
        boolean was = GrassConfig.dynamicWind;
        // With no argument the command toggles the current value.
        client.run("/grassiergrass wind dynamic");
        assertEquals(!was, GrassConfig.dynamicWind);
        assertTrue(TestClient.configFile().contains("\"windSpeed\": 120"));
        assertTrue(TestClient.configFile().contains("\"windDirectionDegrees\": 44.6"));
    }

    @Test
    void plantListCommands() throws Exception {
        assertTrue(client.run("/grassiergrass blacklist add minecraft:poppy").endsWith("added\nresult: 1\n"));
        // The id without a namespace matches the entry just added, so nothing is added and the
        // result is 0.
        assertTrue(client.run("/grassiergrass blacklist add poppy").endsWith("was already present\nresult: 0\n"));
        // Ids the block registry lacks are refused outright.
        assertEquals("Unknown block id: minecraft:nope\nresult: 0\n", client.run("/grassiergrass blacklist add minecraft:nope"));
        assertEquals("suggestions: [minecraft:poppy]\n", client.run("suggest /grassiergrass blacklist add minecraft:po"));
        // Remove suggestions list only the current entries.
        assertEquals("suggestions: [minecraft:poppy, minecraft:sweet_berry_bush]\n", client.run("suggest /grassiergrass blacklist remove "));
        assertTrue(TestClient.configFile().contains("\"minecraft:poppy\""));
        // Clear reports 1 because the list changed.
        assertTrue(client.run("/grassiergrass blacklist clear").endsWith("result: 1\n"));
        assertTrue(client.run("/grassiergrass blacklist list").endsWith("(empty)\nresult: 0\n"));
        assertEquals("Grassier Grass plant blacklist reset to defaults: minecraft:sweet_berry_bush\nresult: 1\n",
                client.run("/grassiergrass blacklist reset"));
        assertTrue(client.run("/grassiergrass whitelist remove minecraft:dandelion").endsWith("was not present\nresult: 0\n"));
        assertTrue(client.run("/grassiergrass whitelist add minecraft:dandelion").endsWith("result: 1\n"));
        assertEquals("suggestions: [minecraft:dandelion]\n", client.run("suggest /grassiergrass whitelist remove "));
        assertFalse(TestClient.configFile().contains("minecraft:nope"));
    }

    @Test
    void nullKeysKeepValuesRadiusIsClampedAndOldKeysMigrate() throws Exception {
        float sparsity = GrassConfig.grassSparsity();
        // Null keys leave the values in force, 999 is clamped to the 160 limit, the old iris key
        // feeds bladeGradientTop, and the unknown plant id is dropped.
        Files.writeString(TestClient.CONFIG_FILE, "{\"grassSparsity\": null, \"windSpeed\": null, \"renderRadius\": 999,"
                + " \"irisBladeGradientTop\": 1.5, \"plantBlacklist\": [\"minecraft:poppy\", \"minecraft:nope\"]}");
        FabricConfig.load();
        assertEquals(sparsity, GrassConfig.grassSparsity());
        assertEquals(160, GrassConfig.renderRadius);
        assertEquals(1.5f, GrassConfig.bladeGradientTop);
        assertEquals("[minecraft:poppy]", GrassConfig.plantBlacklistIds().toString());
        // Loading writes the file back with the new key names only.
        String written = TestClient.configFile();
        assertTrue(written.contains("\"bladeGradientTop\": 1.5"));
        assertFalse(written.contains("iris"));
    }

    @Test
    void brokenFileIsReplacedByTheValuesInForce() throws Exception {
        GrassConfig.bladesPerBlock = 7;
        // The JSON is cut off, so loading fails; the value in force, 7, stays and is written over
        // the broken file.
        Files.writeString(TestClient.CONFIG_FILE, "{\"bladesPerBlock\": 3,");
        FabricConfig.load();
        assertEquals(7, GrassConfig.bladesPerBlock);
        assertEquals(7, JsonParser.parseString(TestClient.configFile()).getAsJsonObject().get("bladesPerBlock").getAsInt());
    }
}
