/*
 * Delivers a list of TypeEntry values to the client, tagged with the index of the request it
 * answers. write sends the index, the list size and then each entry's own encoding; read mirrors
 * that order and delegates each element to TypeEntry.read. Processing passes the index and list to
 * the open screen if it implements ITypeAcceptor, and drops them otherwise.
 */
package velrifen.common.networking.typeRequest;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import velrifen.client.helpers.ITypeAcceptor;
import velrifen.common.networking.IPregenPacket;
import velrifen.common.tracker.TypeEntry;

public class TypeInfoAnswer implements IPregenPacket {

    int index;
    /**
     * Empty by default so that read can append to it after the no-arg constructor; a list given to
     * the other constructor is stored as it is.
     */
    List<TypeEntry> list = new ObjectArrayList<>();

    public TypeInfoAnswer() {
    }

    public TypeInfoAnswer(int index, List<TypeEntry> list) {
        this.index = index;
        this.list = list;
    }

    @Override
    public void write(FriendlyByteBuf buffer) {
        buffer.m_130130_(index);
        buffer.m_130130_(list.size());
        for (int i = 0, s = list.size(); i < s; i++) {
            list.get(i).write(buffer);
        }
    }

    @Override
    public void read(FriendlyByteBuf buffer) {
        index = buffer.m_130242_();
        int size = buffer.m_130242_();
        // Each TypeEntry.read must consume exactly the bytes its write produced, or every later
        // entry is misread.
        for (int i = 0; i < size; i++) {
            list.add(TypeEntry.read(buffer));
        }
    }

    @Override
    public void process(Player player) {
        processClient();
    }

    @OnlyIn(Dist.CLIENT)
    public void processClient() {
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen instanceof ITypeAcceptor)
            ((ITypeAcceptor) screen).onTypesSynced(index, list);
    }
}
