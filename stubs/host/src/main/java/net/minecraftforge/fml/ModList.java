// Stand-in for Forge's ModList (no registry serves it): the mod ids of every META-INF/mods.toml on the class path.
package net.minecraftforge.fml;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The loaded mods, read once from the context class loader's mods.toml files. */
public final class ModList {
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]*)\"");
    private static ModList instance;
    private final Set<String> ids = new HashSet<>();

    private ModList() {
        try {
            for (URL url : Collections.list(Thread.currentThread().getContextClassLoader().getResources("META-INF/mods.toml"))) {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
                    // Only modId lines of [[mods]] tables count; dependency tables name other mods.
                    boolean inMods = false;
                    for (String line; (line = in.readLine()) != null; ) {
                        String t = line.trim();
                        if (t.startsWith("[")) inMods = t.equals("[[mods]]");
                        Matcher m = MOD_ID.matcher(line);
                        if (inMods && m.find()) ids.add(m.group(1));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized ModList get() {
        if (instance == null) instance = new ModList();
        return instance;
    }

    /** Whether a mod with this id is loaded. */
    public boolean isLoaded(String modId) {
        return ids.contains(modId);
    }
}
