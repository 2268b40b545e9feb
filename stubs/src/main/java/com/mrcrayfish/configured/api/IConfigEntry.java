// Stand-in for the Configured mod's IConfigEntry: a node of a config tree shown by its screen.
package com.mrcrayfish.configured.api;

import java.util.List;

import net.minecraft.network.chat.Component;

public interface IConfigEntry {
    List<IConfigEntry> getChildren();

    boolean isRoot();

    boolean isLeaf();

    IConfigValue<?> getValue();

    String getEntryName();

    Component getTooltip();

    String getTranslationKey();
}
