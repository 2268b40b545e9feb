/*
 * Lets a value supply the chat text shown for it as a suggestion.
 */
package velrifen.common.commands.arguments;

import net.minecraft.network.chat.Component;

public interface ISuggestableEnum {

    Component createSuggestion();
}
