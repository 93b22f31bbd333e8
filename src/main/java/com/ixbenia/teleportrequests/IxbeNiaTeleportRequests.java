/*
 * Adds /tpa, /tpahere, /tpaccept and /tpdeny commands to a Fabric server. Each request is stored
 * under a numeric id with an expiry tick, and the receiver answers either by id or by their newest
 * pending request. An accepted request becomes a scheduled teleport three seconds later. All
 * timing runs off a counter that the end-of-server-tick hook bumps once per tick; that hook also
 * expires old requests and drives the countdowns. The requests map, the per-receiver pointer to
 * the newest pending id and the scheduled list are shared state, and every removal from requests
 * is followed by refreshLatestRequest so the pointer never names a removed id.
 */
package com.ixbenia.teleportrequests;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;

public class IxbeNiaTeleportRequests implements ModInitializer {
    /**
     * At 20 ticks per second this is 1200 ticks, the 60 seconds promised in the request messages.
     */
    private static final long REQUEST_TIMEOUT_TICKS = 20L * 60L;
    /**
     * 60 ticks, the 3 second countdown; runScheduledTeleports announces seconds 2 and 1 from this
     * window before teleporting.
     */
    private static final long TELEPORT_DELAY_TICKS = 20L * 3L;

    /**
     * Pending requests keyed by their own id; entries leave on accept, deny, expiry or replacement
     * by a duplicate.
     */
    private final Map<Integer, TeleportRequest> requests = new HashMap<>();
    /**
     * Per receiver, the highest pending request id, used when /tpaccept or /tpdeny is typed
     * without a number. It is rebuilt by refreshLatestRequest, never edited by hand except right
     * after a new request is added.
     */
    private final Map<UUID, Integer> latestRequestByReceiver = new HashMap<>();
    private final List<ScheduledTeleport> scheduledTeleports = new ArrayList<>();

    /**
     * Ids start at 1 and only grow, so a higher id always means a newer request, and -1 can serve
     * as "none" in refreshLatestRequest.
     */
    private int nextRequestId = 1;
    /**
     * Ticks counted since the mod started, not world time; all expiry and teleport deadlines are
     * compared against this value.
     */
    private long serverTicks = 0L;

    @Override
    public void onInitialize() {
        // Commands are registered on every command-registration event; the tick handler is
        // registered once here.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> registerCommands(dispatcher));
        ServerTickEvents.END_SERVER_TICK.register(this::onServerTick);
    }

    private void registerCommands(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("tpa")
            .then(class_2170.method_9244("player", class_2186.method_9305())
                .executes(ctx -> createRequest(ctx, class_2186.method_9315(ctx, "player"), RequestType.TPA)))
        );

        dispatcher.register(class_2170.method_9247("tpahere")
            .then(class_2170.method_9244("player", class_2186.method_9305())
                .executes(ctx -> createRequest(ctx, class_2186.method_9315(ctx, "player"), RequestType.TPA_HERE)))
        );

        // The bare form uses the receiver's newest request; the numbered form, which the chat
        // buttons produce, targets one request exactly, with a minimum of 1 to match the id range.
        dispatcher.register(class_2170.method_9247("tpaccept")
            .executes(ctx -> acceptRequest(ctx, null))
            .then(class_2170.method_9244("request", IntegerArgumentType.integer(1))
                .executes(ctx -> acceptRequest(ctx, IntegerArgumentType.getInteger(ctx, "request"))))
        );

