package com.seldania.smoothplayeranimations.cem;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seldania.smoothplayeranimations.SmoothAnim;
import com.seldania.smoothplayeranimations.config.SmoothAnimConfig;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import it.unimi.dsi.fastutil.floats.FloatArrayList;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Face-animation overlay: the non-vanilla geometry listed under {@code part = "head"} in a
 * CEM pack's {@code .jem} (inline or via a referenced {@code .jpm}) is parsed into a part
 * tree, posed each render frame from the CEM animation's {@code <part>.<channel>} outputs
 * (translate / rotate / scale / visible), and baked into a flat quad batch that is emitted
 * into a vertex consumer.
 */
public final class FaceOverlay {

    /** Vanilla model ids; any other id under {@code part="head"} is treated as face geometry. */
    private static final Set<String> VANILLA_IDS = Set.of(
            "head", "headwear", "body", "jacket",
            "right_arm", "left_arm", "right_sleeve", "left_sleeve",
            "right_leg", "left_leg", "right_pants", "left_pants", "root");

    // 8 floats per vertex: x y z u v nx ny nz.
    public static final int VERTEX_STRIDE = 8;
    /** Z offset in pixels applied to the whole baked batch. */
    private static final float FORWARD_BIAS_PX = 0.25F;

    /** One textured quad in model pixels, UVs normalized by the texture size. */
    private static final class Quad {
        final float[] xs = new float[4];
        final float[] ys = new float[4];
        final float[] zs = new float[4];
        final float[] us = new float[4];
        final float[] vs = new float[4];
        /** Face normal in the part's local space. */
        final float nx, ny, nz;

        Quad(float[][] verts, float[] uv, boolean mirrorU, boolean mirrorV, float texW, float texH,
                float nx, float ny, float nz) {
            // uv is [u1, v1, u2, v2]; mirrorTexture u/v swaps the bounds on that axis.
            float u1 = mirrorU ? uv[2] : uv[0], v1 = mirrorV ? uv[3] : uv[1];
            float u2 = mirrorU ? uv[0] : uv[2], v2 = mirrorV ? uv[1] : uv[3];
            // Corner i gets (cu[i], cv[i]): 0=(u2,v1), 1=(u1,v1), 2=(u1,v2), 3=(u2,v2). addBox
            // lists vertices in this order. With uv [0,0,8,8] on a 64 texture, us = 0.125, 0, 0,
            // 0.125.
            float[] cu = {u2, u1, u1, u2};
            float[] cv = {v1, v1, v2, v2};
            for (int i = 0; i < 4; i++) {
                xs[i] = verts[i][0]; ys[i] = verts[i][1]; zs[i] = verts[i][2];
                // texSize() only yields positive sizes, so the division is always by a value above
                // zero.
                us[i] = cu[i] / texW; vs[i] = cv[i] / texH;
            }
            this.nx = nx; this.ny = ny; this.nz = nz;
        }
    }

    private static final class Part {
        final String id;
        final float x, y, z, rx, ry, rz, scale; // rest pose; rotations in radians
        final List<Quad> quads = new ArrayList<>(2);
        final List<Part> children = new ArrayList<>(4);

        Part(String id, float x, float y, float z, float rx, float ry, float rz, float scale) {
            this.id = id;
            this.x = x; this.y = y; this.z = z;
            this.rx = rx; this.ry = ry; this.rz = rz;
            this.scale = scale;
        }
    }

    /**
     * Stays null after an absent pack, an empty parse or a bake failure, so active() answers false
     * until invalidate().
     */
    private static List<Part> roots;  // null when not loaded, absent, or after a failed bake
    private static boolean tried;
    private static boolean warnedOnce;

    private FaceOverlay() {
    }

    /**
     * Also drops per-player caches so vertices baked from the old geometry are never returned.
     */
    public static void invalidate() {
        roots = null;
        tried = false;
        warnedOnce = false;
        STATES.clear();
    }

