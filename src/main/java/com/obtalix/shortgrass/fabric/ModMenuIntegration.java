/*
 * Hands Mod Menu the GrassierGrassConfigScreen constructor as the factory that builds the config
 * screen.
 */
package com.obtalix.shortgrass.fabric;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

/** Mod Menu's way to the config screen. */
public final class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return GrassierGrassConfigScreen::new;
    }
}
