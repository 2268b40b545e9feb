// Stand-in for Minecraft 1.19.2's net.minecraft.world.entity.player.Player: only the members this mod calls; the server and client players say where messages go.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
    private final GameProfile profile;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    public GameProfile m_36316_() {
        return profile;
    }

    public void m_5661_(Component message, boolean actionBar) {
    }
}
