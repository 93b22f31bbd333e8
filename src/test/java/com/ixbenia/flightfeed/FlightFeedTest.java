/*
 * Runs voucher, /fly, /feed and saved-state scenarios through scripted servers and checks their
 * printed lines in order. Each test gets its own temporary directory. State saved in
 * config/ixbenia-flight-feed.json therefore carries over only between runs inside one test, as the
 * restart test relies on.
 */
package com.ixbenia.flightfeed;

import static com.ixbenia.GameServer.assertNever;
import static com.ixbenia.GameServer.assertShows;
import static com.ixbenia.GameServer.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FlightFeedTest {
    private static final String VOUCHER_4H = "ixbenia_flight_feed:flight_voucher_4h";

    @Test
    void vouchersStackTheirTimeAndAreListedInTheirTab(@TempDir Path dir) throws Exception {
        // Giving 20 leaves Alice holding 16. Each survival use takes one voucher and adds 4 hours
        // (4h, 8h, 12h). The use in creative still adds time but leaves the count at 14.
        List<String> out = run(dir, "join Alice", "give Alice " + VOUCHER_4H + " 20", "use Alice", "use Alice",
                "gamemode Alice creative", "use Alice", "creative");
        assertShows(out, "* Alice holds 16 " + VOUCHER_4H,
                "* Alice abilities: may fly true, flying true", "[Alice] Flight voucher redeemed. Flight is available for 4h 0m.",
                "* Alice holds 15 " + VOUCHER_4H, "[Alice] Flight voucher redeemed. Flight is available for 8h 0m.",
                "* Alice holds 14 " + VOUCHER_4H, "[Alice] Flight voucher redeemed. Flight is available for 12h 0m.",
                "* Alice holds 14 " + VOUCHER_4H,
                "* tab ixbenia_flight_feed:flight_vouchers \"Flight Vouchers\" (icon Flight Voucher (4 Hours)): Flight Voucher (4 Hours), "
                        + "Flight Voucher (8 Hours), Flight Voucher (24 Hours), Flight Voucher (3 Days), Flight Voucher (1 Week)");
    }

    @Test
    void worldVouchersChangeTheWorld(@TempDir Path dir) throws Exception {
        // The first rain voucher starts 6000 ticks of rain and leaves one of the two. The single
        // midnight voucher sets time of day 18000 and, being the held stack, leaves nothing.
        List<String> out = run(dir, "join Alice", "give Alice ixbenia_flight_feed:rain_voucher 2", "use Alice",
                "give Alice ixbenia_flight_feed:midnight_voucher", "use Alice");
        assertShows(out, "* weather rain for 6000 ticks", "[Alice] Rain voucher used. It is now raining.",
                "* Alice holds 1 ixbenia_flight_feed:rain_voucher", "* time of day 18000", "* Alice holds nothing");
    }

    @Test
    void flyTogglesForStaffAndVoucherHoldersAndRefusesOthers(@TempDir Path dir) throws Exception {
        // Alice as operator toggles freely. Bob is refused until he uses a 4h voucher; redeeming
        // already turns flight on, so his next /fly disables it. The console is refused, and Cat
        // with the apex rank gets a timed apex flight instead.
        List<String> out = run(dir, "join Alice", "op Alice", "Alice /fly", "Alice /fly", "join Bob", "Bob /fly",
                "give Bob " + VOUCHER_4H, "use Bob", "Bob /fly", "Bob /fly", "/fly", "join Cat", "rank Cat apex", "Cat /fly");
        assertShows(out, "[Alice] Fly mode enabled.", "[Alice] Fly mode disabled.",
                "[Bob] You need an active Flight Voucher to use /fly.", "[Bob] Flight voucher redeemed. Flight is available for 4h 0m.",
                "[Bob] Fly mode disabled.", "[Bob] Fly mode enabled.", "[console] Only players can use /fly.",
                "[Cat] Apex flight activated for 2 hours. It recharges for 2 hours after it expires.");
    }

    @Test
    void builderClaimFlightHoldsOnlyInsideTheTeamsClaimAndEnforcementSparesCreativeAndStaff(@TempDir Path dir) throws Exception {
        // With the claim and an active powerup set up for Dan, /fly enables Builder Claim Flight.
        // Moving him to 100 64 100 and running 20 ticks strips his flight, and a fresh /fly there
        // is refused.
        List<String> out = run(dir, "join Dan", "join Eve", "claim Eve Dan", "powerup Dan active", "Dan /fly",
                "join Fay", "gamemode Fay creative", "rank Gus admin", "join Gus", "Gus /fly",
                "move Dan 100 64 100", "tick 20", "Dan /fly");
        assertShows(out, "[Dan] Builder Claim Flight enabled.", "[Gus] Fly mode enabled.",
                "* Dan abilities: may fly false, flying false", "[Dan] Your flight access has expired or is not valid here.",
                "[Dan] Builder Claim Flight only works while you are inside your own FTB Chunks claim.");
        // Fay in creative and Gus with the admin rank are online through the same 20 ticks, yet
        // neither gets the expiry message.
        assertNever(out, "[Fay] Your flight access has expired or is not valid here.");
        assertNever(out, "[Gus] Your flight access has expired or is not valid here.");
    }

    @Test
    void feedForStaffAlwaysAndForFeedRanksAfterTheirCooldown(@TempDir Path dir) throws Exception {
        // Alice as operator is fed twice in a row. Bob with the champion rank is fed once and then
        // told of a 30 minute cooldown, and Cat with no rank is refused.
        List<String> out = run(dir, "join Alice", "op Alice", "Alice /feed", "Alice /feed", "join Bob", "rank Bob champion",
                "Bob /feed", "Bob /feed", "join Cat", "Cat /feed");
        assertShows(out, "* Alice food level 20", "[Alice] You have been fed.", "[Alice] You have been fed.",
                "[Bob] You have been fed.", "[Bob] /feed is on cooldown. Try again in 30m 0s.", "[Cat] You do not have access to /feed.");
    }

    @Test
    void stateSurvivesARestartAndExpiredEntriesAreDropped(@TempDir Path dir) throws Exception {
        // The first run redeems a voucher and stops. The second run in the same directory lets
        // Alice fly without a new voucher, so her flight time was saved and reloaded.
        run(dir, "join Alice", "give Alice " + VOUCHER_4H, "use Alice");
        assertShows(run(dir, "join Alice", "Alice /fly"), "[Alice] Fly mode enabled.");

        long now = System.currentTimeMillis();
        // This is the same name-based UUID as an offline player named Cat, so the written entry
        // belongs to the Cat who joins in the next run.
        String cat = UUID.nameUUIDFromBytes("OfflinePlayer:Cat".getBytes(StandardCharsets.UTF_8)).toString();
        String expired = UUID.randomUUID().toString();
        Path state = dir.resolve("config/ixbenia-flight-feed.json");
        // Cat's apex flight ended a second ago and her cooldown ends in 90 minutes 30 seconds. The
        // random player's feed cooldown ended at epoch millisecond 1, so that entry has long
        // expired.
        Files.writeString(state, "{\"players\": {\"" + cat + "\": {\"apexFlightUntil\": " + (now - 1000)
                + ", \"apexCooldownUntil\": " + (now + 90 * 60_000 + 30_000) + "}, \"" + expired + "\": {\"feedCooldownUntil\": 1}}}");
        // 90m 30s left, less the time the run takes, prints as 1h 30m, so seconds are left out of
        // this message.
        assertShows(run(dir, "join Cat", "rank Cat apex", "Cat /fly", "tick 20"), "[Cat] Apex flight is recharging. Try again in 1h 30m.");
        String saved = Files.readString(state);
        // After the ticks the file was rewritten: Cat's live cooldown is still there and the
        // expired entry is gone.
        assertTrue(saved.contains(cat), saved);
        assertFalse(saved.contains(expired), saved);
    }
}
