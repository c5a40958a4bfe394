// Stand-in for PlayerAnimator's KeyframeAnimationPlayer (no registry serves it): only what this mod and the start use.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation.KeyFrame;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation.State;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Plays a {@link KeyframeAnimation} from tick 0: eases between keyframes, loops from endTick back to
 * returnToTick, or blends back to the incoming value between endTick and stopTick and ends.
 */
public class KeyframeAnimationPlayer implements IAnimation {
    private final KeyframeAnimation data;
    private int currentTick;

    public KeyframeAnimationPlayer(KeyframeAnimation data) {
        this.data = data;
    }

    @Override
    public boolean isActive() {
        return data.isInfinite || currentTick < data.stopTick;
    }

    @Override
    public void tick() {
        if (!isActive()) return;
        currentTick++;
        if (data.isInfinite && currentTick >= data.endTick) {
            // endTick shows the same pose as returnToTick, so the loop lasts endTick - returnToTick ticks.
            currentTick = data.returnToTick;
        }
    }

    public int getCurrentTick() {
        return currentTick;
    }

    public int getStopTick() {
        return data.stopTick;
    }

    @Override
    public void setupAnim(float tickDelta) {
    }

    @Override
    public @NotNull Vec3f get3DTransform(@NotNull String modelName, @NotNull TransformType type, float tickDelta,
                                         @NotNull Vec3f value0) {
        KeyframeAnimation.StateCollection part = data.getBodyParts().get(modelName);
        if (part == null || !isActive()) return value0;
        float t = currentTick + tickDelta;
        return switch (type) {
            case POSITION -> new Vec3f(sample(part.x, t, value0.getX()), sample(part.y, t, value0.getY()),
                    sample(part.z, t, value0.getZ()));
            case ROTATION -> new Vec3f(sample(part.pitch, t, value0.getX()), sample(part.yaw, t, value0.getY()),
                    sample(part.roll, t, value0.getZ()));
            case BEND -> new Vec3f(sample(part.bend, t, value0.getX()), sample(part.bendDirection, t, value0.getY()),
                    value0.getZ());
        };
    }

    /** The axis value at tick {@code t}; {@code incoming} is the value from below. */
    private float sample(State state, float t, float incoming) {
        if (!state.isEnabled()) return incoming;
        if (!data.isInfinite && t > data.endTick && data.stopTick > data.endTick) {
            float out = Math.min(1f, (t - data.endTick) / (data.stopTick - data.endTick));
            float atEnd = keyed(state.keyFrames, data.endTick, incoming);
            return atEnd + (incoming - atEnd) * out;
        }
        return keyed(state.keyFrames, t, incoming);
    }

    /** Eases between the keyframes around {@code t}; before the first one it starts from {@code incoming}. */
    private static float keyed(List<KeyFrame> frames, float t, float incoming) {
        int next = 0;
        while (next < frames.size() && frames.get(next).tick() <= t) next++;
        if (next == frames.size()) return frames.get(next - 1).value();
        KeyFrame to = frames.get(next);
        float fromValue = next == 0 ? incoming : frames.get(next - 1).value();
        int fromTick = next == 0 ? 0 : frames.get(next - 1).tick();
        float p = (t - fromTick) / (to.tick() - fromTick);
        return fromValue + (to.value() - fromValue) * to.ease().ease(p);
    }
}
