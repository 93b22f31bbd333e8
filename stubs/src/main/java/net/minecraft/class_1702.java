package net.minecraft;

/**
 * Stand-in for Minecraft's HungerManager: the host prints each value set.
 */
public class class_1702 {
    private final String owner;

    public class_1702(String owner) {
        this.owner = owner;
    }

    public void method_7580(int foodLevel) {
        System.out.println("* " + owner + " food level " + foodLevel);
    }

    public void method_7581(float saturationLevel) {
        System.out.println("* " + owner + " saturation " + saturationLevel);
    }
}
