/*
 * Hides recipe displays and item entries in REI using a list of recipe ids bundled as a classpath
 * resource. The list is read once during class initialization, and a second set of likely output
 * item ids is guessed from it. registerDisplays installs a visibility predicate that asks
 * hideReason whether a display's location, outputs or barrier placeholders match. registerEntries
 * removes stacks that are barriers or match a listed recipe or guessed output. Two counters cap
 * how much is printed to the console.
 */
package com.ixbenia.reihider;

import dev.architectury.event.EventResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;
import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;
import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import me.shedaniel.rei.api.common.entry.EntryStack;

import net.minecraft.class_2960;

public final class IxbeNiaReiClientPlugin implements REIClientPlugin {
    private static final String LIST_PATH = "/ixbenia_rei_recipe_hider/hidden_recipes.txt";
    private static final String BARRIER_ID = "minecraft:barrier";
    /**
     * Static fields initialize top to bottom, so this must stay above HIDDEN_OUTPUTS, which reads
     * it. A missing or unreadable list throws here, and the class then fails to initialize.
     */
    private static final Set<class_2960> HIDDEN_RECIPES = loadHiddenRecipes();
    private static final Set<class_2960> HIDDEN_OUTPUTS = deriveHiddenOutputs(HIDDEN_RECIPES);
    /**
     * Each logging call increments its counter even past the cap, so later calls return at once
     * without printing.
     */
    private static final AtomicInteger HIDE_LOGS = new AtomicInteger();
    private static final AtomicInteger ENTRY_HIDE_LOGS = new AtomicInteger();

    @Override
    public void registerDisplays(DisplayRegistry registry) {
        System.out.println("[Poke Isles REI Recipe Hider] Loaded " + HIDDEN_RECIPES.size() + " hidden recipe ids and " + HIDDEN_OUTPUTS.size() + " likely blocked output ids.");
        // pass leaves the decision to other predicates. interruptFalse hides the display and ends
        // the check.
        registry.registerVisibilityPredicate((category, display) -> {
            String reason = hideReason(display);
            if (reason == null) {
                return EventResult.pass();
            }

            logHiddenDisplay(display, reason);
            return EventResult.interruptFalse();
        });
    }

    @Override
    public void registerEntries(EntryRegistry registry) {
        registry.removeEntryIf(entry -> shouldHideEntry(entry));
    }

    static boolean shouldHide(Display display) {
        return hideReason(display) != null;
    }

    /**
     * The checks run in a fixed order and the first hit names the reason: listed recipe id, then
     * output id, then a barrier in inputs or outputs. A null result means the display stays
     * visible.
     */
    private static String hideReason(Display display) {
        if (display.getDisplayLocation().filter(IxbeNiaReiClientPlugin::matchesHiddenRecipe).isPresent()) {
            return "recipe id";
        }
        if (anyEntryMatches(display.getOutputEntries(), IxbeNiaReiClientPlugin::matchesHiddenOutput)) {
            return "output id";
        }
        if (anyEntryMatches(display.getInputEntries(), IxbeNiaReiClientPlugin::isBarrier) ||
            anyEntryMatches(display.getOutputEntries(), IxbeNiaReiClientPlugin::isBarrier)) {
            return "barrier placeholder";
        }
        return null;
    }

