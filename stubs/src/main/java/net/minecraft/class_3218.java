package net.minecraft;

/**
 * Stand-in for Minecraft's ServerWorld: it keeps the weather and the time of day, and the host
 * prints each change.
 */
public class class_3218 extends class_1937 {
    private boolean raining;
    private long timeOfDay;

    public void method_27910(int clearDuration, int rainDuration, boolean raining, boolean thundering) {
        this.raining = raining;
        System.out.println("* weather " + (raining ? "rain for " + rainDuration : "clear for " + clearDuration) + " ticks");
    }

    public void method_29199(long timeOfDay) {
        this.timeOfDay = timeOfDay;
        System.out.println("* time of day " + timeOfDay);
    }
}
