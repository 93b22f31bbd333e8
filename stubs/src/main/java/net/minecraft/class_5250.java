/*
 * Holds a literal or a translation key, appended siblings and a style, and flattens them to a
 * string by translating the key, adding any click value, then the siblings' strings.
 */
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

/**
 * Stand-in for Minecraft's MutableText: a literal string or a translation key, its siblings and its
 * style. Keys resolve through assets/NAMESPACE/lang/en_us.json, NAMESPACE being the key's second part.
 */
public class class_5250 implements class_2561 {
    private static final Map<String, JsonObject> LANGUAGES = new HashMap<>();

    private final String literal;
    private final String translationKey;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(String literal, String translationKey) {
        this.literal = literal;
        this.translationKey = translationKey;
    }

    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    public class_5250 method_27692(class_124 formatting) {
        style = formatting == class_124.field_1067 ? style.method_10982(true) : style.method_10977(formatting);
        return this;
    }

    public class_5250 method_27695(class_124... formattings) {
        for (class_124 formatting : formattings) {
            method_27692(formatting);
        }
        return this;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) {
        style = styleUpdater.apply(style);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(translationKey == null ? literal : translate(translationKey));
        // Unlike Minecraft, whose plain string ignores style, this stub writes the click event
        // value in parentheses after the text.
        if (style.clickEvent() != null) {
            out.append('(').append(style.clickEvent().value()).append(')');
        }
        siblings.forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }

    private static String translate(String key) {
        String[] parts = key.split("\\.");
        JsonObject language = LANGUAGES.computeIfAbsent(parts.length > 1 ? parts[1] : "", namespace -> {
            try (InputStream in = class_5250.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json")) {
                return in == null ? new JsonObject() : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        });
        return language.has(key) ? language.get(key).getAsString() : key;
    }
}
