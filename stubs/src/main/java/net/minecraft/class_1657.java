package net.minecraft;

/**
 * Stand-in for Minecraft's PlayerEntity: the stack in the main hand.
 */
public class class_1657 {
    public class_1799 mainHandStack;

    public class_1799 method_5998(class_1268 hand) {
        return mainHandStack;
    }
}
