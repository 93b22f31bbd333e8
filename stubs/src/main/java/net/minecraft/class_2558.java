package net.minecraft;

/**
 * Stand-in for Minecraft's ClickEvent: run a command.
 */
public record class_2558(class_2559 action, String value) {
    public enum class_2559 {
        field_11750
    }
}
