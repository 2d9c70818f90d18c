/*
 * Drives the config screen and the Sodium page through TestClient and checks the printed widget
 * list, the settings and the saved file. Screen lines read index, label, then position and size.
 * Before reading the file after a change, the file is deleted, so its presence proves the action
 * itself saved.
 */
package com.obtalix.shortgrass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtalix.shortgrass.config.GrassConfig;

import java.nio.file.Files;

import net.minecraft.class_310;
import net.minecraft.class_357;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SettingsUiTest {
    private static TestClient client;

    @BeforeAll
    static void start() throws Exception {
        client = new TestClient();
    }

    @Test
    void configScreen() throws Exception {
        GrassConfig.setGrassSparsity(0.2f);
        GrassConfig.denseFlowers = false;
        String blades = client.run("screen");
        // The blades tab button is inactive while its own tab is shown.
        assertTrue(blades.contains("0: Grass blades at 243,36 120x20 (inactive)\n"));
        assertTrue(blades.contains("4: Grass sparsity: 0.20 at 431,68 260x20\n"));
        assertTrue(blades.contains("12: Done at 297,448 260x20\n"));
        // Clicking widget 1 switches to the tab that holds Dense flowers.
        String effects = client.run("click 1");
        assertTrue(effects.contains("3: Dense flowers: Off at 163,68"));
        Files.delete(TestClient.CONFIG_FILE);
        assertTrue(client.run("click 3").contains("3: Dense flowers: On at 163,68"));
        assertTrue(GrassConfig.denseFlowers);
        assertTrue(TestClient.configFile().contains("\"denseFlowers\": true"));
        client.run("click 0");
        Files.delete(TestClient.CONFIG_FILE);
        assertTrue(client.run("slide 5 0.52").contains("5: Blade height: 0.70 at"));
        assertEquals(0.70f, GrassConfig.bladeHeight, 1e-6);
        assertTrue(TestClient.configFile().contains("\"bladeHeight\": 0.7"));
        Files.delete(TestClient.CONFIG_FILE);
        ((class_357) class_310.method_1551().field_1755.method_25396().get(6)).method_25347(1);
        client.run("click 1");
        assertTrue(TestClient.configFile().contains("\"heightVariation\": 5.0"));
        // Escape returns to the parent screen.
        assertEquals("screen: parent\n", client.run("esc"));
    }

    @Test
    void sliderPositionsSnapClampAndPin() {
        // Out-of-range values set straight on the fields show clamped on the screen as 160 and
        // 0.00x.
        GrassConfig.renderRadius = 999;
        GrassConfig.heightVariation = -1.0f;
        String blades = client.run("screen");
        assertTrue(blades.contains("Render radius: 160 blocks"));
        assertTrue(blades.contains("Height variation: 0.00x"));
        assertTrue(client.run("slide 3 1.0").contains("Blades per block: 64 at"));
        assertTrue(client.run("slide 3 0.0122").contains("Blades per block: 2 at"));
        // Slider positions snap to the setting's step, so 0.33 shows as 0.35.
        assertTrue(client.run("slide 4 0.33").contains("Grass sparsity: 0.35 at"));
        client.run("esc");
    }

    @Test
    void sodiumPage() throws Exception {
        String page = client.run("sodium");
        assertTrue(page.startsWith("page: Grassier Grass\n  group\n    Blades per block: "));
        // Splitting on the group marker gives one more piece than there are groups, so this
        // asserts three groups.
        assertEquals(3, page.split("  group\n").length - 1);
        assertTrue(page.contains("    Shader pack shadows: On\n"));
        // The Sodium option takes hundredths, so 150 becomes 1.5.
        assertEquals("Blade gradient top: 1.50x\n", client.run("sodium set bladeGradientTop 150"));
        assertEquals(1.5f, GrassConfig.bladeGradientTop);
        assertTrue(TestClient.configFile().contains("\"bladeGradientTop\": 1.5"));
        assertEquals("Grass style: Segmented\n", client.run("sodium set grassStyle segmented"));
        assertEquals(GrassConfig.GrassStyle.SEGMENTED, GrassConfig.grassStyle);
    }
}
