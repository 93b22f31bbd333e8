package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.server.MinecraftServer;

/**
 * Stand-in for Minecraft's ServerCommandSource: a player, or the console when there is none.
 */
public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;

    public class_2168(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.player = player;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    /**
     * Sends every message, whereas Minecraft's sendMessage skips silent sources, which this stub
     * cannot be.
     */
    public void method_9213(class_2561 message) {
        if (player != null) {
            player.method_7353(message, false);
        } else {
            System.out.println("[console] " + message.getString());
        }
    }
}
