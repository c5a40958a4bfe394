/*
 * Picks a movement animation clip for a player snapshot from two tier lists: conditional tiers,
 * tried first in the order they were added, and speed tiers (idle tiers included) kept sorted by
 * threshold. Builder methods return the same instance so calls chain. select wraps the chosen
 * tier's clip and rank, while clipFor and isIdle derive from that same choice, and all of them
 * yield null when no tier matches.
 */
package com.seldania.smoothplayeranimations.state.movement;

import com.seldania.smoothplayeranimations.state.PlayerSnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public final class BasicMovement {

    /**
     * The rank comes from the tier: 0 for idle tiers, 1 for speed tiers, and for conditional tiers
     * the rank passed in (1 when omitted).
     */
    public record Selection(ResourceLocation clip, int rank) {
    }

    /**
     * Speed tiers are matched by threshold, and conditional tiers by condition with threshold left
     * at 0. Idle tiers are speed tiers with isIdle set and no condition.
     */
    public static final class Tier {
        final float threshold;
        final Predicate<PlayerSnapshot> condition;
        final boolean isIdle;
        final int rank;
        final Function<PlayerSnapshot, ResourceLocation> clip;

        Tier(float threshold, Predicate<PlayerSnapshot> condition, boolean isIdle,
                int rank, Function<PlayerSnapshot, ResourceLocation> clip) {
            this.threshold = threshold;
            this.condition = condition;
            this.isIdle = isIdle;
            this.rank = rank;
            this.clip = clip;
        }

        /**
         * The clip is a function of the snapshot, so one tier can return a different clip, or
         * null, per player.
         */
        public ResourceLocation pick(PlayerSnapshot s) {
            return clip.apply(s);
        }
    }

    private final List<Tier> speedTiers = new ArrayList<>();
    private final List<Tier> condTiers = new ArrayList<>();

    public BasicMovement addTier(float threshold, ResourceLocation clip) {
        speedTiers.add(new Tier(threshold, null, false, 1, s -> clip));
        // Sorting again after every add keeps speedTiers ascending, so the last match in
        // selectTier is the highest threshold reached. List.sort is stable, so of two tiers with
        // equal thresholds the later-added one wins.
        speedTiers.sort((a, b) -> Float.compare(a.threshold, b.threshold));
        return this;
    }

    public BasicMovement addIdleTier(ResourceLocation clip) {
        return addIdleTier(s -> clip);
    }

    public BasicMovement addIdleTier(Function<PlayerSnapshot, ResourceLocation> clip) {
        // Threshold 0 places the idle tier at the bottom of the speed list, so a moving player
        // below every other threshold still falls back to it.
        speedTiers.add(new Tier(0f, null, true, 0, clip));
        speedTiers.sort((a, b) -> Float.compare(a.threshold, b.threshold));
        return this;
    }

    public BasicMovement addConditionalTier(Predicate<PlayerSnapshot> condition,
            ResourceLocation clip) {
        return addConditionalTier(1, condition, s -> clip);
    }

    public BasicMovement addConditionalTier(int rank,
            Predicate<PlayerSnapshot> condition, ResourceLocation clip) {
        return addConditionalTier(rank, condition, s -> clip);
    }

    public BasicMovement addConditionalTier(Predicate<PlayerSnapshot> condition,
            Function<PlayerSnapshot, ResourceLocation> clip) {
        return addConditionalTier(1, condition, clip);
    }

    public BasicMovement addConditionalTier(int rank,
            Predicate<PlayerSnapshot> condition, Function<PlayerSnapshot, ResourceLocation> clip) {
        // Conditional tiers are never sorted, so insertion order alone decides which one wins. The
        // rank is only carried into Selection.
        condTiers.add(new Tier(0f, condition, false, rank, clip));
        return this;
    }

    // Conditional tiers win in insertion order; otherwise the highest speed threshold reached is used.
    public Tier selectTier(PlayerSnapshot s) {
        for (Tier t : condTiers) {
            if (t.condition.test(s)) {
                return t;
            }
        }
        // A player who is not moving gets the first idle tier, whatever their speed, or null if
        // none was added.
        if (!s.moving) {
            return idleTier();
        }
        // Example with tiers at 0 (idle) and 0.2: recentMaxSpeed 0.1 ends on the idle tier, and
        // 0.3 ends on the 0.2 tier. A speed below every threshold leaves null.
        Tier best = null;
        for (Tier t : speedTiers) {
            if (s.recentMaxSpeed >= t.threshold) {
                best = t;
            }
        }
        return best;
    }

    private Tier idleTier() {
        for (Tier t : speedTiers) {
            if (t.isIdle) {
                return t;
            }
        }
        return null;
    }

    public Selection select(PlayerSnapshot s) {
        Tier tier = selectTier(s);
        return tier == null ? null : new Selection(tier.pick(s), tier.rank);
    }

    public ResourceLocation clipFor(PlayerSnapshot s) {
        Selection selection = select(s);
        return selection != null ? selection.clip() : null;
    }

    /**
     * A conditional match always reports false, because conditional tiers are built with isIdle
     * false.
     */
    public boolean isIdle(PlayerSnapshot s) {
        Tier t = selectTier(s);
        return t != null && t.isIdle;
    }
}