        dispatcher.register(class_2170.method_9247("tpdeny")
            .executes(ctx -> denyRequest(ctx, null))
            .then(class_2170.method_9244("request", IntegerArgumentType.integer(1))
                .executes(ctx -> denyRequest(ctx, IntegerArgumentType.getInteger(ctx, "request"))))
        );
    }

    /**
     * Returns 0 when a request to oneself is refused and 1 once the request is stored and
     * announced. method_9207 throws CommandSyntaxException when the command source has no player,
     * which is why the method declares it.
     */
    private int createRequest(CommandContext<class_2168> ctx, class_3222 receiver, RequestType type)
        throws CommandSyntaxException {
        class_3222 sender = ctx.getSource().method_9207();

        if (sender.method_5667().equals(receiver.method_5667())) {
            send(sender, error("You cannot send a teleport request to yourself."));
            return 0;
        }

        // Resending the same kind of request to the same player silently drops the older one, so
        // only the new id stays pending; a /tpa and a /tpahere between the same pair can coexist.
        removeDuplicateRequests(sender.method_5667(), receiver.method_5667(), type);

        int id = nextRequestId++;
        TeleportRequest request = new TeleportRequest(
            id,
            type,
            sender.method_5667(),
            sender.method_7334().getName(),
            receiver.method_5667(),
            receiver.method_7334().getName(),
            serverTicks + REQUEST_TIMEOUT_TICKS
        );

        requests.put(id, request);
        // Set directly because the new id is the highest one for this receiver;
        // removeDuplicateRequests has already refreshed the pointer for any removed older ids.
        latestRequestByReceiver.put(receiver.method_5667(), id);

        send(sender, info("Teleport request sent to " + receiver.method_7334().getName() + "."));
        if (type == RequestType.TPA) {
            send(sender, gray("They have 60 seconds to accept. If accepted, you will teleport to them after a 3 second countdown."));
            send(receiver, header("Teleport request"));
            send(receiver, info(sender.method_7334().getName() + " wants to teleport to you."));
        } else {
            send(sender, gray("They have 60 seconds to accept. If accepted, they will teleport to you after a 3 second countdown."));
            send(receiver, header("Teleport request"));
            send(receiver, info(sender.method_7334().getName() + " is asking you to teleport to them."));
        }
        send(receiver, gray("Choose one:"));
        // The buttons embed this request's id, so clicking an older message acts on that request
        // rather than on the newest one.
        send(receiver, buttonRow(id));

        // Plays a sound at the receiver's position as an audible cue for the incoming request.
        receiver.method_37908().method_8396(null, receiver.method_24515(), class_3417.field_14622.comp_349(), class_3419.field_15248, 1.0f, 1.2f);
        return 1;
    }

    /**
     * The request is removed before the sender is looked up, so if the sender has gone offline the
     * request is used up and 0 is returned. With /tpa the sender travels to the receiver; with
     * /tpahere the receiver travels to the sender.
     */
    private int acceptRequest(CommandContext<class_2168> ctx, Integer requestedId)
        throws CommandSyntaxException {
        class_3222 receiver = ctx.getSource().method_9207();
        // findRequest returns null both when the receiver has nothing pending and when the given
        // id is unknown, expired or belongs to another player, so one check covers all these
        // cases.
        TeleportRequest request = findRequest(receiver, requestedId);

        if (request == null) {
            send(receiver, error(requestedId == null ? "You do not have any pending teleport requests." : "That teleport request is no longer pending."));
            return 0;
        }

        requests.remove(request.id());
        refreshLatestRequest(receiver.method_5667());

        MinecraftServer server = receiver.method_5682();
        // The sender is fetched again by UUID because the stored request only holds ids and names,
        // and the player may have disconnected since.
        class_3222 sender = server == null ? null : server.method_3760().method_14602(request.senderId());
        if (sender == null) {
            send(receiver, error(request.senderName() + " is no longer online, so the teleport request was cancelled."));
            return 0;
        }

        if (request.type() == RequestType.TPA) {
            send(receiver, success("You accepted " + request.senderName() + "'s teleport request."));
            send(receiver, info(request.senderName() + " is being teleported to you in 3 seconds."));
            send(sender, success(receiver.method_7334().getName() + " accepted your teleport request."));
            send(sender, info("You are being teleported to " + receiver.method_7334().getName() + " in 3 seconds."));
            scheduleTeleport(request.type(), sender, receiver);
        } else {
            send(receiver, success("You accepted " + request.senderName() + "'s request."));
            send(receiver, info("You are being teleported to " + request.senderName() + " in 3 seconds."));
            send(sender, success(receiver.method_7334().getName() + " accepted your /tpahere request."));
            send(sender, info(receiver.method_7334().getName() + " is being teleported to you in 3 seconds."));
            // Traveler and destination swap here compared to the /tpa branch, which is what makes
            // /tpahere pull the receiver to the sender.
            scheduleTeleport(request.type(), receiver, sender);
        }
        return 1;
    }

    /**
     * Denying always succeeds once a request is found; the sender is told only if they are still
     * online.
     */
    private int denyRequest(CommandContext<class_2168> ctx, Integer requestedId)
        throws CommandSyntaxException {
        class_3222 receiver = ctx.getSource().method_9207();
        TeleportRequest request = findRequest(receiver, requestedId);

        if (request == null) {
            send(receiver, error(requestedId == null ? "You do not have any pending teleport requests." : "That teleport request is no longer pending."));
            return 0;
        }

        requests.remove(request.id());
        refreshLatestRequest(receiver.method_5667());

        send(receiver, gray("You declined " + request.senderName() + "'s teleport request."));

        MinecraftServer server = receiver.method_5682();
        class_3222 sender = server == null ? null : server.method_3760().method_14602(request.senderId());
        if (sender != null) {
            send(sender, error(receiver.method_7334().getName() + " declined your teleport request."));
        }

        return 1;
    }

    private void onServerTick(MinecraftServer server) {
        // The counter is incremented before expiry and teleport checks, so a deadline equal to the
        // new value is handled on this same tick.
        this.serverTicks += 1L;

        expireRequests(server);
        runScheduledTeleports(server);
    }

    private void expireRequests(MinecraftServer server) {
        Iterator<TeleportRequest> iterator = requests.values().iterator();
        while (iterator.hasNext()) {
            TeleportRequest request = iterator.next();
            // Requests whose deadline is still ahead are skipped; a request is dropped once
            // serverTicks is greater than or equal to expiresAtTick.
            if (request.expiresAtTick() > serverTicks) {
                continue;
            }

            // The request is removed through the iterator before refreshLatestRequest scans the
            // map, so the refresh cannot pick the expired id and the map is not changed outside
            // the iterator.
            iterator.remove();
            refreshLatestRequest(request.receiverId());

            class_3222 sender = server.method_3760().method_14602(request.senderId());
            class_3222 receiver = server.method_3760().method_14602(request.receiverId());
            if (sender != null) {
                send(sender, error("Your teleport request to " + request.receiverName() + " expired."));
            }
            if (receiver != null) {
                send(receiver, gray("The teleport request from " + request.senderName() + " expired."));
            }
        }
    }

    /**
     * Each entry is checked every tick. It is cancelled if either player is offline, announces the
     * remaining seconds as they drop, and teleports and leaves the list once its tick arrives.
     */
    private void runScheduledTeleports(MinecraftServer server) {
        Iterator<ScheduledTeleport> iterator = scheduledTeleports.iterator();

        while (iterator.hasNext()) {
            ScheduledTeleport scheduled = iterator.next();
            class_3222 traveler = server.method_3760().method_14602(scheduled.travelerId());
            class_3222 destination = server.method_3760().method_14602(scheduled.destinationId());

            // The stored names let the player who is still online be told who left, since the
            // departed player object is gone.
            if (traveler == null || destination == null) {
                notifyCountdownCancelled(scheduled, traveler, destination);
                iterator.remove();
                continue;
            }

            long ticksRemaining = scheduled.teleportAtTick() - serverTicks;
            // Rounding up maps 60 remaining ticks to 3, 40 to 2 and 39 to 2. Starting from
            // nextAnnouncementSecond 2, a delay of 60 ticks announces "2 seconds" at 40 remaining
            // and "1 second" at 20 remaining. The 3 is skipped because the accept messages already
            // said it.
            int secondsRemaining = (int) Math.ceil(ticksRemaining / 20.0D);

            // Announce each remaining whole second once, counting down from nextAnnouncementSecond
            if (secondsRemaining > 0 && secondsRemaining <= scheduled.nextAnnouncementSecond()) {
                sendCountdownMessage(scheduled.type(), traveler, destination, secondsRemaining);
                scheduled.markAnnouncementSent();
            }

            // Position is read from the destination at this tick, so the traveler lands where the
            // destination stands now, not where they stood when the request was accepted.
            if (serverTicks >= scheduled.teleportAtTick()) {
                teleportPlayer(traveler, destination);
                send(traveler, success("Teleported to " + destination.method_7334().getName() + "."));
                send(destination, success(traveler.method_7334().getName() + " has arrived."));
                iterator.remove();
            }
        }
    }

    /**
     * The deadline is counted from the accept tick, not from when the request was made.
     */
    private void scheduleTeleport(RequestType type, class_3222 traveler, class_3222 destination) {
        scheduledTeleports.add(new ScheduledTeleport(
            type,
            traveler.method_5667(),
            traveler.method_7334().getName(),
            destination.method_5667(),
            destination.method_7334().getName(),
            serverTicks + TELEPORT_DELAY_TICKS
        ));
    }

    /**
     * Moves the traveler into the destination's world at the destination's coordinates and facing,
     * so this also works across dimensions.
     */
    private static void teleportPlayer(class_3222 traveler, class_3222 destination) {
        class_3218 destinationWorld = destination.method_51469();
        traveler.method_14251(
            destinationWorld,
            destination.method_23317(),
            destination.method_23318(),
            destination.method_23321(),
            destination.method_36454(),
            destination.method_36455()
        );
    }

    private void sendCountdownMessage(RequestType type, class_3222 traveler, class_3222 destination, int secondsRemaining) {
        // Only exactly 1 takes the singular form; the countdown never calls this with 0 or less.
        String suffix = secondsRemaining == 1 ? " second." : " seconds.";
        if (type == RequestType.TPA) {
            send(traveler, info("Teleporting you to " + destination.method_7334().getName() + " in " + secondsRemaining + suffix));
            send(destination, info(traveler.method_7334().getName() + " will teleport to you in " + secondsRemaining + suffix));
        } else {
            send(traveler, info("Teleporting you to " + destination.method_7334().getName() + " in " + secondsRemaining + suffix));
            send(destination, info(traveler.method_7334().getName() + " will teleport to you in " + secondsRemaining + suffix));
        }
    }

    /**
     * Each player still online is told the other is gone; when both are offline, no message is
     * sent.
     */
    private void notifyCountdownCancelled(ScheduledTeleport scheduled, class_3222 traveler, class_3222 destination) {
        if (traveler != null) {
            send(traveler, error("Teleport cancelled because " + scheduled.destinationName() + " is no longer online."));
        }
        if (destination != null) {
            send(destination, error("Teleport cancelled because " + scheduled.travelerName() + " is no longer online."));
        }
    }

    /**
     * An explicit id is accepted only if it belongs to this receiver, so a player cannot accept or
     * deny someone else's request by guessing its number.
     */
    private TeleportRequest findRequest(class_3222 receiver, Integer requestedId) {
        Integer id = requestedId == null ? latestRequestByReceiver.get(receiver.method_5667()) : requestedId;
        if (id == null) {
            return null;
        }

        TeleportRequest request = requests.get(id);
        if (request == null || !request.receiverId().equals(receiver.method_5667())) {
            return null;
        }

        return request;
    }

    /**
     * Collects the ids first and removes them afterwards, so the map is not changed while the
     * stream is still reading it.
     */
    private void removeDuplicateRequests(UUID senderId, UUID receiverId, RequestType type) {
        List<Integer> duplicateIds = requests.values().stream()
            .filter(request -> request.senderId().equals(senderId))
            .filter(request -> request.receiverId().equals(receiverId))
            .filter(request -> request.type() == type)
            .map(TeleportRequest::id)
            .toList();

        for (Integer id : duplicateIds) {
            requests.remove(id);
        }

        refreshLatestRequest(receiverId);
    }

    // Points the receiver's default request at the highest remaining id, or clears it
    private void refreshLatestRequest(UUID receiverId) {
        // -1 works as "none found" because request ids start at 1.
        int latestId = -1;
        for (TeleportRequest request : requests.values()) {
            if (request.receiverId().equals(receiverId) && request.id() > latestId) {
                latestId = request.id();
            }
        }
        if (latestId == -1) {
            latestRequestByReceiver.remove(receiverId);
        } else {
            latestRequestByReceiver.put(receiverId, latestId);
        }
    }

    /**
     * Builds one chat line with two clickable parts separated by a space; each part carries the
     * full command with this request's id.
     */
    private static class_5250 buttonRow(int requestId) {
        return class_2561.method_43473()
            .method_10852(actionButton("[ACCEPT]", class_124.field_1060, "/tpaccept " + requestId, "Accept this teleport request"))
            .method_10852(class_2561.method_43470(" "))
            .method_10852(actionButton("[DECLINE]", class_124.field_1061, "/tpdeny " + requestId, "Decline this teleport request"));
    }

    /**
     * Applies the color, bold text, a click event holding the command and a hover event showing
     * the tooltip text, all on one label.
     */
    private static class_5250 actionButton(String label, class_124 color, String command, String hoverText) {
        return class_2561.method_43470(label).method_27694(style -> style
            .method_10977(color)
            .method_10982(true)
            .method_10958(new class_2558(class_2558.class_2559.field_11750, command))
            .method_10949(new class_2568(class_2568.class_5247.field_24342, class_2561.method_43470(hoverText))));
    }

    /**
     * header and the four helpers below all prefix "[Teleport] " and differ only in the formatting
     * applied, which keeps every message in the mod visually grouped.
     */
    private static class_5250 header(String message) {
        return class_2561.method_43470("[Teleport] " + message).method_27695(class_124.field_1065, class_124.field_1067);
    }

    private static class_5250 info(String message) {
        return class_2561.method_43470("[Teleport] " + message).method_27692(class_124.field_1054);
    }

    private static class_5250 success(String message) {
        return class_2561.method_43470("[Teleport] " + message).method_27692(class_124.field_1060);
    }

    private static class_5250 error(String message) {
        return class_2561.method_43470("[Teleport] " + message).method_27692(class_124.field_1061);
    }

    private static class_5250 gray(String message) {
        return class_2561.method_43470("[Teleport] " + message).method_27692(class_124.field_1080);
    }

    private static void send(class_3222 player, class_2561 message) {
        // The false flag sends the text to the chat log rather than the overlay line.
        player.method_7353(message, false);
    }

    private enum RequestType {
        TPA,
        TPA_HERE
    }

    private record TeleportRequest(
        int id,
        RequestType type,
        UUID senderId,
        String senderName,
        UUID receiverId,
        String receiverName,
        long expiresAtTick
    ) {
    }

    /**
     * A mutable class rather than a record because nextAnnouncementSecond changes as the countdown
     * runs. The names are kept so cancellation messages can mention a player who is no longer
     * online.
     */
    private static final class ScheduledTeleport {
        private final RequestType type;
        private final UUID travelerId;
        private final String travelerName;
        private final UUID destinationId;
        private final String destinationName;
        private final long teleportAtTick;
        /**
         * The next whole second still to be announced. It starts at 2 and drops by one after each
         * announcement, so each of seconds 2 and 1 is announced at most once.
         */
        private int nextAnnouncementSecond = 2;

        private ScheduledTeleport(
            RequestType type,
            UUID travelerId,
            String travelerName,
            UUID destinationId,
            String destinationName,
            long teleportAtTick
        ) {
            this.type = type;
            this.travelerId = travelerId;
            this.travelerName = travelerName;
            this.destinationId = destinationId;
            this.destinationName = destinationName;
            this.teleportAtTick = teleportAtTick;
        }

        private RequestType type() {
            return type;
        }

        private UUID travelerId() {
            return travelerId;
        }

        private String travelerName() {
            return travelerName;
        }

        private UUID destinationId() {
            return destinationId;
        }

        private String destinationName() {
            return destinationName;
        }

        private long teleportAtTick() {
            return teleportAtTick;
        }

        private int nextAnnouncementSecond() {
            return nextAnnouncementSecond;
        }

        private void markAnnouncementSent() {
            nextAnnouncementSecond--;
        }
    }
}
