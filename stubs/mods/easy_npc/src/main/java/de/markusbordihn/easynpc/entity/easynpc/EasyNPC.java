// Stand-in for Easy NPC's EasyNPC (optional mod): a humanoid NPC as this mod finds it, plus state a scenario sets.
package de.markusbordihn.easynpc.entity.easynpc;

import de.markusbordihn.easynpc.client.renderer.HumanoidRenderer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** A humanoid NPC that walks straight along its yaw at the speed it is given. */
public class EasyNPC extends Mob {
    public static final EntityType<EasyNPC> HUMANOID = new EntityType<>("entity.easy_npc.humanoid", 0.6F, 1.8F);
    private static final Map<String, EasyNPC> NPCS = new HashMap<>();

    static {
        // Easy NPC's renderers are in the dispatcher from start-up, before this mod scans it.
        Minecraft.m_91087_().m_91290_().renderers.put(HUMANOID, new HumanoidRenderer());
    }

    /** How the NPC's model is posed: by the renderer (VANILLA) or as set in Easy NPC's pose editor. */
    public enum ModelPose { VANILLA, CUSTOM }

    private ModelPose modelPose = ModelPose.VANILLA;
    private double speed;

    public EasyNPC(Level level) {
        super(HUMANOID, level);
    }

    public ModelPose poseMode() {
        return modelPose;
    }

    /** Walks {@code speed} blocks along its yaw, body and head turned that way, then the living tick. */
    @Override
    public void m_8119_() {
        double yaw = Math.toRadians(m_146908_());
        double vx = -Math.sin(yaw) * speed, vz = Math.cos(yaw) * speed;
        m_6034_(m_20185_() + vx, m_20186_(), m_20189_() + vz);
        f_20883_ = f_20885_ = m_146908_();
        super.m_8119_();
    }

    /** Scenario: an NPC named {@code name} stands at (x, y, z). */
    public static void spawn(String name, double x, double y, double z) {
        Minecraft mc = Minecraft.m_91087_();
        EasyNPC npc = new EasyNPC(mc.f_91073_);
        npc.m_6034_(x, y, z);
        npc.setOldPosAndRot();
        npc.m_6853_(true);
        mc.f_91073_.entities.add(npc);
        NPCS.put(name, npc);
    }

    /** Scenario: the NPC walks at {@code speed} blocks a tick (0: stands) facing {@code yaw}. */
    public static void walk(String name, double speed, float yaw) {
        EasyNPC npc = NPCS.get(name);
        npc.speed = speed;
        npc.m_146922_(yaw);
    }

    /** Scenario: the NPC's pose mode. */
    public static void setPoseMode(String name, ModelPose mode) {
        NPCS.get(name).modelPose = mode;
    }
}
