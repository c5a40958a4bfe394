package com.seldania.smoothplayeranimations.anim;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;

import net.minecraft.client.player.AbstractClientPlayer;

import org.jetbrains.annotations.NotNull;

/**
 * Always-active {@link IAnimation} that holds the player's arms at Carry-On's carry pose by delegating
 * every transform to {@link CarryOnCompat#applyHold}. It has no state of its own and no first-person mode.
 */
public final class CarryOnHoldAnimation implements IAnimation {

    private final AbstractClientPlayer player;

    public CarryOnHoldAnimation(AbstractClientPlayer player) {
        this.player = player;
    }

    @Override
    public boolean isActive() {
        // Staying always active is harmless, because applyHold returns values unchanged whenever
        // no arm is held.
        return true;
    }

    @Override
    public void tick() {
    }

    /**
     * All per-tick state lives in CarryOnCompat's snapshot, so tick and setupAnim have nothing to
     * do.
     */
    @Override
    public void setupAnim(float tickDelta) {
    }

    @Override
    @NotNull
    public Vec3f get3DTransform(@NotNull String modelName, @NotNull TransformType type, float tickDelta, @NotNull Vec3f value) {
        return CarryOnCompat.applyHold(player, modelName, type, value);
    }

    @Override
    @NotNull
    public FirstPersonMode getFirstPersonMode(float tickDelta) {
        // NONE: this layer has no first-person effect.
        return FirstPersonMode.NONE;
    }

    @Override
    @NotNull
    public FirstPersonConfiguration getFirstPersonConfiguration(float tickDelta) {
        // A new default configuration is returned on every call.
        return new FirstPersonConfiguration();
    }
}
