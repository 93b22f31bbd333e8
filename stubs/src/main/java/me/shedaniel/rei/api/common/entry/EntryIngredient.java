package me.shedaniel.rei.api.common.entry;

import java.util.ArrayList;

/**
 * Stand-in for a REI ingredient: the stacks that fit one slot.
 */
public class EntryIngredient extends ArrayList<EntryStack<?>> {
}
