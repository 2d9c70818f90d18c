package com.obtalix.shortgrass.client.sodium;

import com.obtalix.shortgrass.client.render.GrassRenderPass;
import com.obtalix.shortgrass.config.GrassConfig;

import me.jellysquid.mods.sodium.client.gui.options.storage.OptionStorage;

/**
 * The storage behind every option of the Sodium page. Sodium calls save() after options change: the
 * config is written and the cached grass is built again.
 */
public final class GrassOptionStorage implements OptionStorage<GrassOptionStorage> {
    @Override
    public GrassOptionStorage getData() {
        // The options need no separate data object, so the storage hands out itself.
        return this;
    }

    @Override
    public void save() {
        GrassConfig.save();
        // Flushing after the write lets the settings that shape built grass take effect on the
        // next build.
        GrassRenderPass.flushAllGeometry();
    }
}