    public static boolean active() {
        // Cheap config gates first; load() only parses once until invalidate() resets it.
        var cfg = SmoothAnimConfig.get();
        if (!cfg.enabled || !cfg.procedural.cemAnimation) return false;
        load();
        return roots != null;
    }

    /** Counts render frames ({@code partialTick} repeats within a frame, advances across). */
    private static int gFrameId;
    private static float gLastPartial = Float.NaN;

    private static int frameId(float partialTick) {
        // gLastPartial starts as NaN, and NaN differs from every value, so the first call always
        // starts frame 1.
        if (partialTick != gLastPartial) { gLastPartial = partialTick; gFrameId++; }
        return gFrameId;
    }

    private static void load() {
        if (tried) return;
        // Set before any return, so a missing pack or a parse error is not retried each frame,
        // only after invalidate().
        tried = true;
        CemContent.AdoptedPack pack = CemContent.facePack();
        if (pack == null) pack = CemContent.adoptedPack(); // fall back to the adopted CEM pack
        if (pack == null) return;
        try {
            JsonObject jem = JsonParser.parseString(pack.jem()).getAsJsonObject();
            // Falls back to 64x64 when textureSize is absent or not positive.
            float[] texSize = texSize(jem, 64, 64);
            List<Part> out = new ArrayList<>();
            // Returns with roots still null.
            if (!jem.has("models") || !jem.get("models").isJsonArray()) return;
            for (JsonElement el : jem.getAsJsonArray("models")) {
                JsonObject entry = el.getAsJsonObject();
                if (!"head".equals(str(entry, "part", null))) continue;
                String id = str(entry, "id", "");
                if (VANILLA_IDS.contains(id)) continue;
                // Entries either define geometry inline or point at a .jpm via "model";
                // if that file can't be read, fall back to the entry itself.
                if (entry.has("model")) {
                    String jpm = CemContent.readPackFile(pack.dir(), entry.get("model").getAsString(),
                            pack.packId());
                    if (jpm != null) {
                        JsonObject jpmRoot = JsonParser.parseString(jpm).getAsJsonObject();
                        // The entry's own fields (id, translate, ...) win over the .jpm's. A
                        // textureSize of either wins; otherwise it inherits the .jem's.
                        for (var field : entry.entrySet()) jpmRoot.add(field.getKey(), field.getValue());
                        out.add(parsePart(jpmRoot, texSize(jpmRoot, texSize[0], texSize[1]), ""));
                        continue;
                    }
                }
                out.add(parsePart(entry, texSize, ""));
            }
            // An empty result leaves roots null so active() stays false.
            if (out.isEmpty()) return;
            roots = out;
            SmoothAnim.LOGGER.info("[cem] face overlay active: {} head-mounted geometry tree(s) from {}",
                    out.size(), pack.packId());
        } catch (Exception e) {
            SmoothAnim.LOGGER.error("[cem] failed to parse face geometry from face/body pack", e);
        }
    }

    private static final class FaceState {
        final EvalContext ctx = new EvalContext();
        long lastFrameNanos = System.nanoTime();
        int lastFrameId = -1;
        float[] cachedVerts;
    }

    /**
     * Weak keys let entries disappear once a player object is collected. Not synchronized: render
     * thread only.
     */
    private static final WeakHashMap<AbstractClientPlayer, FaceState> STATES = new WeakHashMap<>();

