/*
 * Builds the info command tree and reports task listening state to the sender. listen and unlisten
 * register or drop the sender with ServerManager.INSTANCE, while the autolisten subcommands set,
 * clear or read a per-player setting held in TaskStorage.getListeners(). Senders are keyed by
 * entity UUID, and any source that is not a player maps to null.
 */
package velrifen.common.commands;

import com.mojang.brigadier.context.CommandContext;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import velrifen.common.base.TaskStorage;
import velrifen.common.manager.ServerManager;
import velrifen.common.utils.misc.CommandBuilder;

public class InfoCommand {

    public static CommandBuilder createInfoCommand(){
        CommandBuilder builder = new CommandBuilder("info");
        builder.addLiteral("listen",InfoCommand::listen).popTop();
        builder.addLiteral("unlisten",InfoCommand::unlisten).popTop();
        // pop after enable and disable returns to the autolisten node, so disable and reset sit
        // beside enable under it; popTop then returns to the root.
        builder.addLiteral("autolisten",InfoCommand::autoListenState).addLiteral("enable",InfoCommand::enableAuto).pop();
        builder.addLiteral("disable",InfoCommand::disableAuto).pop();
        builder.addLiteral("reset",InfoCommand::resetAuto).popTop();
        return builder;
    }

    /**
     * Returns the UUID of a player sender, and null for a source with no entity or with an entity
     * that is not a player.
     */
    static UUID getSender(CommandContext<CommandSourceStack> source){
        Entity entity = source.getSource().m_81373_();
        if(entity instanceof Player){
            return entity.m_20148_();
        }
        return null;
    }

    public static int listen(CommandContext<CommandSourceStack> source){
        ServerManager.INSTANCE.addListener(getSender(source));
        return 0;
    }
    public static int unlisten(CommandContext<CommandSourceStack> source){
        ServerManager.INSTANCE.removeListener(getSender(source));
        return 0;
    }

    public static int enableAuto(CommandContext<CommandSourceStack> source){
        // A true result from add sends the started message as normal feedback; false sends the
        // already message the same way errors are sent.
        if(TaskStorage.getListeners().add(getSender(source),true)){
            source.getSource().m_81354_(Component.m_237113_(source.getSource().m_81368_() + " started Listening to Tasks"),true);
        }else{
            source.getSource().m_81352_(Component.m_237113_(source.getSource().m_81368_() + " already Listening to Tasks"));
        }
        return 0;
    }

    public static int disableAuto(CommandContext<CommandSourceStack> source){
        if(TaskStorage.getListeners().add(getSender(source),false)){
            source.getSource().m_81354_(Component.m_237113_(source.getSource().m_81368_() + " started Ignoring Tasks"),true);
        }else{
            source.getSource().m_81352_(Component.m_237113_(source.getSource().m_81368_() + " already Ignoring Tasks"));
        }
        return 0;
    }

    public static int resetAuto(CommandContext<CommandSourceStack> source){
        // The reset message is sent whatever remove did, so it also appears when nothing was
        // stored for the sender.
        TaskStorage.getListeners().remove(getSender(source));
        source.getSource().m_81352_(Component.m_237113_(source.getSource().m_81368_() + " Reseted Task Listening"));
        return 0;
    }

    public static int autoListenState(CommandContext<CommandSourceStack> source){
        // State 0 reads as not listening, 1 as ignoring and 2 as listening; any other value sends
        // nothing.
        switch (TaskStorage.getListeners().getState(getSender(source))){
            case 0:
                source.getSource().m_81354_(Component.m_237113_(source.getSource().m_81368_() + " is not Listening to Tasks"),true);
            break;
            case 1:
                source.getSource().m_81354_(Component.m_237113_(source.getSource().m_81368_() + " is Ignoring Tasks"),true);

            break;
            case 2:
                source.getSource().m_81354_(Component.m_237113_(source.getSource().m_81368_() + " is Listening to Tasks"),true);
        }
        return 0;
    }


}
