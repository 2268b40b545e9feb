// Stand-in for Minecraft 1.19.2's net.minecraft.commands.arguments.coordinates.ColumnPosArgument: "x z", each absolute or ~ relative.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class ColumnPosArgument implements ArgumentType<Coordinates> {
    public static ColumnPosArgument m_118989_() {
        return new ColumnPosArgument();
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        boolean relativeX = readTilde(reader);
        int x = readOffset(reader, relativeX);
        if (!reader.canRead() || reader.peek() != ' ') {
            reader.setCursor(start);
            throw new CommandSyntaxException("Incomplete (expected 2 coordinates)");
        }
        reader.skip();
        boolean relativeZ = readTilde(reader);
        return new Column(x, relativeX, readOffset(reader, relativeZ), relativeZ);
    }

    private static boolean readTilde(StringReader reader) {
        boolean relative = reader.canRead() && reader.peek() == '~';
        if (relative) {
            reader.skip();
        }
        return relative;
    }

    // A bare ~ is an offset of 0.
    private static int readOffset(StringReader reader, boolean relative) throws CommandSyntaxException {
        // Relative offsets are read as whole numbers here, so ~1.5 is rejected; Minecraft reads a
        // relative offset as a decimal and accepts it.
        return relative && (!reader.canRead() || reader.peek() == ' ') ? 0 : reader.readInt();
    }

    private record Column(int x, boolean relativeX, int z, boolean relativeZ) implements Coordinates {
        @Override
        public BlockPos m_119568_(CommandSourceStack source) {
            Vec3 pos = source.m_81371_();
            return new BlockPos(relativeX ? (int) Math.floor(pos.f_82479_) + x : x, (int) Math.floor(pos.f_82480_), relativeZ ? (int) Math.floor(pos.f_82481_) + z : z);
        }

        @Override
        public boolean m_6888_() {
            return relativeX;
        }

        @Override
        public boolean m_6900_() {
            return relativeZ;
        }
    }
}
