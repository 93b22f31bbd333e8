package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's Registry: entries by id, in registration order.
 */
public class class_2378<T> {
    public final Map<class_2960, T> entries = new LinkedHashMap<>();

    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        registry.entries.put(id, entry);
        return entry;
    }
}
