package me.shedaniel.rei.api.common.display;

import java.util.List;
import java.util.Optional;

import me.shedaniel.rei.api.common.entry.EntryIngredient;
import net.minecraft.class_2960;

/**
 * Stand-in for a REI display: a recipe's id, inputs and outputs.
 */
public class Display {
    private final class_2960 location;
    private final List<EntryIngredient> inputs;
    private final List<EntryIngredient> outputs;

    /**
     * Unlike REI's Display interface, this class has no category identifier.
     */
    public Display(class_2960 location, List<EntryIngredient> inputs, List<EntryIngredient> outputs) {
        this.location = location;
        this.inputs = inputs;
        this.outputs = outputs;
    }

    public Optional<class_2960> getDisplayLocation() {
        return Optional.ofNullable(location);
    }

    public List<EntryIngredient> getInputEntries() {
        return inputs;
    }

    public List<EntryIngredient> getOutputEntries() {
        return outputs;
    }
}
