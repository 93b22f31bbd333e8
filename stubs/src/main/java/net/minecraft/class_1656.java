package net.minecraft;

/**
 * Stand-in for Minecraft's PlayerAbilities: may fly (field_7478) and is flying (field_7479).
 */
public class class_1656 {
    public boolean field_7478;
    public boolean field_7479;
}
