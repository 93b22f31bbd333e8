/*
 * Drives the REI hider with recipes and items defined from the console, then checks which displays
 * and entries the rei step hides or removes and how many log lines it prints. A recipe line gives
 * an id, comma-separated inputs and, after ->, an output.
 */
package com.ixbenia.reihider;

import static com.ixbenia.GameServer.assertShows;
import static com.ixbenia.GameServer.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The test resources' hidden_recipes.txt lists mymod:hidden_thing (behind a BOM),
 * mymod:tools/iron_pick_recipe and minecraft:glass_from_sand.
 */
class ReiHiderTest {
    @Test
    void displaysAreHiddenByRecipeIdOutputOrBarrier(@TempDir Path dir) throws Exception {
        // The five mymod hidden_thing ids differ only in the folders before the name, and all of
        // them are hidden. othermod:hidden_thing stays shown, so the namespace must match too.
        List<String> out = run(dir, "recipe mymod:hidden_thing minecraft:stick -> mymod:x",
                "recipe mymod:recipes/hidden_thing minecraft:stick -> mymod:x", "recipe mymod:recipe/hidden_thing minecraft:stick -> mymod:x",
                "recipe mymod:crafting/hidden_thing minecraft:stick -> mymod:x", "recipe mymod:a/recipes/hidden_thing minecraft:stick -> mymod:x",
                "recipe mymod:other minecraft:stick -> mymod:iron_pick", "recipe minecraft:glass2 minecraft:sand -> minecraft:glass",
                "recipe mymod:weird minecraft:barrier,minecraft:stick -> mymod:y", "recipe mymod:fine minecraft:stick -> mymod:z",
                "recipe othermod:hidden_thing minecraft:stick -> mymod:z", "rei");
        // 3 ids come from the file and 6 output ids are derived from them. mymod:other is hidden
        // by its output iron_pick, which matches the listed tools/iron_pick_recipe.
        // minecraft:glass2 is hidden by its output glass, mymod:weird by its barrier input, and
        // mymod:fine stays shown.
        assertShows(out, "Loaded 3 hidden recipe ids and 6 likely blocked output ids.",
                "* display mymod:hidden_thing hidden", "* display mymod:recipes/hidden_thing hidden",
                "* display mymod:recipe/hidden_thing hidden", "* display mymod:crafting/hidden_thing hidden",
                "* display mymod:a/recipes/hidden_thing hidden", "Hiding mymod:other by output id.", "* display mymod:other hidden",
                "* display minecraft:glass2 hidden", "Hiding mymod:weird by barrier placeholder.", "* display mymod:weird hidden",
                "* display mymod:fine shown", "* display othermod:hidden_thing shown");
    }

    @Test
    void barrierAndHiddenOutputEntriesAreRemoved(@TempDir Path dir) throws Exception {
        // The barrier and the derived outputs iron_pick and glass are removed, while mymod:z is
        // kept. The voucher entry is kept as well, although no item line added it.
        List<String> out = run(dir, "item minecraft:barrier", "item mymod:iron_pick", "item mymod:z", "item minecraft:glass", "rei");
        assertShows(out, "* entry ixbenia_flight_feed:flight_voucher_4h kept", "* entry minecraft:barrier removed",
                "* entry mymod:iron_pick removed", "* entry mymod:z kept", "* entry minecraft:glass removed");
    }

    @Test
    void logLinesAreCapped(@TempDir Path dir) throws Exception {
        // 45 rounds each add one barrier recipe and one barrier item before a single rei step. The
        // counts show that hiding lines stop at 20 and removal lines at 40, whatever the number
        // hidden.
        String[] lines = Stream.concat(Stream.iterate(0, i -> i < 45, i -> i + 1).flatMap(i -> Stream.of(
                "recipe mymod:r" + i + " minecraft:barrier -> mymod:x", "item minecraft:barrier")), Stream.of("rei")).toArray(String[]::new);
        List<String> out = run(dir, lines);
        assertEquals(20, out.stream().filter(line -> line.contains("] Hiding ")).count());
        assertEquals(40, out.stream().filter(line -> line.contains("] Removing REI item entry")).count());
    }
}
