/*
 * Checks /flyadmin through scripted servers: an operator or a player given the admin rank can
 * switch flight for themselves or for a named online player, and each refused case prints its own
 * message.
 */
package com.ixbenia.flightfeed;

import static com.ixbenia.GameServer.assertShows;
import static com.ixbenia.GameServer.run;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FlightAdminTest {
    @Test
    void staffToggleTheirOwnAndANamedPlayersFlight(@TempDir Path dir) throws Exception {
        // bob and BOB both reach Bob, so the player name is matched without regard to case. The
        // second call switches his flight back off, and Dan, with only the admin rank, turns it on
        // again.
        List<String> out = run(dir, "join Alice", "op Alice", "join Bob", "Alice /flyadmin", "Alice /flyadmin bob",
                "Alice /flyadmin BOB", "rank Dan admin", "join Dan", "Dan /flyadmin Bob");
        assertShows(out, "* Alice abilities: may fly true, flying true", "[Alice] Admin fly mode enabled.",
                "[Bob] Admin fly mode enabled.", "[Alice] Enabled admin fly for Bob.",
                "[Bob] Admin fly mode disabled.", "[Alice] Disabled admin fly for Bob.",
                "[Bob] Admin fly mode enabled.", "[Dan] Enabled admin fly for Bob.");
    }

    @Test
    void flyadminAndFlyWithATargetAreRefused(@TempDir Path dir) throws Exception {
        // Cat has neither op nor a rank, Zed never joined, and the bare /flyadmin comes from the
        // console; each gets a different refusal. /fly with a target is refused even for Cat.
        List<String> out = run(dir, "join Alice", "op Alice", "join Cat", "Cat /flyadmin Alice", "Alice /flyadmin Zed",
                "/flyadmin", "Cat /fly Alice");
        assertShows(out, "[Cat] You do not have permission to use /flyadmin.", "[Alice] No online player named Zed.",
                "[console] This command can only be used by a player.",
                "[Cat] /fly only toggles your own voucher flight. Staff must use /flyadmin <player>.");
    }
}