    /**
     * Bakes this frame's posed face quads for the player ({@link #VERTEX_STRIDE} floats per
     * vertex), cached per render frame. Null when there's no overlay or nothing to draw.
     */
    public static float[] bake(AbstractClientPlayer player, float partialTick) {
        if (!active()) return null;
        // Prefer the face pack's own animation, else the shared CEM animation.
        CemAnim anim = CemContent.faceAnim();
        if (anim == null) anim = CemContent.get();
        if (anim == null) return null;
        FaceState st = STATES.computeIfAbsent(player, p -> new FaceState());
        int fid = frameId(partialTick);
        // A second bake in the same frame returns the same cached array without re-evaluating.
        // Callers must not modify it.
        if (fid == st.lastFrameId && st.cachedVerts != null) return st.cachedVerts;
        st.lastFrameId = fid;
        try {
            EvalContext ctx = st.ctx;
            long now = System.nanoTime();
            float frameTime = (float) ((now - st.lastFrameNanos) / 1e9);
            st.lastFrameNanos = now;
            // The first frame, a non-increasing clock, or a gap over 0.25 s uses 0.05 s instead.
            if (frameTime <= 0f || frameTime > 0.25f) frameTime = 0.05f;
            CemVariableBinding.apply(ctx, player, partialTick, frameTime, fid);
            // The face geometry is evaluated with head_pitch and distance pinned to 0.
            ctx.set("head_pitch", 0f);
            ctx.set("distance", 0f);
            anim.eval(ctx);
            // BAKE_BUF is shared by all players. toFloatArray copies it out, so later bakes don't
            // overwrite cached arrays.
            BAKE_BUF.clear();
            Matrix4f m = new Matrix4f()
                    .translate(0f, 0f, -FORWARD_BIAS_PX / 16f);
            for (Part root : roots) walk(root, m, ctx, BAKE_BUF);
            st.cachedVerts = BAKE_BUF.isEmpty() ? null : BAKE_BUF.toFloatArray();
            return st.cachedVerts;
        } catch (Exception e) {
            if (!warnedOnce) {
                warnedOnce = true;
                SmoothAnim.LOGGER.error("[cem] face overlay bake failed — overlay disabled this session", e);
            }
            // Any bake failure disables the overlay for all players until invalidate(). warnedOnce
            // keeps the log to one entry.
            roots = null;
            return null;
        }
    }

    private static final FloatArrayList BAKE_BUF = new FloatArrayList(2048);
    /** Scratch vector for transforms (render thread only). */
    private static final Vector3f V = new Vector3f();

    private static void walk(Part p, Matrix4f parent, EvalContext ctx, FloatArrayList out) {
        String id = p.id;
        String kVis = id + ".visible";
        // Hides only when the channel exists and is exactly 0. An unset channel leaves the part
        // visible.
        if (ctx.has(kVis) && ctx.get(kVis) == 0f) return; // hidden part hides its subtree
        float tx = ch(ctx, id, ".tx", p.x), ty = ch(ctx, id, ".ty", p.y), tz = ch(ctx, id, ".tz", p.z);
        float rx = ch(ctx, id, ".rx", p.rx), ry = ch(ctx, id, ".ry", p.ry), rz = ch(ctx, id, ".rz", p.rz);
        // NaN marks a scale channel the animation doesn't drive.
        float sx = ch(ctx, id, ".sx", Float.NaN), sy = ch(ctx, id, ".sy", Float.NaN),
              sz = ch(ctx, id, ".sz", Float.NaN);
        // .sz=1.5 alone gives (1.5, 1.5, 1.5). .sx=2 alone gives (2, scale, scale).
        if (Float.isNaN(sx) && Float.isNaN(sy) && !Float.isNaN(sz)) {
            // Only .sz is driven: use it as a uniform scale.
            sx = sy = sz;
        } else {
            if (Float.isNaN(sx)) sx = p.scale;
            if (Float.isNaN(sy)) sy = p.scale;
            if (Float.isNaN(sz)) sz = p.scale;
        }
        // Translate (pixels → blocks), then rotate Z-Y-X, then scale.
        Matrix4f m = new Matrix4f(parent).translate(tx / 16f, ty / 16f, tz / 16f);
        // Zero rotation and unit scale leave the matrix unchanged, so the calls are skipped.
        if (rx != 0f || ry != 0f || rz != 0f) m.rotateZYX(rz, ry, rx);
        if (sx != 1f || sy != 1f || sz != 1f) m.scale(sx, sy, sz);
        for (Quad q : p.quads) {
            for (int i = 0; i < 4; i++) {
                // 16 model pixels per block.
                V.set(q.xs[i] / 16f, q.ys[i] / 16f, q.zs[i] / 16f);
                m.transformPosition(V);
                out.add(V.x); out.add(V.y); out.add(V.z);
                out.add(q.us[i]); out.add(q.vs[i]);
                V.set(q.nx, q.ny, q.nz);
                // transformDirection ignores translation. Normalizing restores unit length after
                // non-uniform or non-unit scale.
                m.transformDirection(V).normalize();
                out.add(V.x); out.add(V.y); out.add(V.z);
            }
        }
        // Children take this part's posed matrix, so they follow its animation.
        for (Part c : p.children) walk(c, m, ctx, out);
    }

