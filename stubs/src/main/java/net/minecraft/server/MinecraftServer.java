/*
 * Drives a scripted server from console lines until a stop line or end of input. It builds the
 * command manager and fires the start event, then, line by line, it joins or edits players, ranks,
 * claims and held items, fires ticks, runs slash commands and lists creative tabs. It also
 * registers recipe displays and item entries and runs the REI client plugins on them, printing
 * each result with a leading asterisk.
 */
package net.minecraft.server;

import com.daqem.jobsplus.integration.arc.holder.holders.powerup.PowerupInstance;
import com.daqem.jobsplus.player.JobsServerPlayer;
import com.daqem.jobsplus.player.job.powerup.Powerup;
import com.daqem.jobsplus.player.job.powerup.PowerupState;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.data.ClaimedChunkImpl;
import dev.ftb.mods.ftbchunks.data.ClaimedChunkManagerImpl;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbranks.api.FTBRanksAPI;
import dev.ftb.mods.ftbranks.api.Rank;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;
import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;
import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import me.shedaniel.rei.api.common.entry.EntryStack;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1656;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_7923;

/**
 * Stand-in for Minecraft's dedicated server, the host's part of the start: it builds the command
 * manager, fires Fabric API's lifecycle and tick events, and reads the console lines that the README
 * lists until stop or the end of input.
 */
public class MinecraftServer {
    private static final class_2960 CLAIM_FLIGHT = class_2960.method_60655("jobsplus", "builder/ixbenia_claim_flight");
    private static final Set<String> PLAYER_LINES = Set.of("leave", "op", "gamemode", "powerup", "claim", "move", "give", "use");

    private final class_3324 playerManager = new class_3324();
    private final class_3218 world = new class_3218();
    private final List<Display> displays = new ArrayList<>();
    private final List<EntryStack<?>> items = new ArrayList<>();
    private class_2170 commandManager;

    public class_3324 method_3760() {
        return playerManager;
    }

