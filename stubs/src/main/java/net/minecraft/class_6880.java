package net.minecraft;

/**
 * Stand-in for Minecraft's RegistryEntry: comp_349 is its value.
 */
public record class_6880<T>(T comp_349) {
}
