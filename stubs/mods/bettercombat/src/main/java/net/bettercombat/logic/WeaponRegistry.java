// Stand-in for Better Combat's WeaponRegistry (optional mod): what this mod reflects on, plus scenario state.
package net.bettercombat.logic;

import java.util.HashMap;
import java.util.Map;

import net.bettercombat.api.WeaponAttributes;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Weapon attributes by item id, as Better Combat loads them from its weapon attribute files. */
public final class WeaponRegistry {
    private static final Map<ResourceLocation, WeaponAttributes> ATTRIBUTES = new HashMap<>();

    private WeaponRegistry() {}

    /** The attributes of the stack's item, or null when the item is no Better Combat weapon. */
    public static WeaponAttributes getAttributes(ItemStack stack) {
        return stack.m_41619_() ? null : ATTRIBUTES.get(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()));
    }

    /** Scenario: makes {@code item} a weapon with these attributes ({@code pose} "none": no hold pose). */
    public static void register(String item, boolean twoHanded, String pose) {
        ATTRIBUTES.put(ResourceLocation.m_135820_(item),
                new WeaponAttributes(twoHanded, pose.equals("none") ? null : pose));
    }
}
