/*
 * Wraps a plain Executor in the ProcessorHandle interface. m_6937_ hands each Runnable straight to
 * the wrapped dispatcher, and m_7326_ reports the fixed name "worldgen".
 */
package velrifen.common.generator.overrider;

import java.util.concurrent.Executor;

import net.minecraft.util.thread.ProcessorHandle;

public class CustomTaskExecutor implements ProcessorHandle<Runnable>, AutoCloseable {
    final Executor dispatcher;

    public CustomTaskExecutor(Executor dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public String m_7326_() {
        return "worldgen";
    }

    @Override
    public void m_6937_(Runnable taskIn) {
        dispatcher.execute(taskIn);
    }
}
