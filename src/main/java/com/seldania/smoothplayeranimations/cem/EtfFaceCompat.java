package com.seldania.smoothplayeranimations.cem;

import com.seldania.smoothplayeranimations.Platform;

import java.lang.reflect.Method;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Resolves the ETF (Entity Texture Features) skin variant and emissive texture
 * for a player.
 *
 * Reflection-only ({@code Class.forName}); absent → vanilla fallback.
 */
public final class EtfFaceCompat {

    public static final boolean PRESENT = Platform.isModLoaded("entity_texture_features");
    /** Full-bright packed light. */
    public static final int EMISSIVE_LIGHT = 0xF000F0;

    public record Skin(ResourceLocation base, ResourceLocation emissive) {
        public static Skin vanilla(ResourceLocation tex) {
            return new Skin(tex, null);
        }
    }

    private static boolean resolved;
    // ETFManager.getInstance() → getPlayerTexture(Player, ResourceLocation)
    private static Object manager;
    private static Method getPlayerTextureM;
    // ETFPlayerTexture.getBaseTextureIdentifierOrNullForVanilla(Player),
    //                  .getBaseTextureEmissiveIdentifierOrNullForNone()
    private static Method getBaseTexM;
    private static Method getEmissiveM;
    // Public API, used only if the direct manager lookup comes up empty.
    private static Method apiVariantM;   // getCurrentETFVariantTextureOfEntity(Entity, RL) → RL|null
    private static Method apiEmissiveM;  // getCurrentETFEmissiveTextureOfEntityOrNull(Entity, RL) → RL|null

    private EtfFaceCompat() {}

    /** Skin textures for this frame — ETF-resolved variant + emissive when active, else vanilla. */
    public static Skin resolve(AbstractClientPlayer player, ResourceLocation vanilla) {
        // Null vanilla yields a Skin whose base is null.
        if (!PRESENT || player == null || vanilla == null) return Skin.vanilla(vanilla);
        resolveMethods();
        ResourceLocation base = vanilla, emissive = null;
        try {
            // Primary: ETFPlayerTexture carries both the variant base and the emissive.
            if (manager != null && getPlayerTextureM != null && getBaseTexM != null) {
                Object pt = getPlayerTextureM.invoke(manager, player, vanilla);
                if (pt != null) {
                    Object b = getBaseTexM.invoke(pt, player);
                    if (b instanceof ResourceLocation rl) base = rl;
                    if (getEmissiveM != null) {
                        Object e = getEmissiveM.invoke(pt);
                        if (e instanceof ResourceLocation rl) emissive = rl;
                    }
                }
            }
            // Fallback to ETFApi only when the variant didn't resolve; likewise
            // for the emissive.
            if (vanilla.equals(base) && apiVariantM != null) {
                Object v = apiVariantM.invoke(null, player, vanilla);
                if (v instanceof ResourceLocation rl) base = rl;
            }
            if (emissive == null && apiEmissiveM != null) {
                Object e = apiEmissiveM.invoke(null, player, vanilla);
                if (e instanceof ResourceLocation rl) emissive = rl;
            }
        } catch (Throwable ignored) {
            // Any reflective failure discards partial results and falls back to the plain vanilla
            // skin.
            return Skin.vanilla(vanilla);
        }
        return new Skin(base, emissive);
    }

    private static synchronized void resolveMethods() {
        if (resolved) return;
        // Set before the lookup, so a failed lookup is not retried for the rest of the session.
        resolved = true;
        try {
            Class<?> mgrCl = Class.forName("traben.entity_texture_features.features.ETFManager");
            Object mgr = mgrCl.getMethod("getInstance").invoke(null);
            Method getPlayerTexM = mgrCl.getMethod("getPlayerTexture", Player.class, ResourceLocation.class);
            Class<?> ptCl = Class.forName("traben.entity_texture_features.features.player.ETFPlayerTexture");
            Method getBase = ptCl.getMethod("getBaseTextureIdentifierOrNullForVanilla", Player.class);
            Method getEmissive = ptCl.getMethod("getBaseTextureEmissiveIdentifierOrNullForNone");
            // Fields are assigned only after every lookup succeeded, so the primary path is either
            // fully set up or left entirely null.
            manager = mgr;
            getPlayerTextureM = getPlayerTexM;
            getBaseTexM = getBase;
            getEmissiveM = getEmissive;
        } catch (Throwable e) {
            // leave nulls → fall through to ETFApi below / vanilla fallback
            manager = null; getPlayerTextureM = null; getBaseTexM = null; getEmissiveM = null;
        }
        // Looked up independently, so ETFApi can still serve when the manager path failed.
        try {
            Class<?> api = Class.forName("traben.entity_texture_features.ETFApi");
            apiVariantM = api.getMethod("getCurrentETFVariantTextureOfEntity", Entity.class, ResourceLocation.class);
            apiEmissiveM = api.getMethod("getCurrentETFEmissiveTextureOfEntityOrNull", Entity.class, ResourceLocation.class);
        } catch (Throwable e) {
            apiVariantM = null; apiEmissiveM = null;
        }
    }
}
