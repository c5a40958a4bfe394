package com.seldania.smoothplayeranimations.cem;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A clip file whose values may be MoLang expressions ({@code math.sin(q.anim_time * 90)},
 * {@code v.land_soften}, ...), plus rig variables ({@code "variables": {"v.name": "expr"}},
 * evaluated in order each frame) and tuning controls ({@code "controls": {"name": number}}).
 * The clips use the {@link ClipSet} layout.
 */
public final class HybridRig {

    public static final String[] PARTS = ClipSet.PARTS;

    private final Map<String, Clip> clips = new HashMap<>();
    private final Map<String, CemAnim.Expr> vars = new LinkedHashMap<>();
    private final Map<String, Float> controls = new HashMap<>();

    /** Reads a rig file; an expression that does not compile rejects the file. */
    HybridRig(JsonObject file) {
        ClipSet.parse(file, true).forEach((name, c) -> clips.put(name, new Clip(c)));
        for (Map.Entry<String, JsonElement> v : file.getAsJsonObject("variables").entrySet())
            vars.put(CemAnim.varName(v.getKey()), CemAnim.compile(v.getValue().getAsString()));
        if (file.has("controls"))
            for (Map.Entry<String, JsonElement> c : file.getAsJsonObject("controls").entrySet())
                controls.put(c.getKey(), c.getValue().getAsFloat());
    }

    /** A rig clip; {@code length} in seconds. */
    public static final class Clip {
        public final float length;
        private final ClipSet.Clip clip;

        private Clip(ClipSet.Clip clip) {
            this.clip = clip;
            this.length = clip.length;
        }
    }

    /** One clip sampled at time {@code t} with weight {@code w}. */
    public record Layer(Clip clip, float t, float w) {}

    public Clip clip(String name) {
        return clips.get(name);
    }

    public int clipCount() {
        return clips.size();
    }

    /** The rig's value for a tuning control, else {@code def}. */
    public float ctrl(String name, float def) {
        return controls.getOrDefault(name, def);
    }

    /** Evaluates the rig variables in order into the context. */
    public void evalVars(EvalContext ctx) {
        vars.forEach((name, e) -> ctx.set(name, e.eval(ctx)));
    }

    /** Clears acc and adds every layer's pose into acc[part * 6 + axis]. */
    public void pose(List<Layer> layers, EvalContext ctx, float[] acc) {
        Arrays.fill(acc, 0f);
        for (Layer l : layers) l.clip().clip.add(l.t(), l.w(), acc, ctx);
    }
}
