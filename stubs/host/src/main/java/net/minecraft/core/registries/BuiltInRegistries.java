// Stand-in for Minecraft's BuiltInRegistries (no registry serves it): only what this mod and the start use.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/** The game's registries. */
public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    /** Items; unknown ones answer as air. */
    public static final Registry<Item> f_257033_ = new MappedRegistry<>(new ResourceLocation("minecraft", "air"));

    static {
        // Reading an item field runs Items' registrations before first use, as Minecraft's bootstrap does.
        Object bootstrap = Items.f_41852_;
    }
}
