/*
 * Sends two permission flags, world and commands, as two booleans in that fixed order. When
 * processed, it forwards them to the screen open on the client, but only if that screen is a
 * PregenScreen; otherwise the packet has no effect.
 */
package velrifen.common.networking.permission;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import velrifen.client.gui.PregenScreen;
import velrifen.common.networking.IPregenPacket;

public class PermissionAnswer implements IPregenPacket {

    boolean world;
    boolean commands;

    public PermissionAnswer() {
    }

    public PermissionAnswer(boolean world, boolean commands) {
        this.world = world;
        this.commands = commands;
    }

    @Override
    public void write(FriendlyByteBuf buffer) {
        buffer.writeBoolean(world);
        buffer.writeBoolean(commands);
    }

    @Override
    public void read(FriendlyByteBuf buffer) {
        world = buffer.readBoolean();
        commands = buffer.readBoolean();
    }

    @Override
    public void process(Player player) {
        // The player argument is not used. The client-only work sits in a separate method marked
        // @OnlyIn(Dist.CLIENT).
        processClient();
    }

    @OnlyIn(Dist.CLIENT)
    private void processClient() {
        // If f_91080_ is null, the instanceof check fails and the flags are dropped.
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen instanceof PregenScreen)
            ((PregenScreen) screen).updatePermission(world, commands);
    }

}
