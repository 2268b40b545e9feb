/*
 * Wraps a Brigadier command context so command code can read typed arguments, with or without
 * fallbacks, and pass text back to the context's source stack. The class is also a CommandSource
 * and a Consumer of Component, so code expecting either can send messages through accept, which
 * goes through m_213846_ to the source. The argument readers differ only in how they handle
 * failure: get lets the exception out, while getOrDefault and hasValue catch it.
 */
package velrifen.common.utils.misc;

import com.mojang.brigadier.context.CommandContext;

import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class CommandWrapper implements CommandSource, Consumer<Component> {

    CommandContext<CommandSourceStack> context;

    public CommandWrapper(CommandContext<CommandSourceStack> context) {
        this.context = context;
    }

    /**
     * True only when the argument is present under this type and not null; a missing name or a
     * class mismatch makes getArgument throw, which is turned into false.
     */
    public boolean hasValue(String id, Class<?> type) {
        try {
            return context.getArgument(id, type) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Any exception gives defaultValue, so an argument that is present but of another class also
     * falls back.
     */
    public <T> T getOrDefault(String id, Class<T> type, T defaultValue) {
        try {
            return context.getArgument(id, type);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public <T> T get(String id, Class<T> type) {
        return context.getArgument(id, type);
    }

    /**
     * A plain word argument read as a constant of the enum type, matched by name in any case; null
     * for any other word.
     */
    public <E extends Enum<E>> E getByName(String id, Class<E> type) {
        String word = get(id, String.class);
        // For example, the word "north" matches a constant named NORTH; because the word is read
        // with get, a missing argument throws instead of giving null.
        return Stream.of(type.getEnumConstants()).filter(e -> e.name().equalsIgnoreCase(word)).findFirst().orElse(null);
    }

    public void sendErrorMessage(String s) {
        // A null context makes this and sendFeedBackMessage do nothing, though the other members
        // use context without a check.
        if(context == null)
            return;
        context.getSource().m_81352_(Component.m_237113_(s));
    }

    public void sendFeedBackMessage(String s) {
        if(context == null)
            return;
        context.getSource().m_81354_(Component.m_237113_(s), true);
    }

    public CommandContext<CommandSourceStack> getContext() {
        return context;
    }

    public CommandSourceStack getSource() {
        return context.getSource();
    }

    public UUID getSenderId() {
        Entity entity = getSource().m_81373_();
        // Gives null both for an entity that is not a Player and for a source with no entity.
        return entity instanceof Player ? entity.m_20148_() : null;
    }

    @Override
    public void accept(Component t) {
       // Delegates so Consumer callers and CommandSource callers take the same route.
       this.m_213846_(t);
    }

    @Override
    public void m_213846_(Component message) {
        context.getSource().m_81354_(message, true);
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
