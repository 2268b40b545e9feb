package velrifen.common.utils.misc;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.tree.CommandNode;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/**
 * Builds a command tree as a stack of nodes: each added node becomes a child of the top one and
 * then the new top. Nodes are built when added and joined with addChild, since brigadier's then()
 * would build a child before its own children are known.
 */
public class CommandBuilder {

    final ObjectArrayList<CommandNode<CommandSourceStack>> stack = new ObjectArrayList<>();

    public CommandBuilder(ArgumentBuilder<CommandSourceStack, ?> root) {
        this.stack.push(root.build());
    }

    public CommandBuilder(String literal) {
        this(Commands.m_82127_(literal));
    }

    public CommandBuilder addLiteral(String name) {
        return this.addArgument(Commands.m_82127_(name));
    }

    public CommandBuilder addLiteral(String name, Command<CommandSourceStack> command) {
        return this.addArgument(Commands.m_82127_(name).executes(command));
    }

    public CommandBuilder addArgument(String name, ArgumentType<?> type) {
        return this.addArgument(Commands.m_82129_(name, type));
    }

    public CommandBuilder addArgument(String name, ArgumentType<?> type, Command<CommandSourceStack> command) {
        return this.addArgument(Commands.m_82129_(name, type).executes(command));
    }

    public CommandBuilder addArgument(String name, ArgumentType<?> type, SuggestionProvider<CommandSourceStack> suggestions) {
        return this.addArgument(Commands.m_82129_(name, type).suggests(suggestions));
    }

    public CommandBuilder addArgument(String name, ArgumentType<?> type, SuggestionProvider<CommandSourceStack> suggestions, Command<CommandSourceStack> command) {
        return this.addArgument(Commands.m_82129_(name, type).suggests(suggestions).executes(command));
    }

    public CommandBuilder addArgument(ArgumentBuilder<CommandSourceStack, ?> node) {
        return this.push(node.build());
    }

    /**
     * Adds the other builder's whole tree under the top node; its root becomes the new top.
     */
    public CommandBuilder merge(CommandBuilder other) {
        return this.push(other.stack.get(0));
    }

    public CommandBuilder pop() {
        return this.pop(1);
    }

    public CommandBuilder pop(int count) {
        for (int i = 0; i < count && this.stack.size() > 1; i++) {
            this.stack.pop();
        }
        return this;
    }

    /**
     * Goes back to the root.
     */
    public CommandBuilder popTop() {
        this.stack.size(1);
        return this;
    }

    public CommandNode<CommandSourceStack> build() {
        return this.stack.get(0);
    }

    CommandBuilder push(CommandNode<CommandSourceStack> node) {
        this.stack.top().addChild(node);
        this.stack.push(node);
        return this;
    }
}
