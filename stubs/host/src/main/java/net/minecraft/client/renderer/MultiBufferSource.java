// Stand-in for Minecraft's MultiBufferSource (no registry serves it): hands out vertex consumers by render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public interface MultiBufferSource {
    /** getBuffer */
    VertexConsumer m_6299_(RenderType type);

    /**
     * Recording source for the host: nothing is drawn; {@link #vertexCounts} maps each render type asked for
     * ({@link RenderType#toString()}) to the vertices ended into it since the last {@link #m_109911_()}, in
     * first-use order. Render a frame into it, read the map, then end the batch.
     */
    class BufferSource implements MultiBufferSource {
        public final Map<String, Integer> vertexCounts = new LinkedHashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            String key = type.toString();
            vertexCounts.putIfAbsent(key, 0);
            return new VertexConsumer() {
                public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) { return this; }
                public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
                public VertexConsumer m_7421_(float u, float v) { return this; }
                public VertexConsumer m_86008_(int overlay) { return this; }
                public VertexConsumer m_85969_(int light) { return this; }
                public VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z) { return this; }
                public void m_5752_() { vertexCounts.merge(key, 1, Integer::sum); }
            };
        }

        /** endBatch: forgets what was recorded. */
        public void m_109911_() {
            vertexCounts.clear();
        }
    }
}
