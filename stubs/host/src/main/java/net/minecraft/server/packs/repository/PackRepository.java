// Stand-in for Minecraft's PackRepository (no registry serves it): available and selected packs.
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.server.packs.PackResources;

/** The packs on offer and the selected ones, bottom pack first. */
public class PackRepository {
    private final Map<String, Pack> available = new LinkedHashMap<>();
    private List<Pack> selected = List.of();

    /** Offers {@code packs}; only the required ones start selected. */
    public PackRepository(List<Pack> packs) {
        for (Pack pack : packs) available.put(pack.m_10446_(), pack);
        setSelected(List.of());
    }

    public Collection<Pack> getAvailablePacks() {
        return List.copyOf(available.values());
    }

    /** The selected packs, bottom first. */
    public Collection<Pack> m_10524_() {
        return selected;
    }

    public Collection<String> getSelectedIds() {
        return selected.stream().map(Pack::m_10446_).toList();
    }

    /** Selects the known packs of {@code ids} in that order (bottom first); required packs stay, at the bottom. */
    public void setSelected(Collection<String> ids) {
        List<Pack> list = new ArrayList<>();
        for (String id : ids) {
            Pack pack = available.get(id);
            if (pack != null && !list.contains(pack)) list.add(pack);
        }
        List<Pack> required = available.values().stream().filter(p -> p.isRequired() && !list.contains(p)).toList();
        list.addAll(0, required);
        selected = List.copyOf(list);
    }

    /** The files of every selected pack, bottom first. */
    public List<PackResources> openAllSelected() {
        return selected.stream().map(Pack::open).toList();
    }
}
