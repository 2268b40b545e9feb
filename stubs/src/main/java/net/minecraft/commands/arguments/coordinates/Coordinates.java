// Stand-in for Minecraft 1.19.2's net.minecraft.commands.arguments.coordinates.Coordinates: a position that may be relative to the source.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

public interface Coordinates {
    BlockPos m_119568_(CommandSourceStack source);

    boolean m_6888_();

    boolean m_6900_();
}
