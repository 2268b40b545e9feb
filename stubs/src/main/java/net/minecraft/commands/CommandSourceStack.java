// Stand-in for Minecraft 1.19.2's net.minecraft.commands.CommandSourceStack: who runs a command, where, with what rights.
package net.minecraft.commands;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final CommandSource source;
    private final int permissionLevel;
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Entity entity;
    private final String textName;

    public CommandSourceStack(CommandSource source, int permissionLevel, MinecraftServer server, ServerLevel level, @Nullable Entity entity, String textName) {
        this.source = source;
        this.permissionLevel = permissionLevel;
        this.server = server;
        this.level = level;
        this.entity = entity;
        this.textName = textName;
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /**
     * The informAdmins flag is ignored; in the game it also passes the message on to the server's
     * operators.
     */
    public void m_81354_(Component message, boolean informAdmins) {
        if (source.m_6999_()) {
            source.m_213846_(message);
        }
    }

    /**
     * Sent as given, not coloured red as the game does.
     */
    public void m_81352_(Component message) {
        if (source.m_7028_()) {
            source.m_213846_(message);
        }
    }

    // A source without an entity (the console) stands at the origin.
    public Vec3 m_81371_() {
        return entity == null ? new Vec3(0, 0, 0) : entity.m_20182_();
    }

    @Nullable
    public Entity m_81373_() {
        return entity;
    }

    public ServerLevel m_81372_() {
        return level;
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    public String m_81368_() {
        return textName;
    }
}
