// Stand-in for Minecraft 1.19.2's net.minecraft.server.level.ServerPlayer: a player on the server side; its messages are printed, as its client shows them.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player implements CommandSource {
    private static final TicketType<ChunkPos> PLAYER = TicketType.m_9462_("player", Comparator.comparingLong(ChunkPos::m_45588_));
    // What this player was told, for a test to read
    public final List<String> messages = new ArrayList<>();

    public ServerPlayer(ServerLevel level, GameProfile profile) {
        super(level, profile);
        join(true);
    }

    // Joins or leaves the level, with a ticket that keeps the chunks around the player loaded
    private void join(boolean join) {
        ServerLevel level = (ServerLevel) f_19853_;
        ChunkPos pos = m_146902_();
        if (join) {
            level.players.add(this);
            level.m_7726_().getTicketManager().m_140792_(PLAYER, pos, 31, pos);
            // Level 31 holds the chunks within two of it as full chunks; the chunk map only loads what is asked for
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) level.m_6325_(pos.f_45578_ + dx, pos.f_45579_ + dz);
            }
        } else {
            level.players.remove(this);
            level.m_7726_().getTicketManager().m_140823_(PLAYER, pos, 31, pos);
        }
    }

    // The player's own command source: op level 4 for an op, else 0
    public CommandSourceStack m_20203_() {
        ServerLevel level = (ServerLevel) f_19853_;
        return new CommandSourceStack(this, level.m_7654_().m_6846_().m_11303_(m_36316_()) ? 4 : 0, level.m_7654_(), level, this, m_36316_().getName());
    }

    // Teleports within the server: the player takes the level and the place
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        join(false);
        f_19853_ = level;
        position = new Vec3(x, y, z);
        join(true);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        messages.add(message.getString());
        System.out.println((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }

    @Override
    public void m_213846_(Component message) {
        m_5661_(message, false);
    }

    @Override
    public boolean m_6999_() {
        return true;
    }

    @Override
    public boolean m_7028_() {
        return true;
    }

    @Override
    public boolean m_6102_() {
        return true;
    }
}
