/*
 * Compiles the animation lines of a CEM player model once into trees of Expr lambdas, then replays
 * them against an EvalContext each frame. The constructor walks every models[].animations object
 * and hands each value to a recursive-descent Parser. The Parser also records every variable it
 * reads; those reads decide bakesLook. Callers seed the frame's look with applyRootLook before
 * eval, because eval only reads what the context already holds. compile and varName open the same
 * parser and name rules to other readers such as HybridRig.
 */
package com.seldania.smoothplayeranimations.cem;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seldania.smoothplayeranimations.SmoothAnim;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.DoubleUnaryOperator;

/**
 * The {@code animations} of a CEM player model (.jem), compiled once. Each
 * {@code "<target>": "<expression>"} pair is an assignment; {@link #eval} runs them in file order,
 * writing {@code <part>.<channel>}, {@code var.*} and {@code varb.*} into the context. The same
 * expression engine reads the MoLang values of {@link HybridRig}.
 */
public final class CemAnim {

    /** A compiled expression. */
    interface Expr {
        /**
         * Returns a float even for conditions, which yield 1 or 0.
         */
        float eval(EvalContext c);
    }

    /**
     * Parallel to exprs: the value of exprs[i] is written to targets[i], so both arrays must stay
     * index-aligned.
     */
    private final String[] targets;
    private final Expr[] exprs;
    /** The expressions read head_pitch or head_yaw, so the model poses its own look. */
    final boolean bakesLook;

    /** Compiles a .jem's animations; a line that does not compile is logged and skipped. */
    CemAnim(String jem) {
        List<String> t = new ArrayList<>();
        List<Expr> e = new ArrayList<>();
        // Names are stored in canonical form (see varName), so query.head_yaw and q.head_yaw both
        // count as head_yaw.
        Set<String> reads = new HashSet<>();
        JsonObject root = JsonParser.parseString(jem).getAsJsonObject();
        for (JsonElement m : root.getAsJsonArray("models")) {
            JsonObject model = m.getAsJsonObject();
            if (!model.has("animations")) continue;
            for (JsonElement a : model.getAsJsonArray("animations")) {
                for (Map.Entry<String, JsonElement> kv : a.getAsJsonObject().entrySet()) {
                    String src = kv.getValue().getAsString();
                    try {
                        // The expression is added before its target, and only after parse returns,
                        // so a line that throws adds to neither list and the indices stay aligned.
                        e.add(new Parser(src, reads).parse());
                        t.add(kv.getKey());
                    } catch (IllegalArgumentException ex) {
                        SmoothAnim.LOGGER.warn("[cem] skipped '{}: {}': {}", kv.getKey(), src, ex.getMessage());
                    }
                }
            }
        }
        targets = t.toArray(new String[0]);
        exprs = e.toArray(new Expr[0]);
        // reads is filled during parsing, so a name read by a line that later failed to compile
        // still counts here.
        bakesLook = reads.contains("head_pitch") || reads.contains("head_yaw");
    }

    /** True when the model has no assignment to run. */
    boolean isEmpty() {
        return exprs.length == 0;
    }

    /** Runs every assignment in order; later lines see what earlier ones wrote. */
    public void eval(EvalContext ctx) {
        // For example, "var.a": "1" followed by "head.rx": "var.a * 2" sets head.rx to 2, while
        // the reverse order reads the old var.a.
        for (int i = 0; i < exprs.length; i++) ctx.set(targets[i], exprs[i].eval(ctx));
    }

    /**
     * Sets this frame's look before {@link #eval}: {@code root.rx} = -pitch and {@code root.ry} =
     * the body-relative yaw (0 while a camera mod owns it), with head.rx/ry starting at the look so a
     * head the model leaves alone still follows it. A model that bakes its look from
     * head_pitch/head_yaw gets a zero root look instead.
     */
    public void applyRootLook(EvalContext ctx, float pitchRad, float yawRelRad, boolean external) {
        // A camera mod zeroes only the yaw; the pitch is still applied.
        float yaw = external ? 0f : yawRelRad;
        ctx.set("root.rx", bakesLook ? 0f : -pitchRad);
        ctx.set("root.ry", bakesLook ? 0f : yaw);
        ctx.set("root.rz", 0f);
        // When the model bakes its look, head.rx/ry are not seeded, so the model's own lines alone
        // set them.
        if (!bakesLook) {
            ctx.set("head.rx", pitchRad);
            ctx.set("head.ry", yaw);
        }
    }

