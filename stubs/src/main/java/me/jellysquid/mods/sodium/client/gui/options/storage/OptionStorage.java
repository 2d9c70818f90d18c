// Stand-in for Sodium's OptionStorage: the data the options bind to, saved after a change.
package me.jellysquid.mods.sodium.client.gui.options.storage;

public interface OptionStorage<T> {
    T getData();

    void save();
}
