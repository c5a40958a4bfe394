// Stand-in for ETF's ETFManager (optional mod, no registry serves it): only what this mod reflects on.
package traben.entity_texture_features.features;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import traben.entity_texture_features.features.player.ETFPlayerTexture;

/** Finds the texture variants and emissive textures the loaded resource packs hold. */
public final class ETFManager {
    private static final ETFManager INSTANCE = new ETFManager();

    private ETFManager() {}

    public static ETFManager getInstance() {
        return INSTANCE;
    }

    /**
     * The player's skin as ETF draws it: one of {@code vanilla} and its numbered variants in the packs
     * ({@code steve2.png}, {@code steve3.png}, ...), picked by the player's UUID, and that texture's emissive
     * ({@code _e}) texture if a pack holds one.
     */
    public ETFPlayerTexture getPlayerTexture(Player player, ResourceLocation vanilla) {
        String stem = vanilla.m_135815_().replaceFirst("\\.png$", "");
        int variants = 1;
        while (exists(new ResourceLocation(vanilla.m_135827_(), stem + (variants + 1) + ".png"))) variants++;
        int pick = Math.floorMod(player.m_20148_().getMostSignificantBits(), variants);
        String chosen = pick == 0 ? stem : stem + (pick + 1);
        ResourceLocation emissive = new ResourceLocation(vanilla.m_135827_(), chosen + "_e.png");
        return new ETFPlayerTexture(pick == 0 ? null : new ResourceLocation(vanilla.m_135827_(), chosen + ".png"),
                exists(emissive) ? emissive : null);
    }

    private static boolean exists(ResourceLocation texture) {
        return Minecraft.m_91087_().m_91098_().m_213713_(texture).isPresent();
    }
}
