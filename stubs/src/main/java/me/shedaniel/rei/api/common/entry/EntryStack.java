package me.shedaniel.rei.api.common.entry;

import net.minecraft.class_2960;

/**
 * Stand-in for a REI item entry; air is the empty stack, as in the game.
 */
public class EntryStack<T> {
    private final class_2960 id;

    public EntryStack(class_2960 id) {
        this.id = id;
    }

    public boolean isEmpty() {
        return id.equals(class_2960.method_60654("air"));
    }

    public class_2960 getIdentifier() {
        return id;
    }
}
