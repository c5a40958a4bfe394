/*
 * Checks CemAnim's expression compiler and model evaluator against an EvalContext. Covered are
 * operator precedence, built-in functions and Molang aliases, ordered assignments across models,
 * skipping of lines that fail to compile, and the root look injection. Results are compared with a
 * 1e-4 tolerance.
 */
package com.seldania.smoothplayeranimations.cem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class CemAnimTest {

    private static float ev(String src, EvalContext c) {
        return CemAnim.compile(src).eval(c);
    }

    /**
     * pairs alternates expression and expected number, and the expression doubles as the failure
     * message.
     */
    private static void check(EvalContext c, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            assertEquals(((Number) pairs[i + 1]).floatValue(), ev((String) pairs[i], c), 1e-4f, (String) pairs[i]);
        }
    }

    @Test
    void operatorsFollowPrecedenceAndAssociativity() {
        // Comparisons give 1 or 0, && binds tighter than ||, relational before equality, unary !
        // before +, and - and / group to the left, so 10 - 4 - 3 is 3, not 9.
        check(new EvalContext(),
                "1 + 2 * 3", 7, "(1 + 2) * 3", 9, "10 - 4 - 3", 3, "12 / 3 / 2", 2, "7 % 4", 3, "-2 * -3", 6,
                "1 + 1 == 2", 1, "2 > 1 == 1", 1, "1 < 2 && 2 < 1 || 1", 1, "0 || 1 && 0", 0,
                "!0 + 1", 2, "!(1 > 0)", 0, "3 >= 3", 1, "3 <= 2", 0, "1 != 2", 1);
    }

    @Test
    void functionsConstantsAndMolangForms() {
        EvalContext c = new EvalContext();
        c.set("x", 2f);
        // Worked: if takes condition/value pairs with a final default; plain sin, torad and atan2
        // use radians, while the math. forms use degrees, so math.sin(90) is 1 and math.atan2(1,
        // 1) is 45; lerp takes the factor first and math.lerp takes it last, both giving 2 + 0.25
        // * 4 = 3; print returns its last argument, x = 2.
        check(c,
                "if(x > 1, 10, 20)", 10, "if(0, 1, x == 2, 5, 9)", 5, "if(0, 1, 0, 5, 9)", 9,
                "clamp(5, 0, 3)", 3, "min(3, 1, 2)", 1, "max(3, 1, 2)", 3, "abs(-x)", 2,
                "lerp(0.25, 2, 6)", 3, "math.lerp(2, 6, 0.25)", 3,
                "sin(pi / 2)", 1, "math.sin(90)", 1, "math.cos(180)", -1, "torad(180)", Math.PI, "todeg(pi)", 180,
                "atan2(1, 1)", Math.PI / 4, "math.atan2(1, 1)", 45, "frac(2.75)", 0.75, "floor(-1.5)", -2,
                "ceil(1.2)", 2, "round(2.5)", 3, "signum(-3)", -1, "pow(2, 10)", 1024, "sqrt(9)", 3,
                "between(x, 1, 3)", 1, "between(x, 3, 4)", 0, "equals(1, 1.05, 0.1)", 1, "in(x, 1, 2, 3)", 1,
                "in(x, 4, 5)", 0, "true + true", 2, "false", 0, "math.pi", Math.PI, "print(1, 1000, x)", 2);
    }

    @Test
    void assignmentsRunInOrderOverBoundAndMolangVariables() {
        // Assignments run in file order and later ones read earlier results: var.a = 0.5 * 2 = 1,
        // head.rx = 1 plus the unset name read as 0, body.ty = 10 from the head model's value, and
        // varb.up = 1 from 10 > 5.
        CemAnim anim = new CemAnim("{\"models\":[{\"part\":\"head\",\"animations\":[{"
                + "\"var.a\":\"limb_speed * 2\",\"head.rx\":\"var.a + unset\"}]},"
                + "{\"part\":\"body\",\"animations\":[{\"body.ty\":\"head.rx * 10\",\"varb.up\":\"body.ty > 5\"}]}]}");
        EvalContext c = new EvalContext();
        c.set("limb_speed", 0.5f);
        anim.eval(c);
        assertEquals(1f, c.get("head.rx"));
        assertEquals(10f, c.get("body.ty"));
        assertEquals(1f, c.get("varb.up"));
        // variable. and v. name the same slot, as do q. and query. over the bare name: 4 * 0.5 = 2
        // and 4 + 0.5 = 4.5.
        c.set("v.s", 4f);
        c.set("anim_time", 0.5f);
        check(c, "variable.s * q.anim_time", 2, "v.s + query.anim_time", 4.5f);
    }

    @Test
    void badLinesAreSkippedAndTheRestStillRuns() {
        // Each malformed form, including an unknown function and too few arguments to clamp or if,
        // throws IllegalArgumentException.
        for (String bad : new String[]{"1 +", "(1", "1 2", "a & b", "foo(1)", "clamp(1)", "if(1, 2)", "mod(1, 2)", "1..2"}) {
            assertThrows(IllegalArgumentException.class, () -> CemAnim.compile(bad), bad);
        }
        CemAnim anim = new CemAnim("{\"models\":[{\"part\":\"head\",\"animations\":[{"
                + "\"head.rx\":\"1 +\",\"head.ry\":\"2\",\"head.rz\":\"nope(1)\"}]}]}");
        EvalContext c = new EvalContext();
        anim.eval(c);
        assertEquals(2f, c.get("head.ry"));
        assertFalse(c.has("head.rx") || c.has("head.rz"));
    }

    @Test
    void rootLookIsInjectedUnlessTheModelBakesItFromHeadAngles() {
        EvalContext c = new EvalContext();
        CemAnim plain = new CemAnim("{\"models\":[{\"part\":\"body\",\"animations\":[{\"body.rx\":\"root.rx\"}]}]}");
        // With the last flag false, root.rx takes the negated 0.5, root.ry takes 0.3 as is, and
        // head.rx gets 0.5.
        plain.applyRootLook(c, 0.5f, 0.3f, false);
        plain.eval(c);
        assertEquals(-0.5f, c.get("body.rx"));
        assertEquals(0.3f, c.get("root.ry"));
        assertEquals(0.5f, c.get("head.rx"));
        // With the flag true, root.ry and head.ry are written as 0.
        plain.applyRootLook(c, 0.5f, 0.3f, true);
        assertEquals(0f, c.get("root.ry"));
        assertEquals(0f, c.get("head.ry"));
        // A model that reads head_pitch gets root.rx and root.ry as 0, and its own head.rx is
        // torad(90) = pi/2.
        CemAnim baked = new CemAnim("{\"models\":[{\"part\":\"head\",\"animations\":[{\"head.rx\":\"torad(head_pitch)\"}]}]}");
        c.set("head_pitch", 90f);
        baked.applyRootLook(c, 0.5f, 0.3f, false);
        baked.eval(c);
        assertEquals(0f, c.get("root.rx"));
        assertEquals(0f, c.get("root.ry"));
        assertEquals((float) Math.PI / 2, c.get("head.rx"), 1e-6f);
    }
}
