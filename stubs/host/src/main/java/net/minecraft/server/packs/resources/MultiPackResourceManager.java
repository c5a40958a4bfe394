// Stand-in for Minecraft's MultiPackResourceManager (no registry serves it): a manager over an ordered pack list.
package net.minecraft.server.packs.resources;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;

/** Resources of the given packs, bottom pack first. */
public class MultiPackResourceManager implements ResourceManager {
    private final List<PackResources> packs;

    public MultiPackResourceManager(List<PackResources> packs) {
        this.packs = List.copyOf(packs);
    }

    @Override
    public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) {
        // Unlike Minecraft's manager, this stub never checks the filter section in a pack's
        // pack.mcmeta, so every listed file counts, and a later pack replaces an earlier pack's
        // entry.
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        for (PackResources pack : packs) {
            for (String ns : pack.m_5698_()) {
                pack.m_8031_(ns, path, (id, stream) -> {
                    if (filter.test(id)) out.put(id, new Resource(pack, stream));
                });
            }
        }
        return out;
    }

    @Override
    public List<Resource> m_213829_(ResourceLocation id) {
        List<Resource> out = new ArrayList<>();
        for (PackResources pack : packs) {
            IoSupplier<InputStream> stream = pack.m_8017_(id);
            if (stream != null) out.add(new Resource(pack, stream));
        }
        return out;
    }

    @Override
    public Optional<Resource> m_213713_(ResourceLocation id) {
        List<Resource> stack = m_213829_(id);
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack.get(stack.size() - 1));
    }
}
