// Stand-in for Easy NPC's ModelPoseAPI (optional mod, no registry serves it): only what this mod reflects on.
package de.markusbordihn.easynpc.api.pose;

import de.markusbordihn.easynpc.entity.easynpc.EasyNPC;

public final class ModelPoseAPI {
    private ModelPoseAPI() {}

    public static EasyNPC.ModelPose getCurrentPoseMode(EasyNPC npc) {
        return npc.poseMode();
    }
}
