// Stand-in for ETF's ETFPlayerTexture (optional mod, no registry serves it): only what this mod reflects on.
package traben.entity_texture_features.features.player;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/** A player's skin as ETF draws it. */
public final class ETFPlayerTexture {
    private final ResourceLocation variant;
    private final ResourceLocation emissive;

    /** {@code variant}: null for the vanilla skin; {@code emissive}: null for none. */
    public ETFPlayerTexture(ResourceLocation variant, ResourceLocation emissive) {
        this.variant = variant;
        this.emissive = emissive;
    }

    public ResourceLocation getBaseTextureIdentifierOrNullForVanilla(Player player) {
        return variant;
    }

    public ResourceLocation getBaseTextureEmissiveIdentifierOrNullForNone() {
        return emissive;
    }
}
