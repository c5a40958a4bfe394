package com.seldania.smoothplayeranimations.cem;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Named clips of per-part rotation/position keyframes with plain numbers, read from the
 * {@code animations} object of a clip file: {@code "<clip>": {"animation_length": s, "loop": true,
 * "bones": {"<part>": {"rotation": {"<time>": [x, y, z], ...}, "position": [x, y, z]}}}}.
 * Rotations are degrees, positions model pixels; keyframes are blended linearly.
 */
public final class ClipSet {

    /** Part order of the accumulators: torso, head, right arm, left arm, right leg, left leg. */
    public static final String[] PARTS = {"torso", "head", "rightArm", "leftArm", "rightLeg", "leftLeg"};

    private final Map<String, Clip> clips;

    ClipSet(JsonObject file) {
        clips = parse(file, false);
    }

    public Clip get(String name) {
        return clips.get(name);
    }

    public int size() {
        return clips.size();
    }

    /** One clip; looping clips wrap their time, the others hold their ends. */
    public static final class Clip {
        /** Length in seconds. */
        public final float length;
        private final boolean loop;
        private final Track[] tracks;

        private Clip(float length, boolean loop, Track[] tracks) {
            this.length = length;
            this.loop = loop;
            this.tracks = tracks;
        }

        /** Adds the pose at time {@code t} (seconds), times {@code w}, into acc[part * 6 + axis]. */
        public void add(float t, float w, float[] acc) {
            add(t, w, acc, null);
        }

        /** As {@link #add(float, float, float[])}, evaluating expression values in ctx with anim_time set. */
        void add(float t, float w, float[] acc, EvalContext ctx) {
            float time = loop && length > 0f ? t - length * (float) Math.floor(t / length) : t;
            if (ctx != null) ctx.set("anim_time", time);
            for (Track k : tracks) k.add(time, w, acc, ctx);
        }
    }

    /** One channel of one part: keyframe times and three values per key. */
    private record Track(int slot, float scale, float[] times, CemAnim.Expr[] values) {
        void add(float t, float w, float[] acc, EvalContext ctx) {
            int n = times.length, j = 0;
            while (j < n && times[j] <= t) j++;
            // Before the first key or after the last the end value holds.
            int a = Math.max(0, j - 1), b = Math.min(n - 1, j);
            float f = a == b ? 0f : (t - times[a]) / (times[b] - times[a]);
            for (int axis = 0; axis < 3; axis++) {
                float va = values[a * 3 + axis].eval(ctx), vb = a == b ? va : values[b * 3 + axis].eval(ctx);
                acc[slot + axis] += (va + (vb - va) * f) * scale * w;
            }
        }
    }

    /** Reads the clips; with {@code expressions} a value may be an expression string, else numbers only. */
    static Map<String, Clip> parse(JsonObject file, boolean expressions) {
        Map<String, Clip> out = new HashMap<>();
        for (Map.Entry<String, JsonElement> c : file.getAsJsonObject("animations").entrySet()) {
            JsonObject clip = c.getValue().getAsJsonObject();
            List<Track> tracks = new ArrayList<>();
            float last = 0f;
            JsonObject bones = clip.has("bones") ? clip.getAsJsonObject("bones") : new JsonObject();
            for (Map.Entry<String, JsonElement> bone : bones.entrySet()) {
                int part = List.of(PARTS).indexOf(bone.getKey());
                // Bones other than the six parts are not posed.
                if (part < 0) continue;
                JsonObject channels = bone.getValue().getAsJsonObject();
                for (int ch = 0; ch < 2; ch++) {
                    JsonElement keys = channels.get(ch == 0 ? "rotation" : "position");
                    if (keys == null) continue;
                    TreeMap<Float, JsonArray> sorted = new TreeMap<>();
                    if (keys.isJsonArray()) sorted.put(0f, keys.getAsJsonArray());
                    else for (Map.Entry<String, JsonElement> k : keys.getAsJsonObject().entrySet())
                        sorted.put(Float.parseFloat(k.getKey()), k.getValue().getAsJsonArray());
                    float[] times = new float[sorted.size()];
                    CemAnim.Expr[] values = new CemAnim.Expr[times.length * 3];
                    int i = 0;
                    for (Map.Entry<Float, JsonArray> k : sorted.entrySet()) {
                        times[i] = k.getKey();
                        for (int axis = 0; axis < 3; axis++) values[i * 3 + axis] = value(k.getValue().get(axis), expressions);
                        i++;
                    }
                    last = Math.max(last, times[times.length - 1]);
                    tracks.add(new Track(part * 6 + ch * 3, ch == 0 ? (float) Math.PI / 180f : 1f, times, values));
                }
            }
            float length = clip.has("animation_length") ? clip.get("animation_length").getAsFloat() : last;
            boolean loop = clip.has("loop") && clip.get("loop").getAsBoolean();
            out.put(c.getKey(), new Clip(length, loop, tracks.toArray(new Track[0])));
        }
        return out;
    }

    private static CemAnim.Expr value(JsonElement e, boolean expressions) {
        if (expressions && e.getAsJsonPrimitive().isString()) return CemAnim.compile(e.getAsString());
        // getAsFloat throws on a string that is not a number, so a plain clip file rejects expressions.
        float v = e.getAsFloat();
        return c -> v;
    }
}
