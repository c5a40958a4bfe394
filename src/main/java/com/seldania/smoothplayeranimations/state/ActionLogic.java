package com.seldania.smoothplayeranimations.state;

import net.minecraft.world.item.ItemStack;

/** Pure rules behind the action layer's choices, kept apart from player state. */
public final class ActionLogic {

    /** Vanilla fires no arrow below about 3 ticks of draw. */
    private static final int BOW_MIN_TICKS = 3;
    /** Vanilla throws no trident before 10 ticks of use. */
    private static final int TRIDENT_MIN_TICKS = 10;

    private ActionLogic() {}

    /**
     * Clips are made for the right arm, so they play mirrored exactly when the hand lands on the
     * left arm: the off hand of a right-handed player or the main hand of a left-handed one.
     */
    public static boolean mirrorForHand(boolean rightMainArm, boolean mainHand) {
        return rightMainArm != mainHand;
    }

    /**
     * A crossbow fired when the one held last tick was charged and the same item, still a
     * crossbow, is no longer charged; switching to another item is not a shot.
     */
    public static boolean crossbowFired(boolean wasCharged, boolean chargedNow, ItemStack lastStack,
                                        ItemStack stack, boolean isCrossbow) {
        return wasCharged && !chargedNow && isCrossbow && lastStack.m_150930_(stack.m_41720_());
    }

    /** Ticks a bow or trident must be held in use before letting go counts as a release. */
    public static int minimumReleaseTicks(boolean bow) {
        return bow ? BOW_MIN_TICKS : TRIDENT_MIN_TICKS;
    }
}
