// Stand-in for Minecraft 1.19.2's net.minecraft.server.players.PlayerList: only the members this mod calls.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    public final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    public final Set<GameProfile> ops = new CopyOnWriteArraySet<>();

    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public boolean m_11303_(GameProfile profile) {
        // Only the ops set counts here, whereas Minecraft also counts a singleplayer owner with
        // cheats on.
        return ops.contains(profile);
    }
}
