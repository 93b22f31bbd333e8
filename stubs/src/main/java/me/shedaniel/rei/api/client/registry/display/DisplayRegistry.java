package me.shedaniel.rei.api.client.registry.display;

import dev.architectury.event.EventResult;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.rei.api.common.display.Display;

/**
 * Stand-in for REI's display registry: the visibility predicates, asked in order; the first result
 * that is not pass decides, and all pass means visible.
 */
public class DisplayRegistry {
    private final List<VisibilityPredicate> predicates = new ArrayList<>();

    public void registerVisibilityPredicate(VisibilityPredicate predicate) {
        predicates.add(predicate);
    }

    public boolean isDisplayVisible(Display display) {
        for (VisibilityPredicate predicate : predicates) {
            EventResult result = predicate.handleDisplay(null, display);
            if (result != EventResult.PASS) {
                return false;
            }
        }
        return true;
    }

    /**
     * REI's display visibility predicate; the stand-in has no display categories.
     */
    @FunctionalInterface
    public interface VisibilityPredicate {
        EventResult handleDisplay(Object category, Display display);
    }
}
