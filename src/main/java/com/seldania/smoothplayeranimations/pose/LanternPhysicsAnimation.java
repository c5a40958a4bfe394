/*
 * Adds pendulum swing to the held-item bones of each hand holding either of the two checked items,
 * leaving every other bone untouched. tick runs at most once per game tick. It recomputes which
 * sides hold such an item and resets everything when the config disables the feature, nothing is
 * held, or the suppressed supplier reports true. Otherwise it advances the shared LanternPhysics.
 * setupAnim stores the frame's partial tick, which get3DTransform uses to read interpolated pitch
 * and roll, so it should run before a frame's transforms.
 */
package com.seldania.smoothplayeranimations.pose;

import com.seldania.smoothplayeranimations.config.SmoothAnimConfig;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.util.function.BooleanSupplier;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.NotNull;

/**
 * {@link IAnimation} that swings held lanterns with pendulum physics. It only offsets the
 * held-item bones (right_item/left_item) of the hands that hold a lantern.
 */
public final class LanternPhysicsAnimation implements IAnimation {

    /**
     * Distinct bits so one mask can hold both hands: 3 means both sides hold an item.
     */
    private static final int RIGHT = 1;
    private static final int LEFT = 2;

    private final AbstractClientPlayer player;
    private final BooleanSupplier suppressed;
    private final LanternPhysics physics = new LanternPhysics();
    private final float[] anchorCorrection = new float[3];

    /**
     * Starts at Integer.MIN_VALUE so the first tick call proceeds instead of matching the guard.
     */
    private int lastProcessedTick = Integer.MIN_VALUE;
    /** Bitmask (RIGHT/LEFT) of which held items the physics is currently following. */
    private int heldMask;
    /**
     * True only after a tick that advanced the physics; while false, get3DTransform returns every
     * value unchanged.
     */
    private boolean active;
    private float partialTick;

    public LanternPhysicsAnimation(AbstractClientPlayer player, BooleanSupplier suppressed) {
        this.player = player;
        this.suppressed = suppressed;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void tick() {
        if (lastProcessedTick == player.f_19797_) {
            return; // once per game tick
        }
        lastProcessedTick = player.f_19797_;

        SmoothAnimConfig config = SmoothAnimConfig.get();
        int nextMask = currentHeldMask();
        if (!config.enabled
                || !config.procedural.lanternAnimation
                || nextMask == 0
                || suppressed.getAsBoolean()) {
            reset();
            return;
        }
        if (nextMask != heldMask) {
            // Held lanterns changed: drop the stale swing state.
            physics.reset();
        }
        heldMask = nextMask;
        physics.tick(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.f_20883_, player.f_19797_);
        active = true;
    }

    @Override
    public void setupAnim(float tickDelta) {
        partialTick = tickDelta;
    }

    @Override
    @NotNull
    public Vec3f get3DTransform(@NotNull String modelName, @NotNull TransformType type,
                                float tickDelta, @NotNull Vec3f value) {
        if (!active) {
            return value;
        }
        // Bones that are not held items map to 0, so the mask test below fails and they pass
        // through.
        int side = itemSide(modelName);
        boolean right = side == RIGHT;
        // Only offset item bones on a side that holds a lantern.
        if ((heldMask & side) == 0) {
            return value;
        }
        float pitch = physics.pitch(partialTick);
        float roll = physics.roll(partialTick);
        float mirroredRoll = right ? roll : -roll; // mirrored for the left hand
        // Pitch is subtracted from X and the mirrored roll from Y; with roll 0.2 the right item's
        // Y drops by 0.2 while the left item's rises by 0.2.
        if (type == TransformType.ROTATION) {
            return new Vec3f(
                    value.getX() - pitch,
                    value.getY() - mirroredRoll,
                    value.getZ());
        }
        if (type == TransformType.POSITION) {
            // Shift the item so its anchor stays fixed while it rotates.
            LanternPhysics.fixedAnchorCorrection(pitch, mirroredRoll, anchorCorrection);
            return new Vec3f(
                    value.getX() + 16f * anchorCorrection[0],
                    value.getY() + 16f * anchorCorrection[1],
                    value.getZ() + 16f * anchorCorrection[2]);
        }
        // Scale and any other transform type pass through unchanged.
        return value;
    }

    /** Maps a model name to a side bit (0 = not a held item). */
    private static int itemSide(String name) {
        if ("right_item".equals(name) || "rightItem".equals(name)) {
            return RIGHT;
        }
        if ("left_item".equals(name) || "leftItem".equals(name)) {
            return LEFT;
        }
        return 0;
    }

    /**
     * Also called from tick whenever the feature should stop, so the next start begins from fresh
     * swing state.
     */
    public void reset() {
        physics.reset();
        heldMask = 0;
        active = false;
        partialTick = 0f;
    }

    private int currentHeldMask() {
        // The main hand maps to the right bit when the main arm is RIGHT and the offhand to the
        // other; a left-handed player holding the item only in the offhand gets RIGHT, mask 1.
        boolean mainRight = player.m_5737_() == HumanoidArm.RIGHT;
        ItemStack mainStack = player.m_21205_();
        ItemStack offhandStack = player.m_21206_();
        int mask = 0;
        if (mainStack.m_150930_(Items.f_42778_) || mainStack.m_150930_(Items.f_42779_)) {
            mask |= mainRight ? RIGHT : LEFT;
        }
        if (offhandStack.m_150930_(Items.f_42778_) || offhandStack.m_150930_(Items.f_42779_)) {
            mask |= mainRight ? LEFT : RIGHT;
        }
        return mask;
    }
}
