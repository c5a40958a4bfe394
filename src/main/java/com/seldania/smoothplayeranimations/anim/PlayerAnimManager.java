package com.seldania.smoothplayeranimations.anim;

import com.seldania.smoothplayeranimations.SmoothAnim;
import com.seldania.smoothplayeranimations.cem.CemContent;
import com.seldania.smoothplayeranimations.cem.CemPlayerAnimation;
import com.seldania.smoothplayeranimations.cem.LeaWindCompat;
import com.seldania.smoothplayeranimations.config.SmoothAnimConfig;
import com.seldania.smoothplayeranimations.pose.LanternPhysicsAnimation;
import com.seldania.smoothplayeranimations.pose.LeanContributor;
import com.seldania.smoothplayeranimations.pose.PoseComposer;
import com.seldania.smoothplayeranimations.state.ActionLogic;

import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.data.gson.AnimationSerializing;
import dev.kosmx.playerAnim.core.util.Ease;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;

/**
 * Owner of the four player-animation layers:
 * <ul>
 *   <li>{@code lower_body} — the base layer;</li>
 *   <li>{@code upper_body} — the action layer, registered above the others;</li>
 *   <li>{@code lean} — additive lean overlay, fed by the
 *       {@link LeanContributor} registered in {@link #registerLayers()};</li>
 *   <li>{@code lantern_physics} — pendulum sway of a held lantern, fed by
 *       {@link LanternPhysicsAnimation}.</li>
 * </ul>
 */
public final class PlayerAnimManager {
    private PlayerAnimManager() {}

    public static final ResourceLocation LOWER_LAYER_ID   = SmoothAnim.id("lower_body");
    public static final ResourceLocation UPPER_LAYER_ID   = SmoothAnim.id("upper_body");
    public static final ResourceLocation LEAN_LAYER_ID    = SmoothAnim.id("lean");
    public static final ResourceLocation LANTERN_LAYER_ID = SmoothAnim.id("lantern_physics");

    /**
     * Ids are matched exactly against the id passed to additiveClip.
     */
    private static final Set<ResourceLocation> AIM_FOLLOW_ANIMS = Set.of(
            SmoothAnim.id("use_bow"),
            SmoothAnim.id("use_crossbow"),
            SmoothAnim.id("hold_crossbow"));

    /** Standard fade curve for keyframe and CEM plays. */
    private static final Ease FADE_EASING = Ease.INOUTSINE;
    /** Fade-in curve for additive clips played on top of the base. */
    private static final Ease ADDITIVE_FADE_IN_EASING = Ease.OUTCUBIC;

    // ------------------------------------------------------------------
    // Layer registration
    // ------------------------------------------------------------------

    public static void registerLayers() {
        SmoothAnimConfig cfg = SmoothAnimConfig.get();
        int basePriority  = cfg.general.modPriority;
        // The action layer sits 1900 above the base, so it stays above lean (base + 1) and lantern
        // (base + 2) whatever modPriority is. With modPriority 1000, the layers are base 1000,
        // lean 1001, lantern 1002 and action 2900.
        int actionPriority = cfg.general.modPriority + 1000 + 900;

        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(
                LOWER_LAYER_ID, basePriority, player -> new ModifierLayer<>());

        // "lean" runs immediately above the base layer.
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(
                LEAN_LAYER_ID, basePriority + 1, player -> {
                    ModifierLayer<IAnimation> leanLayer = new ModifierLayer<>();
                    // Players that are not AbstractClientPlayer get an empty lean layer with no
                    // composer.
                    if (player instanceof AbstractClientPlayer acp) {
                        // The lean stands down while a full-body owner, LeaWind's yaw
                        // handling, or a fully covering CEM animation drives the body.
                        java.util.function.BooleanSupplier leanOwnedExternally =
                                () -> fullBodyOwnedExternally(acp)
                                        || LeaWindCompat.ownsYaw(acp)
                                        || SmoothAnimConfig.get().procedural.cemAnimation
                                        && CemContent.fullCoverage();
                    PoseComposer composer = new PoseComposer();
                    composer.add(new LeanContributor(acp, leanOwnedExternally));
                    leanLayer.setAnimation(composer);
                    }
                    return leanLayer;
                });

        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(
                LANTERN_LAYER_ID, basePriority + 2, player -> {
                    // Persistent physics follower that gives a held lantern its
                    // pendulum sway. Runs above `lean`.
                    ModifierLayer<IAnimation> lanternLayer = new ModifierLayer<>();
                    if (player instanceof AbstractClientPlayer acp) {
                        LanternPhysicsAnimation anim = new LanternPhysicsAnimation(
                                acp, () -> lanternOwnedExternally(acp));
                        lanternLayer.setAnimation(anim);
                    }
                    return lanternLayer;
                });

        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(
                UPPER_LAYER_ID, actionPriority, player -> new ModifierLayer<>());

        SmoothAnim.LOGGER.info("SmoothAnim layers registered (base={}, action={}).", basePriority, actionPriority);
    }

