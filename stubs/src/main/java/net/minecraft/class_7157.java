package net.minecraft;

/**
 * Stand-in for Minecraft's CommandRegistryAccess; nothing here reads it.
 */
public interface class_7157 {
}
