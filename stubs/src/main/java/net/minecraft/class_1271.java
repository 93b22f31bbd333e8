package net.minecraft;

/**
 * Stand-in for Minecraft's TypedActionResult: the value an item use hands back.
 */
public record class_1271<T>(T value) {
    public static <T> class_1271<T> method_29237(T data, boolean swingHand) {
        return new class_1271<>(data);
    }
}
