// Stand-in for Minecraft's Input (no registry serves it): the movement keys of the local player, set by the host.
package net.minecraft.client.player;

public class Input {
    /** leftImpulse (+1 left, -1 right), forwardImpulse (+1 forward, -1 back) */
    public float f_108566_, f_108567_;
    /** jumping */
    public boolean f_108572_;
}
