/*
 * Start-up checks: staff /fly works in a fresh server, and the mod's /fly and /feed take the place
 * of the same commands registered by OtherCommandsMod.
 */
package com.ixbenia.flightfeed;

import static com.ixbenia.GameServer.assertNever;
import static com.ixbenia.GameServer.assertShows;
import static com.ixbenia.GameServer.run;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @Test
    void staffFlyRunsFromTheStart(@TempDir Path dir) throws Exception {
        List<String> out = run(dir, "join Alice", "op Alice", "Alice /fly", "tick 20");
        assertShows(out, "* Alice abilities: may fly true, flying true", "[Alice] Fly mode enabled.");
    }

    @Test
    void mixinReplacesAnotherModsFlyAndFeed(@TempDir Path dir) throws Exception {
        // /feed 5 no longer parses, so the other mod's amount argument is gone, while plain /feed
        // still feeds. /fly x and /fly speed both get the refusal the mod's /fly gives for any
        // argument.
        List<String> out = run(dir, "join Alice", "op Alice", "Alice /feed 5", "Alice /feed", "Alice /fly x", "Alice /fly speed");
        String refusal = "[Alice] /fly only toggles your own voucher flight. Staff must use /flyadmin <player>.";
        assertShows(out, "[Alice] Incorrect argument for command", "[Alice] You have been fed.", refusal, refusal);
        assertNever(out, "Handled by the other mod.");
    }
}
