/*
 * Server-side mod entry point. It registers flight and world voucher items plus the argument-less
 * /fly and /feed commands, and grants flight from three sources: redeemed voucher time, a timed
 * apex-rank window, and an active Jobs+ builder powerup while standing in a claim of the player's
 * FTB Chunks team. Per-player expiry times live in a static UUID map that is loaded from a JSON
 * file in the Fabric config directory when the server starts, rewritten after each change, and
 * saved again when the server stops. Every 20 ticks, players whose flight flags are set but who
 * have no valid source lose flight, and fully expired entries are pruned. Staff bypass every rank,
 * cooldown and source check.
 */
package com.ixbenia.flightfeed;

import com.daqem.jobsplus.integration.arc.holder.holders.powerup.PowerupInstance;
import com.daqem.jobsplus.player.JobsServerPlayer;
import com.daqem.jobsplus.player.job.powerup.Powerup;
import com.daqem.jobsplus.player.job.powerup.PowerupState;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.data.ClaimedChunkImpl;
import dev.ftb.mods.ftbchunks.data.ClaimedChunkManagerImpl;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbranks.api.FTBRanksAPI;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IxbeNiaFlightFeed implements ModInitializer {
    public static final String MOD_ID = "ixbenia_flight_feed";
    private static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * All durations are in milliseconds and are compared with System.currentTimeMillis() values
     * stored in PlayerState, so expiry times keep running while the server is offline.
     */
    private static final long HOUR_MILLIS = 60L * 60L * 1000L;
    private static final long DAY_MILLIS = 24L * HOUR_MILLIS;
    private static final long APEX_ACTIVE_MILLIS = 2L * HOUR_MILLIS;
    private static final long APEX_COOLDOWN_MILLIS = 2L * HOUR_MILLIS;
    private static final long FEED_COOLDOWN_MILLIS = 30L * 60L * 1000L;

    private static final class_2960 BUILDER_CLAIM_FLIGHT_POWERUP = class_2960.method_60655("jobsplus", "builder/ixbenia_claim_flight");
    /**
     * Rank ids are resolved by hasRank through FTB Ranks, and a rank id the manager does not know
     * counts as not held.
     */
    private static final List<String> FEED_RANKS = List.of("champion", "elite", "mythic", "legend", "sovereign", "apex");
    private static final List<String> STAFF_RANKS = List.of("helper", "mod", "moderator", "admin", "owner", "heartspell");

    /**
     * Entries are created lazily by state(), replaced wholesale by loadState, and removed by
     * cleanupExpiredStates once all four times have passed.
     */
    private static final Map<UUID, PlayerState> PLAYER_STATES = new HashMap<>();

    /**
     * Stays null until SERVER_STARTED, so saveState calls made before then return without writing.
     */
    private static Path statePath;
    /**
     * Incremented on every server tick; onServerTick does its work only on multiples of 20.
     */
    private static int tickCounter;

    /**
     * Filled by registerItems and read by the creative tab's icon and entry lambdas, so those
     * lambdas see null unless registration has already run.
     */
    private static class_1792 flightVoucher4h;
    private static class_1792 flightVoucher8h;
    private static class_1792 flightVoucher24h;
    private static class_1792 flightVoucher3d;
    private static class_1792 flightVoucher1w;

    @Override
    public void onInitialize() {
        registerItems();
        registerCommands();

        // statePath must be set before loadState runs, because loadState returns early while it is
        // null.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            statePath = FabricLoader.getInstance().getConfigDir().resolve("ixbenia-flight-feed.json");
            loadState();
        });

        ServerLifecycleEvents.SERVER_STOPPING.register(server -> saveState());
        ServerTickEvents.END_SERVER_TICK.register(IxbeNiaFlightFeed::onServerTick);
    }

    /**
     * Voucher time stacks instead of being replaced: it extends from the later of now and the
     * current expiry. For example, with 1h left, a 4h voucher sets expiry to 5h from now, and the
     * message reads "5h 0m". Flight is enabled at once, even outside any claim.
     */
    public static void redeemVoucher(class_3222 player, long durationMillis) {
        long now = System.currentTimeMillis();
        PlayerState state = state(player.method_5667());
        long base = Math.max(now, state.voucherFlightUntil);

        state.voucherFlightUntil = base + durationMillis;
        saveState();
        enableFlight(player);

        send(player, "Flight voucher redeemed. Flight is available for "
                + formatDuration(state.voucherFlightUntil - now) + ".", class_124.field_1060);
    }

    /**
     * The switch expression has no default, so it must name every Action constant to compile, and
     * message is always assigned.
     */
    public static void applyWorldVoucher(class_3222 player, WorldVoucherItem.Action action) {
        class_3218 world = player.method_51469();
        // Rain and clear set the weather for 6000 ticks as /weather does; midday and midnight set the
        // time of day.
        String message = switch (action) {
            case RAIN -> {
                world.method_27910(0, 6000, true, false);
                yield "Rain voucher used. It is now raining.";
            }
            case CLEAR_RAIN -> {
                world.method_27910(6000, 0, false, false);
                yield "Clear rain voucher used. The rain has stopped.";
            }
            case MIDDAY -> {
                world.method_29199(6000L);
                yield "Midday voucher used. It is now midday.";
            }
            case MIDNIGHT -> {
                world.method_29199(18000L);
                yield "Midnight voucher used. It is now midnight.";
            }
        };

        send(player, message, class_124.field_1060);
    }

    /**
     * Registers five flight vouchers (4h, 8h, 24h, 3d, 1w) and four world vouchers. The creative
     * tab lists only the five flight vouchers and uses the 4h one as its icon.
     */
    private static void registerItems() {
        flightVoucher4h = registerVoucher("flight_voucher_4h", 4L * HOUR_MILLIS);
        flightVoucher8h = registerVoucher("flight_voucher_8h", 8L * HOUR_MILLIS);
        flightVoucher24h = registerVoucher("flight_voucher_24h", 24L * HOUR_MILLIS);
        flightVoucher3d = registerVoucher("flight_voucher_3d", 3L * DAY_MILLIS);
        flightVoucher1w = registerVoucher("flight_voucher_1w", 7L * DAY_MILLIS);
        registerWorldVoucher("rain_voucher", WorldVoucherItem.Action.RAIN);
        registerWorldVoucher("midday_voucher", WorldVoucherItem.Action.MIDDAY);
        registerWorldVoucher("midnight_voucher", WorldVoucherItem.Action.MIDNIGHT);
        registerWorldVoucher("clear_rain_voucher", WorldVoucherItem.Action.CLEAR_RAIN);

        class_2378.method_10230(class_7923.field_44687, id("flight_vouchers"), FabricItemGroup.builder()
                .method_47321(class_2561.method_43471("itemGroup." + MOD_ID + ".flight_vouchers"))
                .method_47320(() -> new class_1799(flightVoucher4h))
                .method_47317((context, entries) -> {
                    entries.method_45421(flightVoucher4h);
                    entries.method_45421(flightVoucher8h);
                    entries.method_45421(flightVoucher24h);
                    entries.method_45421(flightVoucher3d);
                    entries.method_45421(flightVoucher1w);
                })
                .method_47324());
    }

    /**
     * Each call builds a new FlightVoucherItem with its own duration and registers it under
     * id(path). The registered instance is returned and stored in the static fields.
     */
    private static class_1792 registerVoucher(String path, long durationMillis) {
        return class_2378.method_10230(class_7923.field_41178, id(path), new FlightVoucherItem(
                new class_1792.class_1793().method_7889(16),
                durationMillis
        ));
    }

    private static void registerWorldVoucher(String path, WorldVoucherItem.Action action) {
        class_2378.method_10230(class_7923.field_41178, id(path), new WorldVoucherItem(
                new class_1792.class_1793().method_7889(16),
                action
        ));
    }

    /**
     * Neither command has a requirement predicate. Access is decided inside handleFly and
     * handleFeed, which return 1 on success and 0 on refusal.
     */
    private static void registerCommands() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(class_2170.method_9247("fly").executes(context -> handleFly(context.getSource())));
            dispatcher.register(class_2170.method_9247("feed").executes(context -> handleFeed(context.getSource())));
        });
    }

    /**
     * The order of checks matters. Staff toggle freely, then any live source toggles, and only
     * after that can an apex player start a new window. An apex player who still has voucher time
     * therefore just toggles and does not use the apex cooldown.
     */
    private static int handleFly(class_2168 source) {
        class_3222 player = getPlayer(source, "/fly");
        if (player == null) {
            return 0;
        }

        long now = System.currentTimeMillis();
        PlayerState state = state(player.method_5667());

        if (isStaff(player)) {
            toggleFlight(player, "Fly mode enabled.", "Fly mode disabled.");
            return 1;
        }

        // toggleFlight decides by the current flag, so with valid access /fly works as an on/off
        // switch rather than only turning flight on.
        FlightSource currentAccess = getFlightSource(player, state, now);
        if (currentAccess != FlightSource.NONE) {
            toggleFlight(player, currentAccess.enabledMessage, "Fly mode disabled.");
            return 1;
        }

        // While apexFlightUntil is still in the future, getFlightSource has already returned APEX
        // above, so this branch runs only after the window has ended.
        if (hasRank(player, "apex")) {
            if (state.apexCooldownUntil > now) {
                send(player, "Apex flight is recharging. Try again in "
                        + formatDuration(state.apexCooldownUntil - now) + ".", class_124.field_1061);
                return 0;
            }

            // Example: activating at time T gives flight until T+2h and cooldown until T+4h.
            // Turning flight off early does not shorten either time.
            state.apexFlightUntil = now + APEX_ACTIVE_MILLIS;
            state.apexCooldownUntil = state.apexFlightUntil + APEX_COOLDOWN_MILLIS;
            saveState();
            enableFlight(player);
            send(player, "Apex flight activated for 2 hours. It recharges for 2 hours after it expires.", class_124.field_1060);
            return 1;
        }

        // Reaching here means the powerup is active but the player is outside a team claim, since
        // getFlightSource would otherwise have returned BUILDER_CLAIM.
        if (hasActiveBuilderClaimFlight(player)) {
            send(player, "Builder Claim Flight only works while you are inside your own FTB Chunks claim.", class_124.field_1061);
            return 0;
        }

        send(player, "You need an active Flight Voucher to use /fly.", class_124.field_1061);
        return 0;
    }

    /**
     * Staff are fed without a rank check and without touching their cooldown. Players with a feed
     * rank get a 30-minute cooldown, which is saved before they are fed.
     */
    private static int handleFeed(class_2168 source) {
        class_3222 player = getPlayer(source, "/feed");
        if (player == null) {
            return 0;
        }

        long now = System.currentTimeMillis();
        if (isStaff(player)) {
            feed(player);
            return 1;
        }

        if (!hasAnyRank(player, FEED_RANKS)) {
            send(player, "You do not have access to /feed.", class_124.field_1061);
            return 0;
        }

        PlayerState state = state(player.method_5667());
        if (state.feedCooldownUntil > now) {
            send(player, "/feed is on cooldown. Try again in "
                    + formatDuration(state.feedCooldownUntil - now) + ".", class_124.field_1061);
            return 0;
        }

        state.feedCooldownUntil = now + FEED_COOLDOWN_MILLIS;
        saveState();
        feed(player);
        return 1;
    }

    /**
     * Any exception from source.method_9207() is treated as a non-player source. The sender is
     * told why, and callers stop on the null return.
     */
    private static class_3222 getPlayer(class_2168 source, String command) {
        try {
            return source.method_9207();
        } catch (Exception ex) {
            source.method_9213(class_2561.method_43470("Only players can use " + command + "."));
            return null;
        }
    }

    /**
     * Runs once every 20 ticks. It checks every listed player, then saves only if cleanup actually
     * removed an entry.
     */
    private static void onServerTick(MinecraftServer server) {
        tickCounter++;
        if (tickCounter % 20 != 0) {
            return;
        }

        long now = System.currentTimeMillis();
        for (class_3222 player : server.method_3760().method_14571()) {
            enforceFlightAccess(player, now);
        }

        if (cleanupExpiredStates(now)) {
            saveState();
        }
    }

    /**
     * Players exempted by the first check keep whatever flags they have. The second check skips
     * anyone with both flags already false.
     */
    private static void enforceFlightAccess(class_3222 player, long now) {
        if (player.method_7337() || player.method_7325() || isStaff(player)) {
            return;
        }

        if (!player.method_31549().field_7478 && !player.method_31549().field_7479) {
            return;
        }

        // Uses get rather than state() so that the periodic check never creates entries; with no
        // entry, flight is removed without consulting any source.
        PlayerState state = PLAYER_STATES.get(player.method_5667());
        if (state != null && getFlightSource(player, state, now) != FlightSource.NONE) {
            return;
        }

        disableFlight(player);
        // disableFlight clears both flags, so later passes return at the flag check and this
        // message is sent once per revocation.
        send(player, "Your flight access has expired or is not valid here.", class_124.field_1061);
    }

    /**
     * Sources are tried in priority order, voucher, then apex, then builder claim, and the first
     * match supplies the enable message. The builder source is evaluated live on each call, so
     * walking out of the claim ends it on the next tick check.
     */
    private static FlightSource getFlightSource(class_3222 player, PlayerState state, long now) {
        if (state.voucherFlightUntil > now) {
            return FlightSource.VOUCHER;
        }

        if (state.apexFlightUntil > now) {
            return FlightSource.APEX;
        }

        if (hasActiveBuilderClaimFlight(player) && isInsideOwnClaim(player)) {
            return FlightSource.BUILDER_CLAIM;
        }

        return FlightSource.NONE;
    }

    /**
     * Catching Throwable also covers linkage errors from the Jobs+ classes. Any failure is logged
     * and treated as having no active powerup.
     */
    private static boolean hasActiveBuilderClaimFlight(class_3222 player) {
        try {
            if (!(player instanceof JobsServerPlayer jobsPlayer)) {
                return false;
            }

            PowerupInstance powerup = PowerupInstance.of(BUILDER_CLAIM_FLIGHT_POWERUP);
            if (powerup == null) {
                return false;
            }

            Powerup playerPowerup = jobsPlayer.jobsplus$getPowerup(powerup);
            return playerPowerup != null && playerPowerup.getState() == PowerupState.ACTIVE;
        } catch (Throwable throwable) {
            LOGGER.warn("Unable to check Builder Claim Flight powerup for {}", player.method_7334().getName(), throwable);
            return false;
        }
    }

    /**
     * Looks up the claim of the chunk built from player.method_37908() and player.method_24515().
     * The claim counts as the player's own when its team data lists the player's UUID as a member.
     * A missing manager, an unclaimed chunk, missing team data or any error all count as outside.
     */
    private static boolean isInsideOwnClaim(class_3222 player) {
        try {
            ClaimedChunkManagerImpl manager = ClaimedChunkManagerImpl.getInstance();
            if (manager == null) {
                return false;
            }

            ClaimedChunkImpl chunk = manager.getChunk(new ChunkDimPos(player.method_37908(), player.method_24515()));
            if (chunk == null) {
                return false;
            }

            ChunkTeamData teamData = chunk.getTeamData();
            return teamData != null && teamData.isTeamMember(player.method_5667());
        } catch (Throwable throwable) {
            LOGGER.warn("Unable to check FTB Chunks claim ownership for {}", player.method_7334().getName(), throwable);
            return false;
        }
    }

    /**
     * Removes an entry only when every time has passed, so a finished apex window keeps its entry
     * until the cooldown also ends. removeIf reports whether anything was removed.
     */
    private static boolean cleanupExpiredStates(long now) {
        return PLAYER_STATES.entrySet().removeIf(entry -> {
            PlayerState state = entry.getValue();
            return state.voucherFlightUntil <= now
                    && state.apexFlightUntil <= now
                    && state.apexCooldownUntil <= now
                    && state.feedCooldownUntil <= now;
        });
    }

    /**
     * The choice depends only on field_7478, so a player with just field_7479 set is treated as
     * not flying and gets flight enabled.
     */
    private static void toggleFlight(class_3222 player, String enabledMessage, String disabledMessage) {
        if (player.method_31549().field_7478) {
            disableFlight(player);
            send(player, disabledMessage, class_124.field_1054);
        } else {
            enableFlight(player);
            send(player, enabledMessage, class_124.field_1060);
        }
    }

    private static void enableFlight(class_3222 player) {
        player.method_31549().field_7478 = true;
        player.method_31549().field_7479 = true;
        player.method_7355();
    }

    /**
     * Returns without changes when method_7337() or method_7325() is true, so those players keep
     * their flags.
     */
    private static void disableFlight(class_3222 player) {
        if (player.method_7337() || player.method_7325()) {
            return;
        }

        player.method_31549().field_7479 = false;
        player.method_31549().field_7478 = false;
        player.method_7355();
    }

    private static void feed(class_3222 player) {
        player.method_7344().method_7580(20);
        player.method_7344().method_7581(20.0f);
        send(player, "You have been fed.", class_124.field_1060);
    }

    /**
     * Either method_5687(2) or any rank in STAFF_RANKS is enough. Each staff rank is checked in
     * order until one matches.
     */
    private static boolean isStaff(class_3222 player) {
        return player.method_5687(2) || hasAnyRank(player, STAFF_RANKS);
    }

    private static boolean hasAnyRank(class_3222 player, List<String> rankIds) {
        for (String rankId : rankIds) {
            if (hasRank(player, rankId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * An unknown rank id yields an empty Optional and so false. API errors are logged and also
     * give false.
     */
    private static boolean hasRank(class_3222 player, String rankId) {
        try {
            return FTBRanksAPI.manager().getRank(rankId)
                    .map(rank -> rank.isActive(player))
                    .orElse(false);
        } catch (Throwable throwable) {
            LOGGER.warn("Unable to check FTB rank '{}' for {}", rankId, player.method_7334().getName(), throwable);
            return false;
        }
    }

    /**
     * Because entries are created lazily, even a staff /fly call creates an all-zero entry.
     * cleanupExpiredStates then drops it on the next pass.
     */
    private static PlayerState state(UUID uuid) {
        return PLAYER_STATES.computeIfAbsent(uuid, ignored -> new PlayerState());
    }

    /**
     * The map is cleared first, so a missing file leaves it empty. A parse error partway through
     * the loop keeps the entries already added before it.
     */
    private static void loadState() {
        PLAYER_STATES.clear();

        if (statePath == null || !Files.exists(statePath)) {
            return;
        }

        try (BufferedReader reader = Files.newBufferedReader(statePath)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            JsonObject players = root.has("players") ? root.getAsJsonObject("players") : new JsonObject();

            for (Map.Entry<String, JsonElement> entry : players.entrySet()) {
                JsonObject value = entry.getValue().getAsJsonObject();
                PlayerState state = new PlayerState();
                state.voucherFlightUntil = getLong(value, "voucherFlightUntil");
                state.apexFlightUntil = getLong(value, "apexFlightUntil");
                state.apexCooldownUntil = getLong(value, "apexCooldownUntil");
                state.feedCooldownUntil = getLong(value, "feedCooldownUntil");
                PLAYER_STATES.put(UUID.fromString(entry.getKey()), state);
            }
        } catch (Exception ex) {
            LOGGER.warn("Could not load {}", statePath, ex);
        }
    }

    /**
     * A missing key reads as 0, which every check treats as already expired.
     */
    private static long getLong(JsonObject value, String key) {
        return value.has(key) ? value.get(key).getAsLong() : 0L;
    }

    /**
     * Rewrites the whole file from the map on each call. Only IOException is caught and logged, so
     * a write failure does not interrupt the command or tick that triggered it.
     */
    private static void saveState() {
        if (statePath == null) {
            return;
        }

        try {
            Files.createDirectories(statePath.getParent());
            JsonObject root = new JsonObject();
            JsonObject players = new JsonObject();

            for (Map.Entry<UUID, PlayerState> entry : PLAYER_STATES.entrySet()) {
                PlayerState state = entry.getValue();
                JsonObject value = new JsonObject();
                value.addProperty("voucherFlightUntil", state.voucherFlightUntil);
                value.addProperty("apexFlightUntil", state.apexFlightUntil);
                value.addProperty("apexCooldownUntil", state.apexCooldownUntil);
                value.addProperty("feedCooldownUntil", state.feedCooldownUntil);
                players.add(entry.getKey().toString(), value);
            }

            root.add("players", players);

            try (BufferedWriter writer = Files.newBufferedWriter(statePath)) {
                GSON.toJson(root, writer);
            }
        } catch (IOException ex) {
            LOGGER.warn("Could not save {}", statePath, ex);
        }
    }

    private static void send(class_3222 player, String message, class_124 color) {
        player.method_7353(class_2561.method_43470(message).method_27692(color), false);
    }

    /**
     * Rounds up to whole seconds with a minimum of one and shows at most the two largest units.
     * For example, 90,500 ms becomes 91 s and "1m 31s", 0 ms becomes "1s", and 3 days plus 1 ms
     * becomes "3d 0h".
     */
    private static String formatDuration(long millis) {
        long seconds = Math.max(1L, (millis + 999L) / 1000L);
        long days = seconds / 86_400L;
        long hours = (seconds % 86_400L) / 3_600L;
        long minutes = (seconds % 3_600L) / 60L;
        long remainingSeconds = seconds % 60L;

        if (days > 0L) {
            return days + "d " + hours + "h";
        }

        if (hours > 0L) {
            return hours + "h " + minutes + "m";
        }

        if (minutes > 0L) {
            return minutes + "m " + remainingSeconds + "s";
        }

        return remainingSeconds + "s";
    }

    private static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }

    /**
     * NONE's empty message is never shown, because handleFly calls toggleFlight only when the
     * source is not NONE.
     */
    private enum FlightSource {
        NONE(""),
        VOUCHER("Fly mode enabled."),
        APEX("Fly mode enabled."),
        BUILDER_CLAIM("Builder Claim Flight enabled.");

        private final String enabledMessage;

        FlightSource(String enabledMessage) {
            this.enabledMessage = enabledMessage;
        }
    }

    /**
     * Holds four expiry times as epoch milliseconds, with 0 meaning unset. A time counts as active
     * only while it is strictly greater than now.
     */
    private static final class PlayerState {
        private long voucherFlightUntil;
        private long apexFlightUntil;
        private long apexCooldownUntil;
        private long feedCooldownUntil;
    }
}
