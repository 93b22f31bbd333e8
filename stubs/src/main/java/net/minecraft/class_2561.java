package net.minecraft;

/**
 * Stand-in for Minecraft's Text.
 */
public interface class_2561 {
    /**
     * The text as the console shows it: translations from en_us.json, and a click command in
     * brackets after the text it is on.
     */
    String getString();

    static class_5250 method_43470(String string) {
        return new class_5250(string, null);
    }

    static class_5250 method_43471(String key) {
        return new class_5250(null, key);
    }

    static class_5250 method_43473() {
        return new class_5250("", null);
    }
}
