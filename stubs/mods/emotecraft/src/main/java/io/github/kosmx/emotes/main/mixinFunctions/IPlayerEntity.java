// Stand-in for Emotecraft's IPlayerEntity (optional mod): only what this mod reflects on, plus state a scenario sets.
package io.github.kosmx.emotes.main.mixinFunctions;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.Entity;

/** Emotecraft's view of a player, added to every client player by its mixin. */
public interface IPlayerEntity {
    /** Players playing an emote. */
    Set<UUID> PLAYING = new HashSet<>();

    default boolean isPlayingEmote() {
        return PLAYING.contains(((Entity) this).m_20148_());
    }

    /** Scenario: {@code player} starts or stops an emote. */
    static void playEmote(Entity player, boolean playing) {
        if (playing) PLAYING.add(player.m_20148_());
        else PLAYING.remove(player.m_20148_());
    }
}
