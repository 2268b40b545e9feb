// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.chunk.PalettedContainer: cells that all hold one value.
package net.minecraft.world.level.chunk;

public class PalettedContainer<T> {
    private final T value;
    private final int cells;

    public PalettedContainer(T value, int cells) {
        this.value = value;
        this.cells = cells;
    }

    public void m_63099_(CountConsumer<T> consumer) {
        consumer.accept(value, cells);
    }

    @FunctionalInterface
    public interface CountConsumer<T> {
        void accept(T value, int count);
    }
}
