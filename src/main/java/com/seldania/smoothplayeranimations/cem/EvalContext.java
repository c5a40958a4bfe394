package com.seldania.smoothplayeranimations.cem;

import it.unimi.dsi.fastutil.objects.Object2FloatOpenHashMap;

/**
 * Variable store of a CEM/MoLang evaluation: bound inputs, {@code var.*} variables and the
 * {@code <part>.<channel>} outputs, by name. Unset names read 0.
 */
public final class EvalContext {
    private final Object2FloatOpenHashMap<String> vars = new Object2FloatOpenHashMap<>();

    public void set(String name, float value) { vars.put(name, value); }

    public float get(String name) { return vars.getFloat(name); }

    public boolean has(String name) { return vars.containsKey(name); }
}