    public void run(BufferedReader console) throws Exception {
        commandManager = new class_2170(class_2170.class_5364.field_25420, null);
        // Only SERVER_STARTED fires at start and only SERVER_STOPPING at the end, whereas Fabric
        // API on a real server also fires SERVER_STARTING before the first and SERVER_STOPPED
        // after the last.
        ServerLifecycleEvents.SERVER_STARTED.listeners().forEach(listener -> listener.onServerStarted(this));
        String line;
        while ((line = console.readLine()) != null && !line.trim().equals("stop")) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                handle(line, line.split("\\s+"));
            }
        }
        ServerLifecycleEvents.SERVER_STOPPING.listeners().forEach(listener -> listener.onServerStopping(this));
    }

    private void handle(String line, String[] words) throws Exception {
        class_3222 player = words.length > 1 ? playerManager.method_14566(words[1]) : null;
        if (player == null && PLAYER_LINES.contains(words[0])) {
            System.out.println("* no online player " + (words.length > 1 ? words[1] : ""));
            return;
        }
        switch (words[0]) {
            case "join" -> playerManager.method_14571().add(new Player(this, world, words[1]));
            case "leave" -> playerManager.method_14571().remove(player);
            case "op" -> player.permissionLevel = 2;
            case "gamemode" -> setGameMode(player, words[2]);
            case "rank" -> FTBRanksAPI.manager().ranks.computeIfAbsent(words[2], id -> new Rank()).members.add(class_3222.offlineUuid(words[1]));
            case "powerup" -> player.powerups.put(PowerupInstance.register(CLAIM_FLIGHT),
                    new Powerup(words[2].equals("active") ? PowerupState.ACTIVE : PowerupState.INACTIVE));
            case "claim" -> ClaimedChunkManagerImpl.getInstance().claims.put(new ChunkDimPos(player.method_37908(), player.method_24515()),
                    new ClaimedChunkImpl(new ChunkTeamData(Arrays.stream(words, 1, words.length).map(class_3222::offlineUuid).collect(Collectors.toSet()))));
            case "move" -> player.method_14251(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), 0.0f, 0.0f);
            case "give" -> give(player, class_2960.method_60654(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 1);
            case "use" -> use(player);
            case "creative" -> printCreativeTabs();
            case "tick" -> {
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                    // Each tick here fires only END_SERVER_TICK, with no START_SERVER_TICK and no
                    // world ticking, unlike a real server tick.
                    ServerTickEvents.END_SERVER_TICK.listeners().forEach(listener -> listener.onEndTick(this));
                }
            }
            case "recipe" -> {
                String[] sides = line.substring(line.indexOf(' ', 7) + 1).split("->");
                displays.add(new Display(class_2960.method_60654(words[1]), ingredients(sides[0]), ingredients(sides[1])));
            }
            case "item" -> items.add(new EntryStack<>(class_2960.method_60654(words[1])));
            case "rei" -> runRei();
            default -> {
                class_3222 sender = playerManager.method_14566(words[0]);
                if (line.startsWith("/") || sender != null && words.length > 1 && words[1].startsWith("/")) {
                    commandManager.execute(new class_2168(this, sender), line.substring(line.indexOf('/') + 1));
                } else {
                    System.out.println("* unknown console line: " + line);
                }
            }
        }
    }

    /**
     * As the game does: creative may fly, spectator flies, survival may not.
     */
    private static void setGameMode(class_3222 player, String gameMode) {
        class_1656 abilities = player.method_31549();
        player.gameMode = gameMode;
        abilities.field_7478 = !gameMode.equals("survival");
        abilities.field_7479 = gameMode.equals("spectator") || abilities.field_7478 && abilities.field_7479;
        player.method_7355();
    }

    private static void give(class_3222 player, class_2960 id, int count) {
        class_1792 item = class_7923.field_41178.entries.get(id);
        if (item == null) {
            System.out.println("* unknown item " + id);
            return;
        }
        player.mainHandStack = new class_1799(item, Math.min(count, item.method_7882()));
        printHand(player);
    }

    private static void use(class_3222 player) {
        class_1799 stack = player.method_5998(class_1268.field_5808);
        if (stack != null && stack.count > 0) {
            player.mainHandStack = stack.item.method_7836(player.method_37908(), player, class_1268.field_5808).value();
        }
        printHand(player);
    }

    private static void printHand(class_3222 player) {
        class_1799 stack = player.mainHandStack;
        System.out.println("* " + player.method_7334().getName() + " holds "
                + (stack == null || stack.count <= 0 ? "nothing" : stack.count + " " + itemId(stack.item)));
    }

    private static class_2960 itemId(class_1792 item) {
        return class_7923.field_41178.entries.entrySet().stream().filter(entry -> entry.getValue() == item)
                .map(Map.Entry::getKey).findFirst().orElseThrow();
    }

    private static String itemName(class_2960 id) {
        return class_2561.method_43471("item." + id.method_12836() + "." + id.method_12832()).getString();
    }

    private static void printCreativeTabs() {
        class_7923.field_44687.entries.forEach((id, group) -> {
            List<String> names = new ArrayList<>();
            group.entryCollector.accept(new class_1761.class_8128(), item -> names.add(itemName(itemId(item.method_8389()))));
            System.out.println("* tab " + id + " \"" + group.displayName.getString() + "\" (icon "
                    + itemName(itemId(group.icon.get().item)) + "): " + String.join(", ", names));
        });
    }

    private static List<EntryIngredient> ingredients(String side) {
        List<EntryIngredient> ingredients = new ArrayList<>();
        for (String id : side.trim().split(",")) {
            EntryIngredient ingredient = new EntryIngredient();
            ingredient.add(new EntryStack<>(class_2960.method_60654(id.trim())));
            ingredients.add(ingredient);
        }
        return ingredients;
    }

    private void runRei() throws ReflectiveOperationException {
        List<EntryStack<?>> entries = new ArrayList<>();
        class_7923.field_41178.entries.keySet().forEach(id -> entries.add(new EntryStack<>(id)));
        entries.addAll(items);
        DisplayRegistry displayRegistry = new DisplayRegistry();
        EntryRegistry entryRegistry = new EntryRegistry(entries);
        for (REIClientPlugin plugin : FabricLoader.getInstance().getEntrypoints("rei_client", REIClientPlugin.class)) {
            plugin.registerDisplays(displayRegistry);
            plugin.registerEntries(entryRegistry);
        }
        for (Display display : displays) {
            System.out.println("* display " + display.getDisplayLocation().orElseThrow() + (displayRegistry.isDisplayVisible(display) ? " shown" : " hidden"));
        }
        for (EntryStack<?> entry : entries) {
            System.out.println("* entry " + entry.getIdentifier() + (entryRegistry.entries.contains(entry) ? " kept" : " removed"));
        }
    }

    /**
     * A player as the server has it with Jobs+ installed, which mixes JobsServerPlayer into it.
     */
    public static final class Player extends class_3222 implements JobsServerPlayer {
        Player(MinecraftServer server, class_3218 world, String name) {
            super(server, world, name);
        }
    }
}
