package me.shedaniel.rei.api.client.plugins;

import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;
import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;

/**
 * Stand-in for REI's client plugin.
 */
public interface REIClientPlugin {
    default void registerDisplays(DisplayRegistry registry) {
    }

    default void registerEntries(EntryRegistry registry) {
    }
}
