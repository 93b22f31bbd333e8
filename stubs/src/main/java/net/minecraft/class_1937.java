package net.minecraft;

/**
 * Stand-in for Minecraft's World; the host prints each sound played.
 */
public class class_1937 {
    public final boolean field_9236 = false;

    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
        System.out.println("* sound " + sound.id() + " at " + pos.x() + " " + pos.y() + " " + pos.z());
    }
}
