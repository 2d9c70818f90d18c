package com.obtalix.shortgrass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.obtalix.shortgrass.config.GrassConfig;
import com.obtalix.shortgrass.fabric.FabricConfig;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class ConfigFileTest {
    @Test
    void nullKeysKeepValuesRadiusIsClampedAndOldKeysMigrate() throws Exception {
        float sparsity = GrassConfig.grassSparsity();
        Files.writeString(TestClient.CONFIG_FILE, "{\"grassSparsity\": null, \"windSpeed\": null, \"renderRadius\": 999,"
                + " \"irisBladeGradientTop\": 1.5, \"plantBlacklist\": [\"minecraft:poppy\", \"minecraft:nope\"]}");
        FabricConfig.load();
        assertEquals(sparsity, GrassConfig.grassSparsity());
        assertEquals(160, GrassConfig.renderRadius);
        assertEquals(1.5f, GrassConfig.bladeGradientTop);
        assertEquals("[minecraft:poppy]", GrassConfig.plantBlacklistIds().toString());
        String written = TestClient.configFile();
        assertTrue(written.contains("\"bladeGradientTop\": 1.5"));
        assertFalse(written.contains("iris"));
    }

    @Test
    void brokenFileIsReplacedByTheValuesInForce() throws Exception {
        GrassConfig.bladesPerBlock = 7;
        Files.writeString(TestClient.CONFIG_FILE, "{\"bladesPerBlock\": 3,");
        FabricConfig.load();
        assertEquals(7, GrassConfig.bladesPerBlock);
        assertEquals(7, JsonParser.parseString(TestClient.configFile()).getAsJsonObject().get("bladesPerBlock").getAsInt());
    }
}
