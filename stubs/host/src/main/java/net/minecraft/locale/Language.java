// Stand-in for Minecraft's Language (no registry serves it): the translation table Component resolves through.
package net.minecraft.locale;

import java.util.Map;

/** The active key-to-text table; the client injects the one loaded from the lang files. */
public class Language {
    private static volatile Language instance = new Language(Map.of());
    private final Map<String, String> table;

    public Language(Map<String, String> table) {
        this.table = table;
    }

    public static Language getInstance() {
        return instance;
    }

    public static void inject(Language language) {
        instance = language;
    }

    /** The translation of {@code key}, or the key itself when none is loaded. */
    public String getOrDefault(String key) {
        return table.getOrDefault(key, key);
    }
}
