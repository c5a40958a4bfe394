/*
 * Maps an item's registry id to an intro clip and a loop clip for a held-item idle; the table is
 * filled once at class load and read through forItem.
 */
package com.seldania.smoothplayeranimations.state.content;

import com.seldania.smoothplayeranimations.SmoothAnim;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * Table mapping a held item to an optional custom idle clip (an intro→loop pair).
 */
public final class IdleItemAnimations {

    public record Entry(ResourceLocation intro, ResourceLocation loop) {}

    private static final Map<ResourceLocation, Entry> TABLE = new LinkedHashMap<>();

    static {
        entry("minecraft:poppy", "idle_item_rose_intro", "idle_item_rose_loop");
    }

    /**
     * Both clip names go through SmoothAnim.id; a repeated item id replaces the earlier entry.
     */
    private static void entry(String itemId, String intro, String loop) {
        TABLE.put(ResourceLocation.m_135820_(itemId), new Entry(SmoothAnim.id(intro), SmoothAnim.id(loop)));
    }

    /**
     * Returns null for a null item or for any item without an entry.
     */
    public static Entry forItem(Item item) {
        if (item == null) return null;
        return TABLE.get(BuiltInRegistries.f_257033_.m_7981_(item));
    }

    private IdleItemAnimations() {}
}
