package net.minecraft;

import com.daqem.jobsplus.integration.arc.holder.holders.powerup.PowerupInstance;
import com.daqem.jobsplus.player.job.powerup.Powerup;
import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * Stand-in for Minecraft's ServerPlayerEntity, with the Jobs+ powerups that Jobs+ mixes into it
 * (the host's players implement JobsServerPlayer too). Its UUID is the offline-mode one for its name; the host prints what the game would send it.
 */
public class class_3222 extends class_1657 {
    public final Map<PowerupInstance, Powerup> powerups = new HashMap<>();
    public String gameMode = "survival";
    public int permissionLevel;

    private final MinecraftServer server;
    private final GameProfile profile;
    private final class_1656 abilities = new class_1656();
    private final class_1702 hungerManager;
    private class_3218 world;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;

    public class_3222(MinecraftServer server, class_3218 world, String name) {
        this.server = server;
        this.world = world;
        this.profile = new GameProfile(offlineUuid(name), name);
        this.hungerManager = new class_1702(name);
    }

    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public UUID method_5667() {
        return profile.getId();
    }

    public GameProfile method_7334() {
        return profile;
    }

    public MinecraftServer method_5682() {
        return server;
    }

    public boolean method_7337() {
        return gameMode.equals("creative");
    }

    public boolean method_7325() {
        return gameMode.equals("spectator");
    }

    public boolean method_5687(int level) {
        return permissionLevel >= level;
    }

    public class_1656 method_31549() {
        return abilities;
    }

    public void method_7355() {
        System.out.println("* " + profile.getName() + " abilities: may fly " + abilities.field_7478 + ", flying " + abilities.field_7479);
    }

    public class_1702 method_7344() {
        return hungerManager;
    }

    /**
     * The overlay flag is ignored here; in Minecraft, true shows the message above the hotbar
     * instead of in chat.
     */
    public void method_7353(class_2561 message, boolean overlay) {
        System.out.println("[" + profile.getName() + "] " + message.getString());
    }

    public class_1937 method_37908() {
        return world;
    }

    public class_3218 method_51469() {
        return world;
    }

    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_14251(class_3218 world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        System.out.println("* " + profile.getName() + " is at " + x + " " + y + " " + z);
    }

    public Powerup jobsplus$getPowerup(PowerupInstance powerup) {
        return powerups.get(powerup);
    }
}
