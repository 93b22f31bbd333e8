package dev.ftb.mods.ftbranks.api;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_3222;

/**
 * Stand-in for an FTB Ranks rank: the players it was given to.
 */
public class Rank {
    public final Set<UUID> members = new HashSet<>();

    public boolean isActive(class_3222 player) {
        return members.contains(player.method_5667());
    }
}