    /**
     * Empty ingredients, empty stacks and stacks with a null id are skipped, and the loop returns
     * on the first stack that matches.
     */
    private static boolean anyEntryMatches(Iterable<EntryIngredient> ingredients, EntryMatcher matcher) {
        for (EntryIngredient ingredient : ingredients) {
            if (ingredient.isEmpty()) {
                continue;
            }

            for (EntryStack<?> entry : ingredient) {
                if (entry.isEmpty()) {
                    continue;
                }

                class_2960 id = entry.getIdentifier();
                if (id != null && matcher.matches(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isBarrier(class_2960 id) {
        return BARRIER_ID.equals(id.toString());
    }

    /**
     * Barriers and hidden outputs are removed from the entry list, and each removal is logged.
     * Empty stacks and stacks with a null id are kept.
     */
    private static boolean shouldHideEntry(EntryStack<?> entry) {
        if (entry.isEmpty()) {
            return false;
        }

        class_2960 id = entry.getIdentifier();
        if (id == null) {
            return false;
        }

        if (isBarrier(id) || matchesHiddenOutput(id)) {
            logHiddenEntry(id);
            return true;
        }

        return false;
    }

    private static boolean matchesHiddenOutput(class_2960 id) {
        // Listed recipe ids count as output ids too, so an item whose id equals a listed recipe id
        // is also hidden.
        return matchesHiddenRecipe(id) || HIDDEN_OUTPUTS.contains(id);
    }

    private static boolean matchesHiddenRecipe(class_2960 id) {
        if (HIDDEN_RECIPES.contains(id)) {
            return true;
        }

        // The namespace must match exactly; only the path is rewritten. For example, with
        // mymod:foo listed, mymod:recipes/foo matches through the prefix check and
        // mymod:data/recipes/foo matches through the nested check.
        String namespace = id.method_12836();
        String path = id.method_12832();

        // Also match ids whose path wraps a listed recipe in a common folder prefix
        return matchesPathVariant(namespace, path, "recipes/") ||
            matchesPathVariant(namespace, path, "recipe/") ||
            matchesPathVariant(namespace, path, "crafting/") ||
            matchesNestedRecipePath(namespace, path);
    }

    private static boolean matchesPathVariant(String namespace, String path, String prefix) {
        return path.startsWith(prefix) &&
            HIDDEN_RECIPES.contains(class_2960.method_60655(namespace, path.substring(prefix.length())));
    }

    private static boolean matchesNestedRecipePath(String namespace, String path) {
        // Only the first "/recipes/" is used, so the path a/recipes/b/recipes/c is looked up as
        // b/recipes/c.
        int recipesIndex = path.indexOf("/recipes/");
        if (recipesIndex < 0) {
            return false;
        }

        return HIDDEN_RECIPES.contains(class_2960.method_60655(namespace, path.substring(recipesIndex + "/recipes/".length())));
    }

    private static void logHiddenDisplay(Display display, String reason) {
        // getAndIncrement returns the value before the increment, so counts 0 to 19 print: 20
        // lines in all.
        if (HIDE_LOGS.getAndIncrement() >= 20) {
            return;
        }

        String id = display.getDisplayLocation()
            .map(class_2960::toString)
            .orElse("<no display id>");
        System.out.println("[Poke Isles REI Recipe Hider] Hiding " + id + " by " + reason + ".");
    }

    private static void logHiddenEntry(class_2960 id) {
        if (ENTRY_HIDE_LOGS.getAndIncrement() >= 40) {
            return;
        }

        System.out.println("[Poke Isles REI Recipe Hider] Removing REI item entry " + id + ".");
    }

    /**
     * For example, the recipe mymod:crafting/iron_sword_from_ingot adds
     * crafting/iron_sword_from_ingot, iron_sword_from_ingot and iron_sword, all in namespace
     * mymod.
     */
    private static Set<class_2960> deriveHiddenOutputs(Set<class_2960> recipes) {
        Set<class_2960> ids = new HashSet<>();
        for (class_2960 recipe : recipes) {
            addOutputVariants(ids, recipe.method_12836(), recipe.method_12832());
        }
        return Collections.unmodifiableSet(ids);
    }

    // Guesses item ids from a recipe id: last path segment, common suffixes stripped, "_from_" source removed
    private static void addOutputVariants(Set<class_2960> ids, String namespace, String path) {
        addId(ids, namespace, path);

        String lastSegment = path;
        int slash = path.lastIndexOf('/');
        // A trailing slash, as in "tools/", leaves lastSegment as the whole path, so no empty id
        // is added.
        if (slash >= 0 && slash + 1 < path.length()) {
            lastSegment = path.substring(slash + 1);
            addId(ids, namespace, lastSegment);
        }

        addWithoutSuffix(ids, namespace, lastSegment, "_recipe");
        addWithoutSuffix(ids, namespace, lastSegment, "_craft");
        addWithoutSuffix(ids, namespace, lastSegment, "_crafting");

        int fromIndex = lastSegment.indexOf("_from_");
        // Requiring an index above zero means a segment that starts with "_from_" adds no empty
        // path.
        if (fromIndex > 0) {
            addId(ids, namespace, lastSegment.substring(0, fromIndex));
        }
    }

    private static void addWithoutSuffix(Set<class_2960> ids, String namespace, String path, String suffix) {
        // The length check stops a segment equal to the suffix, such as "_craft" alone, from
        // turning into an empty path.
        if (path.endsWith(suffix) && path.length() > suffix.length()) {
            addId(ids, namespace, path.substring(0, path.length() - suffix.length()));
        }
    }

    private static void addId(Set<class_2960> ids, String namespace, String path) {
        ids.add(class_2960.method_60655(namespace, path));
    }

    private static Set<class_2960> loadHiddenRecipes() {
        InputStream stream = IxbeNiaReiClientPlugin.class.getResourceAsStream(LIST_PATH);
        if (stream == null) {
            throw new IllegalStateException("Missing " + LIST_PATH);
        }

        Set<class_2960> ids = new HashSet<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The BOM is stripped before trimming because trim does not remove it. Blank lines
                // and lines starting with "#" are skipped, and repeated ids collapse in the set.
                line = stripBom(line).trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }

                ids.add(class_2960.method_60654(line));
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Could not read " + LIST_PATH, exception);
        }

        return Collections.unmodifiableSet(ids);
    }

    private static String stripBom(String line) {
        // Only a BOM in the first character is removed. Later occurrences stay in the line.
        return !line.isEmpty() && line.charAt(0) == '\uFEFF' ? line.substring(1) : line;
    }

    @FunctionalInterface
    private interface EntryMatcher {
        /**
         * Lets hideReason pass any id test as a method reference to anyEntryMatches.
         */
        boolean matches(class_2960 id);
    }
}
