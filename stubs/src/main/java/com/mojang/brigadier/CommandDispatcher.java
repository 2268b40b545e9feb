// Stand-in for brigadier's CommandDispatcher: runs a typed line through the tree, or completes it.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        return find(root, new StringReader(input), source, arguments).run(new CommandContext<>(source, arguments));
    }

    // The first chain of usable nodes that reads the whole line gives the command; else the error read furthest in.
    private Command<S> find(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (node.getCommand() == null) {
                throw new CommandSyntaxException("Unknown or incomplete command");
            }
            return node.getCommand();
        }
        if (node != root) {
            if (reader.peek() != ' ') {
                throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
            }
            reader.skip();
        }
        int start = reader.getCursor();
        int errorAt = -1;
        CommandSyntaxException error = null;
        Set<String> known = new HashSet<>(arguments.keySet());
        // Every usable child is tried in order, literals and arguments alike. Brigadier tries only
        // the matching literal when the next word names one.
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            try {
                child.parse(reader, arguments);
                return find(child, reader, source, arguments);
            } catch (CommandSyntaxException e) {
                if (reader.getCursor() > errorAt) {
                    errorAt = reader.getCursor();
                    error = e;
                }
                reader.setCursor(start);
                arguments.keySet().retainAll(known);
            }
        }
        throw error != null ? error : new CommandSyntaxException("Unknown or incomplete command");
    }

    /**
     * This takes the raw line and source and returns suggestions at once. Brigadier's version
     * takes parse results and returns a CompletableFuture of suggestions.
     */
    public Suggestions getCompletionSuggestions(String input, S source) {
        List<Suggestion> found = new ArrayList<>();
        suggest(root, input, new StringReader(input), source, new HashMap<>(), found);
        return new Suggestions(found);
    }

    // Children that read to the end of the line, or fail on it, offer completions; the others lead further in.
    private void suggest(CommandNode<S> node, String input, StringReader reader, S source, Map<String, Object> arguments, List<Suggestion> found) {
        if (node != root) {
            if (!reader.canRead() || reader.peek() != ' ') {
                return;
            }
            reader.skip();
        }
        int start = reader.getCursor();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            Map<String, Object> branch = new HashMap<>(arguments);
            try {
                child.parse(reader, branch);
                if (reader.canRead()) {
                    suggest(child, input, reader, source, branch, found);
                    continue;
                }
            } catch (CommandSyntaxException e) {
                // a partly typed token still gets completions
            } finally {
                reader.setCursor(start);
            }
            try {
                found.addAll(child.listSuggestions(new CommandContext<>(source, arguments), new SuggestionsBuilder(input, start)).join().getList());
            } catch (CommandSyntaxException e) {
                // a provider that cannot complete offers nothing
            }
        }
    }
}
