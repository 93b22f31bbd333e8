package net.minecraft;

/**
 * Stand-in for Minecraft's SoundEvents: the note block pling.
 */
public final class class_3417 {
    public static final class_6880<class_3414> field_14622 = new class_6880<>(new class_3414(class_2960.method_60654("block.note_block.pling")));
}
