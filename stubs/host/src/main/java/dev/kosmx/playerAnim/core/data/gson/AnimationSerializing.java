// Stand-in for PlayerAnimator's AnimationSerializing (no registry serves it): reads the emote JSON clip form the mod's clips use.
package dev.kosmx.playerAnim.core.data.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation.State;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation.StateCollection;
import dev.kosmx.playerAnim.core.util.Ease;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads a clip in the emote JSON form: {@code name} and an {@code emote} object with the ticks, loop,
 * {@code degrees} and {@code moves}, each move a {@code tick}, {@code easing}, {@code turn} and part objects
 * ({@code "rightArm": {"pitch": 0.5}}). Positions are offsets from the part's rest position.
 */
public final class AnimationSerializing {
    private AnimationSerializing() {}

    /** Part names and their rest positions (model units). */
    private static final Map<String, float[]> PARTS = Map.of(
            "head", new float[]{0, 0, 0}, "torso", new float[]{0, 0, 0}, "body", new float[]{0, 0, 0},
            "rightArm", new float[]{-5, 2, 0}, "leftArm", new float[]{5, 2, 0},
            "rightLeg", new float[]{-1.9f, 12, 0}, "leftLeg", new float[]{1.9f, 12, 0},
            "rightItem", new float[]{0, 0, 0}, "leftItem", new float[]{0, 0, 0});

    /** The clips of one file (this form holds one). */
    public static List<KeyframeAnimation> deserializeAnimation(InputStream stream) {
        JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8))
                .getAsJsonObject();
        JsonObject emote = root.getAsJsonObject("emote");
        boolean degrees = !emote.has("degrees") || emote.get("degrees").getAsBoolean();
        Map<String, StateCollection> parts = new LinkedHashMap<>();
        int lastTick = 0;
        for (JsonElement element : emote.getAsJsonArray("moves")) {
            JsonObject move = element.getAsJsonObject();
            int tick = move.get("tick").getAsInt();
            lastTick = Math.max(lastTick, tick);
            Ease ease = move.has("easing") ? easing(move.get("easing").getAsString()) : Ease.LINEAR;
            float turn = move.has("turn") ? move.get("turn").getAsInt() * (float) (2 * Math.PI) : 0f;
            for (Map.Entry<String, JsonElement> entry : move.entrySet()) {
                float[] rest = PARTS.get(entry.getKey());
                if (rest == null) continue;
                StateCollection part = parts.computeIfAbsent(entry.getKey(),
                        k -> new StateCollection(rest[0], rest[1], rest[2]));
                JsonObject axes = entry.getValue().getAsJsonObject();
                key(axes, "x", part.x, tick, ease, 1f, 0f);
                key(axes, "y", part.y, tick, ease, 1f, 0f);
                key(axes, "z", part.z, tick, ease, 1f, 0f);
                float angleScale = degrees ? (float) (Math.PI / 180) : 1f;
                key(axes, "pitch", part.pitch, tick, ease, angleScale, turn);
                key(axes, "yaw", part.yaw, tick, ease, angleScale, turn);
                key(axes, "roll", part.roll, tick, ease, angleScale, turn);
                key(axes, "bend", part.bend, tick, ease, angleScale, 0f);
                key(axes, "axis", part.bendDirection, tick, ease, angleScale, 0f);
            }
        }
        int endTick = emote.has("endTick") ? emote.get("endTick").getAsInt() : lastTick;
        Map<String, Object> extraData = new LinkedHashMap<>();
        // Kept as a JSON string literal; PlayerAnimationRegistry.serializeTextToString reads its text.
        extraData.put("name", root.get("name").toString());
        return List.of(new KeyframeAnimation(
                emote.has("beginTick") ? emote.get("beginTick").getAsInt() : 0,
                endTick,
                emote.has("stopTick") ? emote.get("stopTick").getAsInt() : endTick,
                emote.has("isLoop") && Boolean.parseBoolean(emote.get("isLoop").getAsString()),
                emote.has("returnTick") ? emote.get("returnTick").getAsInt() : 0,
                parts, extraData));
    }

    /** Adds a keyframe for {@code axis} when the move names it: rest value plus the scaled value and turn. */
    private static void key(JsonObject axes, String axis, State state, int tick, Ease ease, float scale, float turn) {
        if (axes.has(axis)) {
            state.addKeyFrame(tick, state.defaultValue + axes.get(axis).getAsFloat() * scale + turn, ease);
        }
    }

    /** An easing name with or without the {@code EASE} prefix ({@code EASEINOUTQUAD}). */
    private static Ease easing(String name) {
        String upper = name.toUpperCase(Locale.ROOT);
        return Ease.valueOf(upper.startsWith("EASE") ? upper.substring(4) : upper);
    }
}
