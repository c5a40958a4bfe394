/*
 * Tests ActionLogic's pure decisions: when to mirror a pose onto the left arm, when a crossbow
 * counts as fired, and how long a use must last before a release.
 */
package com.seldania.smoothplayeranimations.state;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class ActionLogicTest {

    @Test
    void mirrorsExactlyWhenTheHandIsTheLeftArm() {
        // Mirroring happens when the two flags differ: (true, false) and (false, true) give true,
        // equal flags give false.
        assertFalse(ActionLogic.mirrorForHand(true, true));
        assertTrue(ActionLogic.mirrorForHand(true, false));
        assertTrue(ActionLogic.mirrorForHand(false, true));
        assertFalse(ActionLogic.mirrorForHand(false, false));
    }

    @Test
    void crossbowFiresOnlyWhenTheSameCrossbowLosesItsCharge() {
        ItemStack crossbow = new ItemStack(Items.CROSSBOW);
        ItemStack bow = new ItemStack(Items.BOW);
        // Charged before and uncharged now fires, even though the current stack is
        // crossbow.m_41777_() and not the same object.
        assertTrue(ActionLogic.crossbowFired(true, false, crossbow, crossbow.m_41777_(), true));
        // A crossbow that is still charged has not fired.
        assertFalse(ActionLogic.crossbowFired(true, true, crossbow, crossbow, true));
        assertFalse(ActionLogic.crossbowFired(false, false, crossbow, crossbow, true));
        // Swapped away from the charged one: to a bow, or from another item.
        assertFalse(ActionLogic.crossbowFired(true, false, crossbow, bow, false));
        assertFalse(ActionLogic.crossbowFired(true, false, bow, crossbow, true));
    }

    @Test
    void releaseNeedsTheUseVanillaNeedsToShoot() {
        // The shorter minimum comes from the true flag: 3 ticks, against 10 for false.
        assertEquals(3, ActionLogic.minimumReleaseTicks(true));
        assertEquals(10, ActionLogic.minimumReleaseTicks(false));
    }
}
