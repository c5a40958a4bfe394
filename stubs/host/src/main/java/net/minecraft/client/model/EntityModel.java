// Stand-in for Minecraft's EntityModel (no registry serves it): the pose hook and the riding flag.
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> {
    /** riding: set by the renderer before the pose */
    public boolean f_102609_;

    /** setupAnim: poses the parts for this frame. */
    public abstract void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch);
}