    private static float ch(EvalContext ctx, String id, String channel, float rest) {
        String k = id + channel;
        return ctx.has(k) ? ctx.get(k) : rest;
    }

    /** Emit the batch into a vertex consumer under a render matrix. */
    public static void emit(VertexConsumer vc, PoseStack.Pose pose, float[] verts, int light) {
        // verts.length must be a multiple of VERTEX_STRIDE: position 0-2, UV 3-4, normal 5-7.
        for (int i = 0; i < verts.length; i += VERTEX_STRIDE) {
            vc.m_252986_(pose.m_252922_(), verts[i], verts[i + 1], verts[i + 2])
                    .m_6122_(255, 255, 255, 255)
                    .m_7421_(verts[i + 3], verts[i + 4])
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(light)
                    .m_252939_(pose.m_252943_(), verts[i + 5], verts[i + 6], verts[i + 7])
                    .m_5752_();
        }
    }

    // ───────────────────────── JEM parsing ─────────────────────────

    private static Part parsePart(JsonObject o, float[] texSize, String parentInvert) {
        return parsePart(o, texSize, parentInvert, 0);
    }

    private static Part parsePart(JsonObject o, float[] texSize, String parentInvert, int depth) {
        // Caps recursion on deeply nested packs. The exception ends up in load()'s catch.
        if (depth > 64) throw new IllegalArgumentException("Face model nesting exceeds 64 parts");
        // "invertAxis" is inherited by children unless they set their own.
        String invert = str(o, "invertAxis", parentInvert);
        // Checked by substring: "xy" inverts X and Y.
        boolean ix = invert.contains("x"), iy = invert.contains("y"), iz = invert.contains("z");
        float[] tr = floats(o, "translate", 3);
        float[] rot = floats(o, "rotate", 3); // degrees
        // Translation and rotation are negated on inverted axes.
        float tx = ix ? -tr[0] : tr[0], ty = iy ? -tr[1] : tr[1], tz = iz ? -tr[2] : tr[2];
        float rx = (float) Math.toRadians(ix ? -rot[0] : rot[0]);
        float ry = (float) Math.toRadians(iy ? -rot[1] : rot[1]);
        float rz = (float) Math.toRadians(iz ? -rot[2] : rot[2]);
        // A single float, applied uniformly on all three axes.
        float scale = o.has("scale") ? o.get("scale").getAsFloat() : 1F;
        float[] ts = texSize(o, texSize[0], texSize[1]);
        boolean mirrorU = str(o, "mirrorTexture", "").contains("u");
        boolean mirrorV = str(o, "mirrorTexture", "").contains("v");

        Part p = new Part(str(o, "id", ""), tx, ty, tz, rx, ry, rz, scale);
        if (o.has("boxes")) {
            for (JsonElement b : o.getAsJsonArray("boxes")) {
                addBox(p, b.getAsJsonObject(), ix, iy, iz, mirrorU, mirrorV, ts[0], ts[1]);
            }
        }
        // Both "submodels" and "models" nest children, and both inherit invert and texture size.
        if (o.has("submodels")) for (JsonElement s : o.getAsJsonArray("submodels"))
            p.children.add(parsePart(s.getAsJsonObject(), ts, invert, depth + 1));
        if (o.has("models")) for (JsonElement s : o.getAsJsonArray("models"))
            p.children.add(parsePart(s.getAsJsonObject(), ts, invert, depth + 1));
        return p;
    }

