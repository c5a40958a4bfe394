package com.seldania.smoothplayeranimations.cem;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seldania.smoothplayeranimations.SmoothAnim;

import dev.kosmx.playerAnim.api.layered.IAnimation;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * The CEM content of the loaded packs, read lazily after each reload:
 * <ul>
 * <li>the adopted pack: the topmost selected pack, not a face-animation pack, whose
 * {@code optifine/cem/player.jem} has animations; it covers the whole body through
 * {@link CemPlayerAnimation};</li>
 * <li>the face pack: the topmost face-animation pack ({@link FaPackAutoReload#isFaPackId}) with a
 * player .jem, whose geometry and animations feed {@link FaceOverlay};</li>
 * <li>the bundled {@code smoothplayeranimations:cem/player.json} (a pack may replace it): a rig
 * (it declares {@code variables}) for {@link HybridPlayerAnimation}, else plain clips for
 * {@link ClipPlayerAnimation}.</li>
 * </ul>
 */
public final class CemContent {

    private static final String JEM_DIR = "optifine/cem";
    private static final ResourceLocation JEM = new ResourceLocation("minecraft", JEM_DIR + "/player.jem");
    private static final ResourceLocation BUNDLED = SmoothAnim.id("cem/player.json");

    /** A pack's player .jem text, its folder (for referenced .jpm files) and the pack id. */
    public record AdoptedPack(String jem, String dir, String packId) {}

    private static int generation;
    private static boolean loaded;
    private static AdoptedPack adopted, face;
    private static CemAnim adoptedAnim, faceAnim;
    private static HybridRig rig;
    private static ClipSet clips;

    private CemContent() {}

    /** Bumped by every {@link #invalidate}; animations built before it are stale. */
    public static int generation() {
        return generation;
    }

    /** Drops every cache (ours, the three animations' and the face overlay's); the next query reloads. */
    public static void invalidate() {
        generation++;
        loaded = false;
        adopted = face = null;
        adoptedAnim = faceAnim = null;
        rig = null;
        clips = null;
        CemPlayerAnimation.onContentReload();
        ClipPlayerAnimation.onContentReload();
        HybridPlayerAnimation.onContentReload();
        FaceOverlay.invalidate();
    }

    /** Any animation to play: an adopted pack or the bundled rig/clips. */
    public static boolean hasContent() {
        ensure();
        return adoptedAnim != null || rig != null || clips != null;
    }

    /** An adopted pack animates the whole body. */
    public static boolean fullCoverage() {
        ensure();
        return adoptedAnim != null;
    }

    /** The adopted model poses its look from head_pitch/head_yaw, so no root look is injected. */
    public static boolean bakesLookFromHeadAngles() {
        ensure();
        return adoptedAnim != null && adoptedAnim.bakesLook;
    }

    /** Whether {@code a} is one of our animations built for the current content. */
    public static boolean isCurrent(IAnimation a) {
        return a instanceof CemPlayerAnimation c ? !c.isStale()
                : a instanceof HybridPlayerAnimation h ? !h.isStale()
                : a instanceof ClipPlayerAnimation k && !k.isStale();
    }

    /** The animation for the current content: adopted pack, else rig, else clips; null without content. */
    public static IAnimation newAnimation(AbstractClientPlayer p) {
        ensure();
        if (adoptedAnim != null) return new CemPlayerAnimation(p, adoptedAnim);
        if (rig != null) return new HybridPlayerAnimation(p, rig);
        return clips != null ? new ClipPlayerAnimation(p, clips) : null;
    }

    public static HybridRig rig() {
        ensure();
        return rig;
    }

    /** The adopted pack's animations, or null. */
    public static CemAnim get() {
        ensure();
        return adoptedAnim;
    }

    /** The face pack's animations, or null. */
    public static CemAnim faceAnim() {
        ensure();
        return faceAnim;
    }

    public static AdoptedPack facePack() {
        ensure();
        return face;
    }

    public static AdoptedPack adoptedPack() {
        ensure();
        return adopted;
    }

    /**
     * Reads a file of pack {@code packId}: {@code path} relative to {@code dir} in the minecraft
     * namespace, or a full {@code ns:path}. Null when the pack has no such file.
     */
    public static String readPackFile(String dir, String path, String packId) {
        try {
            ResourceLocation loc = path.indexOf(':') >= 0 ? ResourceLocation.m_135820_(path)
                    : new ResourceLocation("minecraft", dir + "/" + path);
            if (loc == null) return null;
            for (Resource r : Minecraft.m_91087_().m_91098_().m_213829_(loc)) {
                if (packId.equals(r.m_215506_())) return read(r);
            }
        } catch (Exception e) {
            SmoothAnim.LOGGER.warn("[cem] could not read {} from {}: {}", path, packId, e.toString());
        }
        return null;
    }

    private static void ensure() {
        if (!loaded) load(Minecraft.m_91087_().m_91098_());
    }

    /** Picks the face and adopted packs (top pack first) and the bundled rig or clips. */
    static void load(ResourceManager rm) {
        loaded = true;
        List<Resource> jems;
        try {
            jems = rm.m_213829_(JEM);
        } catch (Exception e) {
            jems = List.of();
        }
        for (int i = jems.size() - 1; i >= 0; i--) {
            Resource r = jems.get(i);
            String id = r.m_215506_();
            boolean fa = FaPackAutoReload.isFaPackId(id);
            if (fa ? face != null : adopted != null) continue;
            try {
                String text = read(r);
                CemAnim anim = new CemAnim(text);
                if (fa) {
                    face = new AdoptedPack(text, JEM_DIR, id);
                    faceAnim = anim.isEmpty() ? null : anim;
                } else if (!anim.isEmpty()) {
                    adopted = new AdoptedPack(text, JEM_DIR, id);
                    adoptedAnim = anim;
                }
            } catch (Exception e) {
                // A broken model is skipped; a lower pack may still provide one.
                SmoothAnim.LOGGER.warn("[cem] ignoring the player model of {}: {}", id, e.toString());
            }
        }
        try {
            Resource r = rm.m_213713_(BUNDLED).orElse(null);
            if (r != null) {
                JsonObject file = JsonParser.parseString(read(r)).getAsJsonObject();
                if (file.has("variables")) rig = new HybridRig(file);
                else clips = new ClipSet(file);
            }
        } catch (Exception e) {
            SmoothAnim.LOGGER.warn("[cem] bundled content {} not loaded: {}", BUNDLED, e.toString());
        }
        SmoothAnim.LOGGER.info("[cem] content generation {}: adopted {}, face {}, bundled {}", generation,
                adopted == null ? "none" : adopted.packId(), face == null ? "none" : face.packId(),
                rig != null ? "rig (" + rig.clipCount() + " clips)" : clips != null ? "clips (" + clips.size() + ")" : "none");
    }

    private static String read(Resource r) throws Exception {
        try (InputStream in = r.m_215507_()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
