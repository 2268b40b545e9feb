// Stand-in for Minecraft 1.19.2's net.minecraft.server.level.ServerPlayer: a player on the server side; its messages are printed, as its client shows them.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player implements CommandSource {
    public ServerPlayer(ServerLevel level, GameProfile profile) {
        super(level, profile);
    }

    // Teleports within the server: the player takes the level and the place
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        f_19853_ = level;
        position = new Vec3(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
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