    /**
     * Refresh ParCool's state and report whether an exclusive full-body owner
     * (Emotecraft or ParCool) is currently playing.
     */
    public static boolean refreshExclusiveFullBodyOwner(AbstractClientPlayer player) {
        // ParCool is refreshed before the check. isExclusiveFullBodyOwner on its own reads
        // whatever state the last refresh left.
        ParCoolCompat.refresh(player);
        return isExclusiveFullBodyOwner(player);
    }

    public static boolean isExclusiveFullBodyOwner(AbstractClientPlayer player) {
        return EmotecraftCompat.isPlaying(player)
                || ParCoolCompat.isPlaying(player);
    }

    /** Whether Better Combat's attack, Sitting Plus, or an exclusive full-body
     *  owner currently drives the body. */
    private static boolean fullBodyOwnedExternally(AbstractClientPlayer player) {
        return BetterCombatCompat.isBcAttackActive(player)
                || SittingPlusCompat.isSitting(player)
                || isExclusiveFullBodyOwner(player);
    }

    /** Lantern physics stands down while the body or the arms are owned by another source. */
    private static boolean lanternOwnedExternally(AbstractClientPlayer player) {
        return fullBodyOwnedExternally(player) || armsOwnedExternally(player);
    }

    public static boolean armsOwnedExternally(AbstractClientPlayer player) {
        // The two-argument variant lets a caller that already has the Better Combat verdict avoid
        // computing it again.
        return armsOwnedExternally(player,
                BetterCombatCompat.bcOwnsArms(player));
    }

    /** Variant taking an already computed Better Combat arm-ownership verdict. */
    public static boolean armsOwnedExternally(AbstractClientPlayer player, boolean bcOwnsArms) {
        // The checks short-circuit, so the reflective walk in hasOtherActiveLayer runs only when
        // both cheaper checks are false.
        return bcOwnsArms
                || MixinAnimCompat.ownsArms(player)
                || hasOtherActiveLayer(player);
    }

    private static LanternPhysicsAnimation lanternAnimation(AbstractClientPlayer player) {
        ModifierLayer<IAnimation> lanternLayer = layer(player, LANTERN_LAYER_ID);
        // Returns null when the lantern layer is missing or holds something other than
        // LanternPhysicsAnimation.
        return lanternLayer != null && lanternLayer.getAnimation() instanceof LanternPhysicsAnimation anim
                ? anim : null;
    }

    /** Restart the lantern chain's simulation so a stale sway snaps back to rest. */
    public static void resetLantern(AbstractClientPlayer player) {
        LanternPhysicsAnimation lantern = lanternAnimation(player);
        if (lantern != null) {
            lantern.reset();
        }
    }

