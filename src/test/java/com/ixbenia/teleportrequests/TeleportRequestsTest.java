/*
 * Checks /tpa, /tpahere, /tpaccept and /tpdeny through scripted servers. It covers the messages to
 * both players, the clickable accept and deny line carrying a request number, and the countdown
 * driven by ticks. It also covers cancellation by denial, by logout or by timeout.
 */
package com.ixbenia.teleportrequests;

import static com.ixbenia.GameServer.assertShows;
import static com.ixbenia.GameServer.run;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TeleportRequestsTest {
    @Test
    void acceptedTpaCountsDownAndTeleportsToWhereTheReceiverStandsThen(@TempDir Path dir) throws Exception {
        // Bob accepts, and one countdown message follows per 20 ticks. Bob moves after 40 ticks,
        // and the teleport 20 ticks later lands Alice at 20 70 20, his new place, not where he
        // stood when accepting.
        List<String> out = run(dir, "join Alice", "join Bob", "move Bob 10 70 -5", "Alice /tpa Bob", "Bob /tpaccept",
                "tick 40", "move Bob 20 70 20", "tick 20");
        // The pling plays at Bob's position, 10 70 -5, when the request reaches him.
        assertShows(out, "[Alice] [Teleport] Teleport request sent to Bob.", "[Bob] [Teleport] Alice wants to teleport to you.",
                "[Bob] [ACCEPT](/tpaccept 1) [DECLINE](/tpdeny 1)", "* sound minecraft:block.note_block.pling at 10 70 -5",
                "[Alice] [Teleport] You are being teleported to Bob in 3 seconds.",
                "[Alice] [Teleport] Teleporting you to Bob in 2 seconds.", "[Bob] [Teleport] Alice will teleport to you in 1 second.",
                "* Alice is at 20.0 70.0 20.0", "[Alice] [Teleport] Teleported to Bob.", "[Bob] [Teleport] Alice has arrived.");
    }

    @Test
    void tpahereMovesTheReceiverAndOnlyTheReceiversPendingIdsCount(@TempDir Path dir) throws Exception {
        // The second /tpahere gets number 2 and leaves number 1 no longer pending for Bob. Cat
        // cannot accept number 2, so numbers count per receiver. 0 fails the argument's minimum of
        // 1, and accepting 2 moves Bob to Alice at 5 64 5 after 60 ticks.
        List<String> out = run(dir, "join Alice", "join Bob", "join Cat", "move Alice 5 64 5", "Alice /tpahere Bob",
                "Alice /tpahere Bob", "Bob /tpaccept 1", "Cat /tpaccept 2", "Alice /tpa Alice", "Alice /tpa Zed",
                "Bob /tpaccept 0", "Bob /tpaccept 2", "tick 60");
        assertShows(out, "[Bob] [ACCEPT](/tpaccept 1) [DECLINE](/tpdeny 1)", "[Bob] [ACCEPT](/tpaccept 2) [DECLINE](/tpdeny 2)",
                "[Bob] [Teleport] That teleport request is no longer pending.", "[Cat] [Teleport] That teleport request is no longer pending.",
                "[Alice] [Teleport] You cannot send a teleport request to yourself.", "[Alice] No player was found",
                "[Bob] Integer must not be less than 1, found 0", "[Alice] [Teleport] Bob is being teleported to you in 3 seconds.",
                "* Bob is at 5.0 64.0 5.0", "[Bob] [Teleport] Teleported to Alice.");
    }

    @Test
    void denialsOfflinePlayersAndExpiry(@TempDir Path dir) throws Exception {
        // The first denial is reported to both players; the second finds nothing pending. A
        // request whose sender leaves before the accept is cancelled. 1200 ticks without an answer
        // expires a request. A receiver leaving during the countdown cancels it at the next tick.
        List<String> out = run(dir, "join Alice", "join Bob", "Alice /tpa Bob", "Bob /tpdeny", "Bob /tpdeny",
                "Alice /tpa Bob", "leave Alice", "Bob /tpaccept", "join Alice", "Alice /tpa Bob", "tick 1200",
                "Alice /tpa Bob", "Bob /tpaccept", "leave Bob", "tick");
        assertShows(out, "[Bob] [Teleport] You declined Alice's teleport request.", "[Alice] [Teleport] Bob declined your teleport request.",
                "[Bob] [Teleport] You do not have any pending teleport requests.",
                "[Bob] [Teleport] Alice is no longer online, so the teleport request was cancelled.",
                "[Alice] [Teleport] Your teleport request to Bob expired.", "[Bob] [Teleport] The teleport request from Alice expired.",
                "[Alice] [Teleport] Teleport cancelled because Bob is no longer online.");
    }
}