    /** Compiles one expression; throws IllegalArgumentException on bad input. */
    static Expr compile(String src) {
        return new Parser(src, new HashSet<>()).parse();
    }

    /** Canonical variable name: MoLang {@code variable.x} is {@code v.x}, {@code query.x}/{@code q.x} the bare x. */
    static String varName(String name) {
        // The prefix "variable." is 9 characters long, so variable.speed becomes v.speed;
        // query.is_on_ground and q.is_on_ground both become is_on_ground.
        if (name.startsWith("variable.")) return "v." + name.substring(9);
        if (name.startsWith("query.")) return name.substring(6);
        return name.startsWith("q.") ? name.substring(2) : name;
    }

    /**
     * Each entry takes and returns one double; round is floor(d + 0.5), so 2.5 gives 3 and -2.5
     * gives -2.
     */
    private static final Map<String, DoubleUnaryOperator> UNARY = Map.ofEntries(
            Map.entry("sin", Math::sin), Map.entry("cos", Math::cos), Map.entry("tan", Math::tan),
            Map.entry("asin", Math::asin), Map.entry("acos", Math::acos), Map.entry("atan", Math::atan),
            Map.entry("torad", Math::toRadians), Map.entry("todeg", Math::toDegrees),
            Map.entry("abs", Math::abs), Map.entry("floor", Math::floor), Map.entry("ceil", Math::ceil),
            Map.entry("round", d -> Math.floor(d + 0.5)), Map.entry("frac", d -> d - Math.floor(d)),
            Map.entry("log", Math::log), Map.entry("exp", Math::exp), Map.entry("sqrt", Math::sqrt),
            Map.entry("signum", Math::signum));

    /**
     * Recursive-descent parser: {@code || && (== !=) (< <= > >=) (+ -) (* / %)}, unary
     * {@code - ! +}, numbers, names, calls and parentheses. Booleans are 1/0; non-zero is true.
     */
    private static final class Parser {
        private final String s;
        private final Set<String> reads;
        /**
         * This is the read cursor shared by every method; each successful eat or scan advances it.
         */
        private int i;

        Parser(String s, Set<String> reads) {
            this.s = s;
            this.reads = reads;
        }

        Expr parse() {
            Expr e = or();
            ws();
            // Input left after a complete expression is an error: "1 2" fails with unexpected '2'.
            if (i < s.length()) throw error("unexpected '" + s.charAt(i) + "'");
            return e;
        }

        private Expr or() {
            Expr l = and();
            // Each level loops left-associatively and calls the next tighter level. The lambdas
            // capture the copies a and b because l is reassigned.
            while (eat("||")) {
                Expr a = l, b = and();
                // Java's || short-circuits, so b is not evaluated once a is non-zero.
                l = c -> a.eval(c) != 0f || b.eval(c) != 0f ? 1f : 0f;
            }
            return l;
        }

        private Expr and() {
            Expr l = equality();
            while (eat("&&")) {
                Expr a = l, b = equality();
                l = c -> a.eval(c) != 0f && b.eval(c) != 0f ? 1f : 0f;
            }
            return l;
        }

        private Expr equality() {
            Expr l = relation();
            while (true) {
                Expr a = l;
                if (eat("==")) { Expr b = relation(); l = c -> a.eval(c) == b.eval(c) ? 1f : 0f; }
                else if (eat("!=")) { Expr b = relation(); l = c -> a.eval(c) != b.eval(c) ? 1f : 0f; }
                else return l;
            }
        }

        private Expr relation() {
            Expr l = sum();
            while (true) {
                Expr a = l;
                // Two-character operators are tried before < and >, so "<=" is never read as "<"
                // followed by "=".
                if (eat("<=")) { Expr b = sum(); l = c -> a.eval(c) <= b.eval(c) ? 1f : 0f; }
                else if (eat(">=")) { Expr b = sum(); l = c -> a.eval(c) >= b.eval(c) ? 1f : 0f; }
                else if (eat("<")) { Expr b = sum(); l = c -> a.eval(c) < b.eval(c) ? 1f : 0f; }
                else if (eat(">")) { Expr b = sum(); l = c -> a.eval(c) > b.eval(c) ? 1f : 0f; }
                else return l;
            }
        }

