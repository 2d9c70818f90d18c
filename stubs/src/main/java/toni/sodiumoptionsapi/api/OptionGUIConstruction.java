// Stand-in for the sodium-options-api event fired while Sodium builds its option pages.
package toni.sodiumoptionsapi.api;

import java.util.List;

import me.jellysquid.mods.sodium.client.gui.options.OptionPage;
import net.fabricmc.fabric.api.event.Event;

@FunctionalInterface
public interface OptionGUIConstruction {
    Event<OptionGUIConstruction> EVENT = new Event<>();

    void onGroupConstruction(List<OptionPage> pages);
}
