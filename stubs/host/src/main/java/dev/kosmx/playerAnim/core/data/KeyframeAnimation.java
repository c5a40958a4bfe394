// Stand-in for PlayerAnimator's KeyframeAnimation (no registry serves it): only what this mod and the start use.
package dev.kosmx.playerAnim.core.data;

import dev.kosmx.playerAnim.core.util.Ease;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A keyframed clip: timing, the parts it keys (one {@link StateCollection} each) and extra data
 * (the clip's "name" as a JSON string literal). Values are absolute: positions include the part's rest
 * position, rotations are radians.
 */
public final class KeyframeAnimation {
    public final int beginTick;
    /** Last keyed tick of the action; a looping clip jumps back to {@link #returnToTick} here. */
    public final int endTick;
    /** Where a non-looping clip has blended back out and ends. */
    public final int stopTick;
    /** Looping clip: plays until replaced. */
    public final boolean isInfinite;
    public final int returnToTick;
    public final Map<String, Object> extraData;
    private final Map<String, StateCollection> bodyParts;

    public KeyframeAnimation(int beginTick, int endTick, int stopTick, boolean isInfinite, int returnToTick,
                             Map<String, StateCollection> bodyParts, Map<String, Object> extraData) {
        this.beginTick = beginTick;
        this.endTick = endTick;
        this.stopTick = stopTick;
        this.isInfinite = isInfinite;
        this.returnToTick = returnToTick;
        this.bodyParts = bodyParts;
        this.extraData = extraData;
    }

    /** The parts this clip keys, by part name (rightArm, torso, ...). */
    public Map<String, StateCollection> getBodyParts() {
        return bodyParts;
    }

    /** A deep copy whose keyframe lists can be edited without touching this clip. */
    public KeyframeAnimation copy() {
        Map<String, StateCollection> parts = new LinkedHashMap<>();
        bodyParts.forEach((name, part) -> parts.put(name, part.copy()));
        return new KeyframeAnimation(beginTick, endTick, stopTick, isInfinite, returnToTick, parts,
                new LinkedHashMap<>(extraData));
    }

    /** The eight axes of one part. */
    public static final class StateCollection {
        public final State x;
        public final State y;
        public final State z;
        public final State pitch;
        public final State yaw;
        public final State roll;
        public final State bend;
        public final State bendDirection;

        /** A part at rest position ({@code x}, {@code y}, {@code z}) with no keyframes. */
        public StateCollection(float x, float y, float z) {
            this(new State(x), new State(y), new State(z), new State(0f), new State(0f), new State(0f),
                    new State(0f), new State(0f));
        }

        private StateCollection(State x, State y, State z, State pitch, State yaw, State roll, State bend,
                                State bendDirection) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.pitch = pitch;
            this.yaw = yaw;
            this.roll = roll;
            this.bend = bend;
            this.bendDirection = bendDirection;
        }

        private StateCollection copy() {
            return new StateCollection(x.copy(), y.copy(), z.copy(), pitch.copy(), yaw.copy(), roll.copy(),
                    bend.copy(), bendDirection.copy());
        }
    }

    /** One axis: its rest value and its keyframes sorted by tick. */
    public static final class State {
        public final float defaultValue;
        /** Sorted by tick, at most one per tick. */
        public final List<KeyFrame> keyFrames = new ArrayList<>();

        public State(float defaultValue) {
            this.defaultValue = defaultValue;
        }

        /** Keyed axes play; the others pass the incoming value through. */
        public boolean isEnabled() {
            return !keyFrames.isEmpty();
        }

        /** Inserts a keyframe in tick order, replacing one at the same tick. */
        public void addKeyFrame(int tick, float value, Ease ease) {
            int i = 0;
            while (i < keyFrames.size() && keyFrames.get(i).tick() < tick) i++;
            KeyFrame frame = new KeyFrame(tick, value, ease);
            if (i < keyFrames.size() && keyFrames.get(i).tick() == tick) keyFrames.set(i, frame);
            else keyFrames.add(i, frame);
        }

        private State copy() {
            State s = new State(defaultValue);
            s.keyFrames.addAll(keyFrames);
            return s;
        }
    }

    /** A keyed value; {@code ease} shapes the motion from the previous keyframe to this one. */
    public record KeyFrame(int tick, float value, Ease ease) {
    }
}
