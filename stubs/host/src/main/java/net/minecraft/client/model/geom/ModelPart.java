// Stand-in for Minecraft's ModelPart (no registry serves it): pose, visibility and named children, no cubes.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Quaternionf;

public final class ModelPart {
    /** x, y, z offset in model pixels */
    public float f_104200_, f_104201_, f_104202_;
    /** xRot, yRot, zRot in radians */
    public float f_104203_, f_104204_, f_104205_;
    /** xScale, yScale, zScale */
    public float f_233553_ = 1f, f_233554_ = 1f, f_233555_ = 1f;
    /** visible */
    public boolean f_104207_ = true;
    private final Map<String, ModelPart> children;

    public ModelPart(Map<String, ModelPart> children) {
        this.children = children;
    }

    /** hasChild */
    public boolean m_233562_(String name) {
        return children.containsKey(name);
    }

    /** getChild */
    public ModelPart m_171324_(String name) {
        ModelPart part = children.get(name);
        if (part == null) throw new NoSuchElementException("Can't find part " + name);
        return part;
    }

    /** copyFrom: pose and scale of another part. */
    public void m_104315_(ModelPart from) {
        f_233553_ = from.f_233553_;
        f_233554_ = from.f_233554_;
        f_233555_ = from.f_233555_;
        f_104203_ = from.f_104203_;
        f_104204_ = from.f_104204_;
        f_104205_ = from.f_104205_;
        f_104200_ = from.f_104200_;
        f_104201_ = from.f_104201_;
        f_104202_ = from.f_104202_;
    }

    /** translateAndRotate: moves the stack into this part's pose (pixels to blocks, Z-Y-X rotation, scale). */
    public void m_104299_(PoseStack stack) {
        stack.m_85837_(f_104200_ / 16f, f_104201_ / 16f, f_104202_ / 16f);
        if (f_104203_ != 0f || f_104204_ != 0f || f_104205_ != 0f) {
            stack.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        }
        if (f_233553_ != 1f || f_233554_ != 1f || f_233555_ != 1f) {
            stack.m_85841_(f_233553_, f_233554_, f_233555_);
        }
    }
}