    private static void addBox(Part p, JsonObject b, boolean ix, boolean iy, boolean iz,
                               boolean mirrorU, boolean mirrorV, float texW, float texH) {
        float[] c = floats(b, "coordinates", 6);
        if (c.length < 6) return;
        // On inverted axes the box origin is mirrored: -(origin + size).
        float bx = ix ? -c[0] - c[3] : c[0], by = iy ? -c[1] - c[4] : c[1], bz = iz ? -c[2] - c[5] : c[2];
        float add = b.has("sizeAdd") ? b.get("sizeAdd").getAsFloat() : 0F;
        // sizeAdd grows each side outward. Each axis gets 2*add longer.
        float x1 = bx - add, y1 = by - add, z1 = bz - add;
        float x2 = bx + c[3] + add, y2 = by + c[4] + add, z2 = bz + c[5] + add;
        // Box corners: v1..v4 on the z1 plane, v5..v8 on the z2 plane.
        float[] v1 = {x1, y1, z1}, v2 = {x2, y1, z1}, v3 = {x2, y2, z1}, v4 = {x1, y2, z1};
        float[] v5 = {x1, y1, z2}, v6 = {x2, y1, z2}, v7 = {x2, y2, z2}, v8 = {x1, y2, z2};
        float[] uv;
        // Mirroring swaps the west/east and up/down faces together with their normals.
        if ((uv = floats4(b, "uvNorth")) != null) p.quads.add(new Quad(new float[][]{v2, v1, v4, v3}, uv, mirrorU, mirrorV, texW, texH, 0, 0, -1));
        if ((uv = floats4(b, "uvSouth")) != null) p.quads.add(new Quad(new float[][]{v5, v6, v7, v8}, uv, mirrorU, mirrorV, texW, texH, 0, 0, 1));
        if ((uv = floats4(b, "uvWest")) != null) p.quads.add(new Quad(mirrorU
                ? new float[][]{v1, v5, v8, v4} : new float[][]{v6, v2, v3, v7}, uv,
                mirrorU, mirrorV, texW, texH, mirrorU ? -1 : 1, 0, 0));
        if ((uv = floats4(b, "uvEast")) != null) p.quads.add(new Quad(mirrorU
                ? new float[][]{v6, v2, v3, v7} : new float[][]{v1, v5, v8, v4}, uv,
                mirrorU, mirrorV, texW, texH, mirrorU ? 1 : -1, 0, 0));
        if ((uv = floats4(b, "uvUp")) != null) p.quads.add(new Quad(
                mirrorV ? new float[][]{v8, v7, v3, v4} : new float[][]{v1, v2, v6, v5}, uv,
                mirrorU, mirrorV, texW, texH, 0, mirrorV ? 1 : -1, 0));
        if ((uv = floats4(b, "uvDown")) != null) p.quads.add(new Quad(
                mirrorV ? new float[][]{v1, v2, v6, v5} : new float[][]{v8, v7, v3, v4}, uv,
                mirrorU, mirrorV, texW, texH, 0, mirrorV ? -1 : 1, 0));
    }

    private static String str(JsonObject o, String key, String def) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : def;
    }

    private static float[] texSize(JsonObject o, float defW, float defH) {
        float[] f = floats(o, "textureSize", 2);
        // A wrong length or a non-positive side falls back to the defaults.
        return f.length == 2 && f[0] > 0 && f[1] > 0 ? f : new float[]{defW, defH};
    }

    private static float[] floats(JsonObject o, String key, int n) {
        if (o.has(key) && o.get(key).isJsonArray()) {
            JsonArray a = o.getAsJsonArray(key);
            // At least n long. Missing entries read 0, and extra entries are kept.
            float[] f = new float[Math.max(n, a.size())];
            for (int i = 0; i < a.size(); i++) f[i] = a.get(i).getAsFloat();
            return f;
        }
        return new float[n];
    }

    private static float[] floats4(JsonObject o, String key) {
        if (!o.has(key)) return null;
        float[] f = floats(o, key, 4);
        // Null only when the key is absent. A non-array value yields a zero UV rectangle.
        return f.length >= 4 ? f : null;
    }
}