        private Expr sum() {
            Expr l = product();
            while (true) {
                Expr a = l;
                // Left-associative: 5 - 2 - 1 builds (5 - 2) - 1 = 2.
                if (eat("+")) { Expr b = product(); l = c -> a.eval(c) + b.eval(c); }
                else if (eat("-")) { Expr b = product(); l = c -> a.eval(c) - b.eval(c); }
                else return l;
            }
        }

        private Expr product() {
            Expr l = unary();
            while (true) {
                Expr a = l;
                // Float division by zero yields infinity or NaN and throws nothing.
                if (eat("*")) { Expr b = unary(); l = c -> a.eval(c) * b.eval(c); }
                else if (eat("/")) { Expr b = unary(); l = c -> a.eval(c) / b.eval(c); }
                else if (eat("%")) { Expr b = unary(); l = c -> a.eval(c) % b.eval(c); }
                else return l;
            }
        }

        private Expr unary() {
            // Prefix operators bind tighter than * and /, so -2 * 3 parses as (-2) * 3; a sign is
            // never part of a number literal.
            if (eat("-")) { Expr a = unary(); return c -> -a.eval(c); }
            if (eat("!")) { Expr a = unary(); return c -> a.eval(c) == 0f ? 1f : 0f; }
            if (eat("+")) return unary();
            return primary();
        }

        private Expr primary() {
            ws();
            if (eat("(")) {
                Expr e = or();
                if (!eat(")")) throw error("missing ')'");
                return e;
            }
            int start = i;
            // The scan takes only digits and dots, so exponents are not read, and "1.2.3" reaches
            // parseFloat and fails as a bad number.
            if (i < s.length() && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.')) {
                while (i < s.length() && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.')) i++;
                try {
                    float v = Float.parseFloat(s.substring(start, i));
                    return c -> v;
                } catch (NumberFormatException e) {
                    throw error("bad number");
                }
            }
            while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || "_.:".indexOf(s.charAt(i)) >= 0)) i++;
            if (start == i) throw error(i < s.length() ? "unexpected '" + s.charAt(i) + "'" : "unexpected end");
            String name = s.substring(start, i);
            // A name directly followed by '(' is a call; "f()" gives an empty argument list, which
            // call checks per function.
            if (eat("(")) {
                List<Expr> args = new ArrayList<>();
                if (!eat(")")) {
                    do args.add(or()); while (eat(","));
                    if (!eat(")")) throw error("missing ')'");
                }
                return call(name, args);
            }
            switch (name) {
                case "pi", "math.pi": return c -> (float) Math.PI;
                case "true": return c -> 1f;
                case "false": return c -> 0f;
                default:
                    String v = varName(name);
                    // Reads are recorded at parse time; the value is looked up in the context on
                    // every evaluation.
                    reads.add(v);
                    return c -> c.get(v);
            }
        }

