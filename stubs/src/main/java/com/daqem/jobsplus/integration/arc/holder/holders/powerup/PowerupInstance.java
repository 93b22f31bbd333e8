package com.daqem.jobsplus.integration.arc.holder.holders.powerup;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;

/**
 * Stand-in for Jobs+'s powerup definitions: only the ones set up from the console are known.
 */
public final class PowerupInstance {
    private static final Map<class_2960, PowerupInstance> KNOWN = new HashMap<>();

    public static PowerupInstance of(class_2960 id) {
        return KNOWN.get(id);
    }

    public static PowerupInstance register(class_2960 id) {
        return KNOWN.computeIfAbsent(id, ignored -> new PowerupInstance());
    }
}
