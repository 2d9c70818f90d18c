package com.obtalix.shortgrass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtalix.shortgrass.config.GrassConfig;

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
        assertTrue(client.run("/grassiergrass wind direction 44.6").endsWith("result: 45\n"));
        assertTrue(client.run("/grassiergrass wind 501").startsWith("error: Integer must not be more than 500"));
        assertEquals("Grassier Grass wind speed: 120\nresult: 120\n", client.run("/grassiergrass wind 120"));
        assertEquals("Grassier Grass dynamic wind: off\nresult: 0\n", client.run("/grassiergrass wind dynamic false"));
        boolean was = GrassConfig.dynamicWind;
        client.run("/grassiergrass wind dynamic");
        assertEquals(!was, GrassConfig.dynamicWind);
        assertTrue(TestClient.configFile().contains("\"windSpeed\": 120"));
        assertTrue(TestClient.configFile().contains("\"windDirectionDegrees\": 44.6"));
    }

    @Test
    void plantListCommands() throws Exception {
        assertTrue(client.run("/grassiergrass blacklist add minecraft:poppy").endsWith("added\nresult: 1\n"));
        assertTrue(client.run("/grassiergrass blacklist add poppy").endsWith("was already present\nresult: 0\n"));
        assertEquals("Unknown block id: minecraft:nope\nresult: 0\n", client.run("/grassiergrass blacklist add minecraft:nope"));
        assertEquals("suggestions: [minecraft:poppy]\n", client.run("suggest /grassiergrass blacklist add minecraft:po"));
        assertEquals("suggestions: [minecraft:poppy, minecraft:sweet_berry_bush]\n", client.run("suggest /grassiergrass blacklist remove "));
        assertTrue(TestClient.configFile().contains("\"minecraft:poppy\""));
        assertTrue(client.run("/grassiergrass blacklist clear").endsWith("result: 1\n"));
        assertTrue(client.run("/grassiergrass blacklist list").endsWith("(empty)\nresult: 0\n"));
        assertEquals("Grassier Grass plant blacklist reset to defaults: minecraft:sweet_berry_bush\nresult: 1\n",
                client.run("/grassiergrass blacklist reset"));
        assertTrue(client.run("/grassiergrass whitelist remove minecraft:dandelion").endsWith("was not present\nresult: 0\n"));
        assertTrue(client.run("/grassiergrass whitelist add minecraft:dandelion").endsWith("result: 1\n"));
        assertEquals("suggestions: [minecraft:dandelion]\n", client.run("suggest /grassiergrass whitelist remove "));
        assertFalse(TestClient.configFile().contains("minecraft:nope"));
    }
}