        /** Builds a call; MoLang's {@code math.*} works in degrees and orders lerp(a, b, t). */
        private Expr call(String name, List<Expr> a) {
            boolean mo = name.startsWith("math.");
            // Without the math. prefix the name is taken in its CEM form: radians and lerp(k, a,
            // b).
            String f = mo ? name.substring(5) : name;
            int n = a.size();
            Expr x = n > 0 ? a.get(0) : null, y = n > 1 ? a.get(1) : null, z = n > 2 ? a.get(2) : null;
            Expr[] all = a.toArray(new Expr[0]);
            if (mo && f.equals("ln")) f = "log";
            DoubleUnaryOperator op = UNARY.get(f);
            if (op != null) {
                need(name, n == 1);
                // math.sin(90) converts to radians first and gives 1; math.asin(1) converts the
                // result to degrees and gives 90.
                if (mo && (f.equals("sin") || f.equals("cos"))) op = op.compose(Math::toRadians);
                if (mo && (f.equals("asin") || f.equals("acos") || f.equals("atan"))) op = op.andThen(Math::toDegrees);
                DoubleUnaryOperator o = op;
                return c -> (float) o.applyAsDouble(x.eval(c));
            }
            switch (f) {
                case "atan2":
                    need(name, n == 2);
                    // Arguments pass through in the given order, so atan2(y, x) follows
                    // Math.atan2.
                    return mo ? c -> (float) Math.toDegrees(Math.atan2(x.eval(c), y.eval(c)))
                            : c -> (float) Math.atan2(x.eval(c), y.eval(c));
                case "pow":
                    need(name, n == 2);
                    return c -> (float) Math.pow(x.eval(c), y.eval(c));
                case "mod":
                    // Only math.mod is accepted; a bare mod fails with "wrong arguments".
                    need(name, mo && n == 2);
                    return c -> x.eval(c) % y.eval(c);
                case "min", "max":
                    need(name, n >= 1);
                    boolean min = f.equals("min");
                    return c -> {
                        float r = all[0].eval(c);
                        for (int k = 1; k < all.length; k++) r = min ? Math.min(r, all[k].eval(c)) : Math.max(r, all[k].eval(c));
                        return r;
                    };
                case "clamp":
                    need(name, n == 3);
                    // clamp(x, lo, hi) applies min with hi, then max with lo, so lo wins when lo >
                    // hi.
                    return c -> Math.max(y.eval(c), Math.min(z.eval(c), x.eval(c)));
                case "lerp":
                    need(name, n == 3);
                    // CEM: lerp(k, a, b); MoLang: math.lerp(a, b, k).
                    Expr k = mo ? z : x, from = mo ? x : y, to = mo ? y : z;
                    // lerp(0.25, 0, 8) and math.lerp(0, 8, 0.25) both give 0 + (8 - 0) * 0.25 = 2.
                    return c -> { float f0 = from.eval(c); return f0 + (to.eval(c) - f0) * k.eval(c); };
                case "between":
                    need(name, n == 3);
                    // Both bounds are inclusive.
                    return c -> { float v = x.eval(c); return v >= y.eval(c) && v <= z.eval(c) ? 1f : 0f; };
                case "equals":
                    need(name, n == 3);
                    return c -> Math.abs(x.eval(c) - y.eval(c)) <= z.eval(c) ? 1f : 0f;
                case "in":
                    need(name, n >= 2);
                    return c -> {
                        float v = all[0].eval(c);
                        // Matching uses exact float equality.
                        for (int j = 1; j < all.length; j++) if (all[j].eval(c) == v) return 1f;
                        return 0f;
                    };
                case "if":
                    // if(c1, v1, [c2, v2, ...], else): the first true condition picks its value.
                    need(name, n >= 3 && n % 2 == 1);
                    return c -> {
                        int j = 0;
                        // With an odd count the loop stops at the last index, the else value.
                        // if(0, 1, 1, 2, 3) skips the first pair, takes the second and gives 2.
                        for (; j + 1 < all.length; j += 2) if (all[j].eval(c) != 0f) return all[j + 1].eval(c);
                        return all[j].eval(c);
                    };
                case "print":
                    // print(id, n, x): logs x every n-th evaluation and returns it.
                    need(name, n == 3);
                    // A one-element array lets the lambda keep a counter. It belongs to this call
                    // site and is shared by every context that evaluates the expression.
                    int[] count = {0};
                    return c -> {
                        float v = z.eval(c);
                        // A period below 1 is raised to 1, so the value is logged on every
                        // evaluation; the id x is evaluated only when logging.
                        if (++count[0] % Math.max(1, (int) y.eval(c)) == 0) SmoothAnim.LOGGER.info("[cem] print {}: {}", x.eval(c), v);
                        return v;
                    };
                default:
                    throw error("unknown function " + name);
            }
        }

        private void need(String name, boolean ok) {
            if (!ok) throw error("wrong arguments for " + name);
        }

        private boolean eat(String tok) {
            ws();
            // Matching is literal, with no check for a token boundary after the match.
            if (!s.startsWith(tok, i)) return false;
            i += tok.length();
            return true;
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private IllegalArgumentException error(String msg) {
            // The message carries the cursor position, so the log shows where parsing stopped.
            return new IllegalArgumentException(msg + " at " + i + " in '" + s + "'");
        }
    }
}
