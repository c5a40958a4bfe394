// Stand-in for PlayerAnimator's IAnimation (no registry serves it): only what this mod and the start use.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.core.util.Vec3f;

import org.jetbrains.annotations.NotNull;

/** A player animation: ticked once per game tick, set up once per frame, then asked per part and transform. */
public interface IAnimation {
    /** Whether the animation currently contributes; inactive layers are skipped. */
    boolean isActive();

    /** Advances one game tick. */
    void tick();

    /** Called once per frame before the parts are queried. */
    void setupAnim(float tickDelta);

    /** The transform of {@code modelName} given the value coming from below ({@code value0}). */
    @NotNull Vec3f get3DTransform(@NotNull String modelName, @NotNull TransformType type, float tickDelta,
                                  @NotNull Vec3f value0);

    @NotNull
    default FirstPersonMode getFirstPersonMode(float tickDelta) {
        return FirstPersonMode.NONE;
    }

    @NotNull
    default FirstPersonConfiguration getFirstPersonConfiguration(float tickDelta) {
        return new FirstPersonConfiguration();
    }
}
