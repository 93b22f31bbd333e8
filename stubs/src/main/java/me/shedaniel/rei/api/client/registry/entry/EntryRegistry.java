package me.shedaniel.rei.api.client.registry.entry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import me.shedaniel.rei.api.common.entry.EntryStack;

/**
 * Stand-in for REI's entry registry: the item entries shown.
 */
public class EntryRegistry {
    public final List<EntryStack<?>> entries;

    /**
     * Unlike REI's interface, built here from a copied list.
     */
    public EntryRegistry(List<EntryStack<?>> entries) {
        this.entries = new ArrayList<>(entries);
    }

    public void removeEntryIf(Predicate<EntryStack<?>> predicate) {
        entries.removeIf(predicate);
    }
}
