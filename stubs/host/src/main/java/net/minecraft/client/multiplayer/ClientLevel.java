// Stand-in for Minecraft's ClientLevel (no registry serves it): the level the client sees, players found among its
// entities.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Host use: add players and other entities to {@code entities}; tick them as {@link Entity}'s javadoc describes. */
public class ClientLevel extends Level {
    /** players, in the order they were added */
    public List<AbstractClientPlayer> m_6907_() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof AbstractClientPlayer p) players.add(p);
        }
        return players;
    }
}