    // ------------------------------------------------------------------
    // Layer accessors
    // ------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    private static ModifierLayer<IAnimation> layer(AbstractClientPlayer player, ResourceLocation id) {
        IAnimation l = PlayerAnimationAccess.getPlayerAssociatedData(player).get(id);
        // Returns null for an unregistered id or a non-ModifierLayer entry. The cast is unchecked
        // because the generic type cannot be tested at runtime.
        return l instanceof ModifierLayer<?> ? (ModifierLayer<IAnimation>) l : null;
    }

    private static ModifierLayer<IAnimation> lowerLayer(AbstractClientPlayer player) {
        return layer(player, LOWER_LAYER_ID);
    }

    private static ModifierLayer<IAnimation> upperLayer(AbstractClientPlayer player) {
        return layer(player, UPPER_LAYER_ID);
    }

    /**
     * This is the same lookup as getAnimationTyped, including the blocked redirect and the
     * smoothing choice, returned as Object.
     */
    public static Object getAnimation(ResourceLocation id) {
        return getAnimationTyped(id);
    }

    // ------------------------------------------------------------------
    // Animation registry: every loaded KosmX animation, keyed by ResourceLocation.
    // ------------------------------------------------------------------

    /** Raw KosmX animations by id. */
    private static final Map<ResourceLocation, KeyframeAnimation> KOSMX_ANIMATIONS = new HashMap<>();
    /** Smoothed variants built at load time by {@link AnimationSmoothing}. */
    private static final Map<ResourceLocation, KeyframeAnimation> KOSMX_ANIMATIONS_SMOOTH = new HashMap<>();

    /** The KosmX animation for an id, or null when unknown or blocked without fallback. */
    private static KeyframeAnimation getAnimationTyped(ResourceLocation id) {
        // The redirect happens before the lookup, so the raw clip, the smoothed clip and every
        // cache keyed by the requested id all reflect the fallback clip.
        if (BuiltinHxsGate.blocked(id)) {
            // Blocked ids redirect to their MitMod counterpart; ids without one play nothing.
            ResourceLocation mit = BuiltinHxsGate.mitFallback(id);
            if (mit == null) return null;
            id = mit;
        }
        KeyframeAnimation raw = KOSMX_ANIMATIONS.get(id);
        if (raw == null) return null;
        // With smooth interpolation enabled, play the smoothed variant, falling back to raw.
        return SmoothAnimConfig.get().general.smoothInterpolation
                ? KOSMX_ANIMATIONS_SMOOTH.getOrDefault(id, raw)
                : raw;
    }

    /** (Re)load every {@code player_animations/} file — pack-overridable. */
    public static void reloadKosmxAnimations(ResourceManager manager) {
        // Both maps are emptied before loading, so clips from packs that are no longer active do
        // not survive a reload. LENGTH_CACHE and ONE_HANDED_HOLD are not touched here;
        // clearLengthCaches drops those.
        KOSMX_ANIMATIONS.clear();
        KOSMX_ANIMATIONS_SMOOTH.clear();
        var resources = manager.m_214159_("player_animations",
                loc -> loc.m_135815_().endsWith(".json"));
        for (var entry : resources.entrySet()) {
            // A failing file is logged and skipped without stopping the rest. Clips already read
            // from that file before the failure stay registered.
            try (InputStream input = entry.getValue().m_215507_()) {
                for (KeyframeAnimation anim : AnimationSerializing.deserializeAnimation(input)) {
                    // Lowercased so the name matches lowercase ResourceLocation ids.
                    String name = PlayerAnimationRegistry.serializeTextToString((String) anim.extraData.get("name"))
                            .toLowerCase(java.util.Locale.ROOT);
                    // The id takes its namespace from the file's location and its path from the
                    // clip's "name", not from the file name. Two clips with the same name in one
                    // namespace overwrite each other, and the last one read wins.
                    ResourceLocation rl = new ResourceLocation(entry.getKey().m_135827_(), name);
                    KOSMX_ANIMATIONS.put(rl, anim);
                    // Build the smoothed variant now so its cost never lands on a first play.
                    KOSMX_ANIMATIONS_SMOOTH.put(rl, AnimationSmoothing.optimize(anim));
                }
            } catch (Exception ex) {
                SmoothAnim.LOGGER.error("Failed to load animation {}: {}", entry.getKey(), ex.toString());
            }
        }
        SmoothAnim.LOGGER.info("SmoothAnim loaded {} player animations (KosmX, plural path).",
                KOSMX_ANIMATIONS.size());
    }

    // ------------------------------------------------------------------
    // Cached clip metadata
    // ------------------------------------------------------------------

    /** Cached animation lengths (ticks); -1 marks a clip without a usable length. */
    private static final Map<ResourceLocation, Integer> LENGTH_CACHE = new HashMap<>();
    /** Whether a clip animates exactly one hand, cached per id. */
    private static final Map<ResourceLocation, Boolean> ONE_HANDED_HOLD = new HashMap<>();

    /** Drop the cached clip-length and hold-shape data. */
    public static void clearLengthCaches() {
        LENGTH_CACHE.clear();
        ONE_HANDED_HOLD.clear();
    }

    /** Reads the clip's stopTick once per id; infinite or unresolved clips yield the fallback.
     *  Unresolved clips are not cached. */
    private static int cachedLengthTicks(ResourceLocation id, int fallback) {
        Integer cached = LENGTH_CACHE.get(id);
        // A cached -1 means the clip is known but has no usable length. The fallback itself is
        // never cached, so each caller's own fallback applies.
        if (cached != null) return cached >= 0 ? cached : fallback;
        int value = -1;
        KeyframeAnimation anim = getAnimationTyped(id);
        // The cached value depends on the blocked redirect and on smoothInterpolation at the first
        // lookup. If either changes, clearLengthCaches must run before the new length is seen.
        if (anim != null) {
            // Infinite clips and clips with stopTick <= 0 both cache -1. For example, stopTick 40
            // caches 40, while stopTick 0 caches -1 and returns the fallback.
            if (!anim.isInfinite && anim.stopTick > 0) value = anim.stopTick;
            LENGTH_CACHE.put(id, value);
        }
        return value >= 0 ? value : fallback;
    }

    /** Cached clip length in ticks, or {@code fallback}. */
    public static int animationLengthTicks(ResourceLocation id, int fallback) {
        return cachedLengthTicks(id, fallback);
    }

    /** The clip's endTick, or {@code fallback} when the clip is missing or has none. */
    public static int animationEndTick(ResourceLocation id, int fallback) {
        // Unlike the length, endTick is read fresh on every call and is not cached.
        KeyframeAnimation anim = getAnimationTyped(id);
        if (anim != null && anim.endTick > 0) return anim.endTick;
        return fallback;
    }

    // ------------------------------------------------------------------
    // Playback
    // ------------------------------------------------------------------

    private static IAnimation playerAnimationFor(AbstractClientPlayer player, KeyframeAnimation animation) {
        // KosmxItemRotation applies the clip's item rotation to the held stack.
        return new KosmxItemRotation(new KeyframeAnimationPlayer(animation), animation);
    }
    public static void play(AbstractClientPlayer player, ModifierLayer<IAnimation> layer,
                            ResourceLocation animId, Set<String> allowedBones, int fadeTicks) {
        play(player, layer, animId, allowedBones, fadeTicks, false);
    }

    /**
     * Play, optionally handing {@link PartMaskAnimation} position ownership of the
     * kept bones to the wrapped animation ({@code positionFromBelow}).
     */
    public static void play(AbstractClientPlayer player, ModifierLayer<IAnimation> layer,
                            ResourceLocation animId, Set<String> allowedBones,
                            int fadeTicks, boolean positionFromBelow) {
        play(player, layer, animId, allowedBones, fadeTicks, positionFromBelow, false);
    }

    /** One-shot additive play on the given layer. */
    public static void playAdditive(AbstractClientPlayer p, Layer layer, ResourceLocation animId, int fadeTicks) {
        playAdditive(p, layer, animId, fadeTicks, null, false);
    }

    /** Additive play, with {@code overrideRotBones} handed to {@link AdditiveAnimation}. */
    public static void playAdditive(AbstractClientPlayer p, Layer layer, ResourceLocation animId, int fadeTicks,
                                    Set<String> overrideRotBones) {
        playAdditive(p, layer, animId, fadeTicks, overrideRotBones, false);
    }

    /** Additive play, optionally mirrored left/right. */
    public static void playAdditive(AbstractClientPlayer p, Layer layer, ResourceLocation animId, int fadeTicks,
                                    Set<String> overrideRotBones, boolean mirror) {
        ModifierLayer<IAnimation> modLayer = layerFor(p, layer);
        IAnimation toPlay = additiveClip(p, animId, overrideRotBones, mirror);
        if (modLayer == null || toPlay == null) return;
        // Additive clips fade in with OUTCUBIC, while keyframe and CEM plays use INOUTSINE.
        replaceWithFade(modLayer, AbstractFadeModifier.standardFadeIn(fadeTicks, ADDITIVE_FADE_IN_EASING), toPlay);
    }

    /** Plays two additive clips layered on one layer; if one is missing the other plays alone. */
    public static void playDualAdditive(AbstractClientPlayer p, Layer layer,
                                        ResourceLocation firstId, boolean firstMirror,
                                        ResourceLocation secondId, boolean secondMirror,
                                        int fadeTicks, Set<String> overrideRotBones) {
        ModifierLayer<IAnimation> modLayer = layerFor(p, layer);
        if (modLayer == null) return;
        IAnimation first = additiveClip(p, firstId, overrideRotBones, firstMirror);
        IAnimation second = additiveClip(p, secondId, overrideRotBones, secondMirror);
        // When both clips resolve, they play together through LayeredAnimation. When only one
        // resolves, that one plays alone.
        IAnimation toPlay = first != null && second != null ? new LayeredAnimation(first, second)
                : first != null ? first : second;
        if (toPlay == null) return;
        replaceWithFade(modLayer, AbstractFadeModifier.standardFadeIn(fadeTicks, ADDITIVE_FADE_IN_EASING), toPlay);
    }

    /**
     * Whether the clip animates exactly one hand — through the arm bone or the
     * item bone of that side. Cached per id.
     */
    public static boolean isOneHandedHold(ResourceLocation animId) {
        if (animId == null) return false;
        Boolean cached = ONE_HANDED_HOLD.get(animId);
        if (cached != null) return cached;
        KeyframeAnimation animation = getAnimationTyped(animId);
        if (animation == null) return false; // unresolved clips don't enter the cache
        Map<String, KeyframeAnimation.StateCollection> parts = animation.getBodyParts();
        boolean left = hasHoldBone(parts, "left_arm") || hasHoldBone(parts, "left_item");
        boolean right = hasHoldBone(parts, "right_arm") || hasHoldBone(parts, "right_item");
        // Exactly one side must be animated. Left only or right only gives true; both sides or
        // neither gives false.
        boolean oneHanded = left ^ right;
        ONE_HANDED_HOLD.put(animId, oneHanded);
        return oneHanded;
    }

    /** True when the body parts hold a bone matching {@code snake}, ignoring
     *  case and underscores. */
    private static boolean hasHoldBone(Map<String, KeyframeAnimation.StateCollection> parts, String snake) {
        // "left_arm" becomes "leftarm", so keys such as "leftArm", "left_arm" and "LEFTARM" all
        // match.
        String compact = snake.replace("_", "");
        for (String key : parts.keySet()) {
            if (key.replace("_", "").equalsIgnoreCase(compact)) return true;
        }
        return false;
    }

    private static IAnimation additiveClip(AbstractClientPlayer p, ResourceLocation animId,
                                           Set<String> overrideRotBones, boolean mirror) {
        if (animId == null) return null;
        KeyframeAnimation animation = getAnimationTyped(animId);
        if (animation == null) return null;
        IAnimation src = playerAnimationFor(p, animation);
        // Wrapper order from the inside out is keyframe player, KosmxAdditivePosition, optional
        // MirrorAnimation, AdditiveAnimation, then optional AimFollowAnimation. The mirror
        // therefore flips the positioned source before the additive step sees it.
        src = new KosmxAdditivePosition(src, animation);
        // Mirroring wraps the source underneath the additive wrapper.
        if (mirror) src = new MirrorAnimation(src, animation);
        // The trailing 0f is the attack-tick input; only playAdditiveAttack passes a non-zero
        // value.
        IAnimation toPlay = new AdditiveAnimation(src, animation, overrideRotBones, mirror, 0f);
        // Bow and crossbow clips follow the player's aim.
        if (AIM_FOLLOW_ANIMS.contains(animId)) toPlay = new AimFollowAnimation(toPlay, p, mirror);
        return toPlay;
    }

    /**
     * Additive attack clip timed by {@code attackTicks}; replaces the layer's
     * animation directly, without a fade.
     */
    public static void playAdditiveAttack(AbstractClientPlayer p, Layer layer, ResourceLocation animId,
                                          float attackTicks, Set<String> overrideRotBones, boolean mirror) {
        ModifierLayer<IAnimation> modLayer = layerFor(p, layer);
        if (modLayer == null || animId == null) return;
        KeyframeAnimation animation = getAnimationTyped(animId);
        if (animation == null) return;
        IAnimation src = playerAnimationFor(p, animation);
        src = new KosmxAdditivePosition(src, animation);
        if (mirror) src = new MirrorAnimation(src, animation);
        // setAnimation swaps immediately, so the attack starts on its first frame with no fade-in.
        modLayer.setAnimation(new AdditiveAnimation(src, animation, overrideRotBones, mirror, attackTicks));
    }

    public static void play(AbstractClientPlayer player, ModifierLayer<IAnimation> layer,
                            ResourceLocation animId, Set<String> allowedBones,
                            int fadeTicks, boolean positionFromBelow, boolean mirror) {
        play(player, layer, animId, allowedBones, fadeTicks, positionFromBelow, mirror, null);
    }

    /**
     * Variant with an optional arm crouch-compensation condition, handed to the
     * part mask when bones are masked.
     */
    public static void play(AbstractClientPlayer player, ModifierLayer<IAnimation> layer,
                            ResourceLocation animId, Set<String> allowedBones,
                            int fadeTicks, boolean positionFromBelow, boolean mirror,
                            java.util.function.BooleanSupplier armCrouchComp) {
        // A null layer or id, or an unresolved clip, leaves the layer's current animation playing
        // untouched.
        if (layer == null || animId == null) return;
        KeyframeAnimation animation = getAnimationTyped(animId);
        if (animation == null) return;
        IAnimation toPlay = playerAnimationFor(player, animation);
        // MirrorAnimation plays the clip flipped left/right.
        if (mirror) toPlay = new MirrorAnimation(toPlay, animation);
        if (allowedBones != null) {
            // Restrict the clip to the allowed bones.
            toPlay = new PartMaskAnimation(toPlay, allowedBones, positionFromBelow)
                    .armCrouchCompensation(armCrouchComp);
        }
        replaceWithFade(layer, AbstractFadeModifier.standardFadeIn(fadeTicks, FADE_EASING), toPlay);
    }

    /** Base-layer play, CEM allowed. */
    public static void playBase(AbstractClientPlayer p, ResourceLocation animId, int fadeTicks) {
        playBase(p, animId, fadeTicks, true);
    }

    /**
     * Base-layer play. When CEM is allowed and enabled and CEM content exists, a
     * non-null {@code animId} plays the CEM animation instead of the keyframe clip.
     */
    public static void playBase(AbstractClientPlayer p, ResourceLocation animId, int fadeTicks, boolean allowCem) {
        SmoothAnimConfig.Procedural procedural = SmoothAnimConfig.get().procedural;
        // A null animId skips CEM and reaches play, which returns on a null id. playBase with a
        // null id therefore changes nothing.
        if (animId != null && allowCem && procedural.cemAnimation && CemContent.hasContent()) {
            playCemAnimation(p, fadeTicks);
            return;
        }
        play(p, lowerLayer(p), animId, null, fadeTicks);
    }

    /** Always plays the keyframe clip on the base layer, bypassing CEM. */
    public static void playBaseKeyframe(AbstractClientPlayer p, ResourceLocation animId, int fadeTicks) {
        play(p, lowerLayer(p), animId, null, fadeTicks);
    }

    private static void playCemAnimation(AbstractClientPlayer p, int fadeTicks) {
        ModifierLayer<IAnimation> layer = lowerLayer(p);
        if (layer == null) return;
        // If the layer already holds the current CEM animation, repeated calls return here instead
        // of restarting it with a new fade.
        if (CemContent.isCurrent(layer.getAnimation())) return;
        // Leave the layer untouched when no CEM animation is available.
        IAnimation base = CemContent.newAnimation(p);
        if (base == null) return;
        replaceWithFade(layer, AbstractFadeModifier.standardFadeIn(fadeTicks, FADE_EASING), base);
    }

    public enum Layer {
        BASE,
        UPPER
    }

    private static ModifierLayer<IAnimation> layerFor(AbstractClientPlayer p, Layer which) {
        return which == Layer.UPPER ? upperLayer(p) : lowerLayer(p);
    }

    // ------------------------------------------------------------------
    // Masked play
    // ------------------------------------------------------------------

    /** Masked play with CEM allowed. */
    public static void playMasked(AbstractClientPlayer p, Layer layer, ResourceLocation animId,
                                  String maskSpec, int fadeTicks, boolean positionFromBelow, boolean mirror) {
        playMasked(p, layer, animId, maskSpec, fadeTicks, positionFromBelow, mirror, true);
    }

    /**
     * Masked play on a layer. {@code maskSpec} is a bone-mask string for
     * {@link BoneGroups#parseMask}; null/blank plays unmasked. A masked base-layer
     * play with CEM allowed, enabled and available plays the CEM animation with
     * per-frame arm yielding instead.
     */
    public static void playMasked(AbstractClientPlayer p, Layer layer, ResourceLocation animId,
                                  String maskSpec, int fadeTicks, boolean positionFromBelow, boolean mirror,
                                  boolean allowCem) {
        Set<String> mask = maskSpec == null || maskSpec.isBlank() ? null : BoneGroups.parseMask(maskSpec);
        // This path uses neither animId nor positionFromBelow nor mirror. The CEM animation plays
        // with its own per-frame yield.
        if (layer == Layer.BASE && mask != null && allowCem && SmoothAnimConfig.get().procedural.cemAnimation
                && CemContent.hasContent()) {
            playCemArmYield(p, fadeTicks);
            return;
        }
        play(p, layerFor(p, layer), animId, mask, fadeTicks, positionFromBelow, mirror,
                layer == Layer.BASE ? pinnedArmCrouchComp(p) : null);
    }

    /** While crouching, reports whether the arms are pinned by a mixin animation or
     *  Better Combat; the verdict is re-evaluated at most every 25 ms. */
    private static java.util.function.BooleanSupplier pinnedArmCrouchComp(AbstractClientPlayer p) {
        return new java.util.function.BooleanSupplier() {
            // The anonymous supplier keeps its cached verdict in these two fields, so each play
            // gets its own cache. Sharing one supplier between players would mix their verdicts.
            private long stamp = System.nanoTime() - 50_000_000L;
            private boolean pinned;

            @Override
            public boolean getAsBoolean() {
                if (!p.m_6047_()) return false;
                long now = System.nanoTime();
                if (now - stamp > 25_000_000L) {
                    stamp = now;
                    pinned = MixinAnimCompat
                            .armsPosePinnedStanding(p)
                            || BetterCombatCompat
                            .bcOwnsArms(p);
                }
                return pinned;
            }
        };
    }

    /**
     * Switches the live base-layer animation between masked (arms yielded) and
     * unmasked without a fade. Returns false when there is no base animation.
     */
    public static boolean retargetBaseArmYield(AbstractClientPlayer p, boolean yieldArms) {
        ModifierLayer<IAnimation> layer = lowerLayer(p);
        if (layer == null) return false;
        IAnimation current = layer.getAnimation();
        if (current == null) return false;
        // Unyielding unwraps one PartMaskAnimation back to its delegate. An animation that is not
        // masked is left as it is, and the result is still true.
        if (!yieldArms) {
            if (current instanceof PartMaskAnimation masked) {
                replaceWithFade(layer, AbstractFadeModifier.standardFadeIn(0, FADE_EASING), masked.delegate());
            }
            return true;
        }
        // An existing mask is kept as it is, even if the arm-ownership result for the head has
        // changed since it was built.
        if (current instanceof PartMaskAnimation) return true;
        // Yield the head as well while a mixin animation owns the arms.
        Set<String> kept = BoneGroups.parseMask(
                MixinAnimCompat.ownsArms(p)
                        ? "body,legs,torso"
                        : "body,legs,torso,head");
        // A zero-tick fade swaps at once. The current instance is wrapped rather than rebuilt, so
        // its own playback state carries on.
        replaceWithFade(layer, AbstractFadeModifier.standardFadeIn(0, FADE_EASING),
                new PartMaskAnimation(current, kept, false));
        return true;
    }

    /** Plays the CEM animation on the base layer while yielding the arms and head
     *  per frame to their current owners. Does nothing when that CEM animation is
     *  already playing masked. */
    private static void playCemArmYield(AbstractClientPlayer p, int fadeTicks) {
        ModifierLayer<IAnimation> layer = lowerLayer(p);
        if (layer == null) return;
        if (layer.getAnimation() instanceof PartMaskAnimation pm
                && CemContent.isCurrent(pm.delegate())) return;
        // Leave the layer untouched when no CEM animation is available.
        IAnimation cem = CemContent.newAnimation(p);
        if (cem == null) return;
        // Every bone is kept in the mask. Arms and head are dropped only through the armYield
        // predicate.
        Set<String> all = BoneGroups.parseMask("body,legs,torso,head,arms");
        // Per-bone yield decision for the arms and head, re-evaluated at most every 25 ms.
        Predicate<String> armYield = new Predicate<>() {
            private long stamp = System.nanoTime() - 50_000_000L;
            private boolean right = true;
            private boolean left = true;
            private boolean head;

            @Override
            public boolean test(String normName) {
                boolean isRight = normName.equals("rightarm");
                boolean isHead = normName.equals("head");
                // Only "rightarm", "leftarm" and "head" can ever yield; every other bone always
                // returns false.
                if (!isRight && !isHead && !normName.equals("leftarm")) return false;
                long now = System.nanoTime();
                if (now - stamp > 25_000_000L) {
                    stamp = now;
                    // If Better Combat owns the arms, both arms yield whatever the hand state is.
                    boolean both = BetterCombatCompat.bcOwnsArms(p);
                    right = both || armYieldsNow(p, true);
                    left = both || armYieldsNow(p, false);
                    // The head yields while a mixin animation owns the arms.
                    head = MixinAnimCompat.ownsArms(p);
                }
                return isHead ? head : isRight ? right : left;
            }
        };
        replaceWithFade(layer, AbstractFadeModifier.standardFadeIn(fadeTicks, FADE_EASING),
                new PartMaskAnimation(cem, all, false, null, armYield)
                        // Yield position while the CEM animation is displacing the player.
                        .yieldPositionWhenDisplacing(
                                () -> CemPlayerAnimation.isDisplacing(p)));
    }

    /** Whether the given physical arm yields: while using an item only the using
     *  arm yields, while swinging only the swinging arm; otherwise both yield. */
    private static boolean armYieldsNow(AbstractClientPlayer p, boolean rightArm) {
        // When using an item, only the arm of the hand returned by m_7655_ yields.
        if (p.m_6117_())
            return isPhysicalRightHand(p, p.m_7655_()) == rightArm;
        // If f_20911_ is set, only the arm of the recorded hand yields, or both arms when no hand
        // is recorded.
        if (p.f_20911_) {
            InteractionHand hand = p.f_20912_;
            if (hand == null) return true; // no swinging hand recorded: both arms yield
            return isPhysicalRightHand(p, hand) == rightArm;
        }
        return true;
    }

    /** Whether a clip for {@code hand} plays mirrored for the player's main arm. */
    public static boolean mirrorForHand(AbstractClientPlayer p, InteractionHand hand) {
        return ActionLogic.mirrorForHand(
                p.m_5737_() == HumanoidArm.RIGHT,
                hand == InteractionHand.MAIN_HAND);
    }

    /** Whether {@code hand} maps to the physical right arm. */
    private static boolean isPhysicalRightHand(AbstractClientPlayer p, InteractionHand hand) {
        // The physical right arm is defined as the one whose clip is not mirrored, so this must
        // stay the exact negation of mirrorForHand.
        return !mirrorForHand(p, hand);
    }

    /** Unmirrored masked play with CEM allowed. */
    public static void playMasked(AbstractClientPlayer p, Layer layer, ResourceLocation animId,
                                  String maskSpec, int fadeTicks, boolean positionFromBelow) {
        playMasked(p, layer, animId, maskSpec, fadeTicks, positionFromBelow, false);
    }

    // ------------------------------------------------------------------
    // Resolved specs and procedural holds
    // ------------------------------------------------------------------

    /** Plays a resolved spec additively; no-op for a null spec. Upper-layer specs
     *  pass the arm bones as rotation overrides. */
    public static void play(AbstractClientPlayer p, AnimSpec spec, int fade, boolean mirror) {
        if (spec == null) return;
        // For upper-layer specs, the arm bones are handed over as rotation overrides; base-layer
        // specs pass null.
        playAdditive(p, spec.layer(), spec.animId(), fade,
                spec.layer() == Layer.UPPER ? BoneGroups.ARMS : null, mirror);
    }

    /** Carry On hold animation on the upper layer. */
    public static void playCarryOnHold(AbstractClientPlayer p, int fadeTicks) {
        ModifierLayer<IAnimation> layer = upperLayer(p);
        if (layer == null) return;
        // No "already playing" check is made, so every call starts a fresh instance with a new
        // fade.
        replaceWithFade(layer, AbstractFadeModifier.standardFadeIn(fadeTicks, ADDITIVE_FADE_IN_EASING),
                new CarryOnHoldAnimation(p));
    }

    /** Swap-hands animation on the upper layer. */
    public static void playSwapHands(AbstractClientPlayer p, int fadeTicks) {
        ModifierLayer<IAnimation> layer = upperLayer(p);
        if (layer == null) return;
        replaceWithFade(layer, AbstractFadeModifier.standardFadeIn(fadeTicks, ADDITIVE_FADE_IN_EASING),
                new SwapHandsAnimation(p));
    }

    /** Whether an active PlayerAnimator layer that is neither ours nor Better
     *  Combat's is present. Walks AnimationStack.layers reflectively; any failure
     *  counts as no such layer. */
    public static boolean hasOtherActiveLayer(AbstractClientPlayer p) {
        ModifierLayer<IAnimation> ourLower = lowerLayer(p);
        ModifierLayer<IAnimation> ourUpper = upperLayer(p);
        ModifierLayer<IAnimation> ourLean  = layer(p, LEAN_LAYER_ID);
        ModifierLayer<IAnimation> ourLantern = layer(p, LANTERN_LAYER_ID);
        try {
            AnimationStack stack = PlayerAnimationAccess.getPlayerAnimLayer(p);
            if (stack == null) return false;
            // This reads PlayerAnimator's private "layers" field on every call. A missing field or
            // changed type falls into the catch and reports no other layer.
            java.lang.reflect.Field f = AnimationStack.class.getDeclaredField("layers");
            f.setAccessible(true);
            Object raw = f.get(stack);
            if (!(raw instanceof java.util.List<?> layers)) return false;
            for (Object o : layers) {
                if (!(o instanceof dev.kosmx.playerAnim.core.util.Pair<?, ?> entry)) continue;
                Object right = entry.getRight();
                if (!(right instanceof IAnimation l)) continue;
                // The comparison is by identity against our own layer instances. A layer of ours
                // that is not registered is null and matches nothing.
                if (l == ourLower || l == ourUpper || l == ourLean || l == ourLantern) continue;
                if (BetterCombatCompat.isBcOwnedLayer(l)) continue;
                if (l.isActive()) return true;
            }
        } catch (Throwable ignored) {
            return false;
        }
        return false;
    }

    // ------------------------------------------------------------------
    // Layer replacement + reset
    // ------------------------------------------------------------------

    private static void replaceWithFade(ModifierLayer<IAnimation> layer, AbstractFadeModifier fade, IAnimation anim) {
        layer.replaceAnimationWithFade(fade, anim, true);
    }

    /** Clears both layers with a two-tick fade and resets the lantern physics. */
    public static void clearAll(AbstractClientPlayer p) {
        // Only the base and upper layers are cleared. Lean keeps its composer, and lantern is
        // reset rather than cleared.
        clearBase(p, 2);
        clearUpper(p, 2);
        resetLantern(p);
    }

    public static void clearBase(AbstractClientPlayer p, int fadeTicks) {
        ModifierLayer<IAnimation> layer = lowerLayer(p);
        // A null animation fades the layer out to nothing over fadeTicks.
        if (layer != null) replaceWithFade(layer, AbstractFadeModifier.standardFadeIn(fadeTicks, FADE_EASING), null);
    }

    public static void clearUpper(AbstractClientPlayer p, int fadeTicks) {
        ModifierLayer<IAnimation> layer = upperLayer(p);
        if (layer != null) replaceWithFade(layer, AbstractFadeModifier.standardFadeIn(fadeTicks, FADE_EASING), null);
    }

    /** Advances the lantern physics layer by one tick. */
    public static void tickProceduralLayers(AbstractClientPlayer p) {
        LanternPhysicsAnimation lantern = lanternAnimation(p);
        // Each call advances the simulation one step, so it must run once per client tick to keep
        // the sway at its intended rate.
        if (lantern != null) lantern.tick();
    }

}
