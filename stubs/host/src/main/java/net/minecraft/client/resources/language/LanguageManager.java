// Stand-in for Minecraft's LanguageManager (no registry serves it): loads en_us from every namespace on reload.
package net.minecraft.client.resources.language;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

/** Every {@code lang/en_us.json} of every pack, upper packs overriding keys of lower ones, made the active table. */
public class LanguageManager implements ResourceManagerReloadListener {
    @Override
    public void m_6213_(ResourceManager manager) {
        Map<String, String> table = new HashMap<>();
        // Only en_us is loaded, whatever language is selected, unlike Minecraft, which loads the
        // selected language on top of en_us.
        for (ResourceLocation file : manager.m_214159_("lang", id -> id.m_135815_().equals("lang/en_us.json")).keySet()) {
            for (Resource resource : manager.m_213829_(file)) {
                try (Reader reader = new InputStreamReader(resource.m_215507_(), StandardCharsets.UTF_8)) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                        table.put(e.getKey(), e.getValue().getAsString());
                    }
                } catch (IOException | RuntimeException e) {
                    System.err.println("Failed to load " + file + " from " + resource.m_215506_() + ": " + e);
                }
            }
        }
        Language.inject(new Language(table));
    }
}
