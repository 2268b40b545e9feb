// Stand-in for Minecraft 1.19.2's net.minecraft.util.thread.ProcessorHandle: a named receiver of tasks.
package net.minecraft.util.thread;

public interface ProcessorHandle<T> extends AutoCloseable {
    String m_7326_();

    void m_6937_(T task);

    @Override
    default void close() {
    }
}
