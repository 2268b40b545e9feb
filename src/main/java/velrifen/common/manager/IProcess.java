/*
 * Contract for a long-running task that can be prepared, started with settings and user data,
 * paused, resumed and stopped. It also has hooks at tick start and stop and writes its state to a
 * network buffer for clients.
 */
package velrifen.common.manager;

import java.text.DecimalFormat;

import net.minecraft.network.FriendlyByteBuf;

import velrifen.common.base.IBaseTask;
import velrifen.common.base.IInteruptable;

public interface IProcess<V extends IInteruptable, K extends IBaseTask<V>> {
    /**
     * Groups digits in threes with no decimals; for example, 1234567 formats as 1,234,567 with the
     * default locale's separator. DecimalFormat is not thread safe.
     */
    DecimalFormat FORMAT = new DecimalFormat("###,###");

    void prepaireTask(final PrepaireProgress progress, String source);

    boolean startTask(K settings, V userdata);

    void pauseTask();

    void resumeTask();

    void stopTask();

    String getTaskName();

    boolean isRunning();

    void onTickStart();

    void onTickStop(boolean suspend);

    boolean isMultithreaded();

    boolean isBlockingRetrogen();

    void sendClientData(FriendlyByteBuf data);

    /**
     * Counter pair for the preparation step. Once interruptTask clears alive, nothing here sets it
     * back.
     */
    class PrepaireProgress {
        long value;
        long max;
        boolean alive = true;

        public long getValue() {
            return this.value;
        }

        public long getMax() {
            return this.max;
        }

        public void interruptTask() {
            this.alive = false;
        }

        public boolean isAlive() {
            return this.alive;
        }

        public void setMax(long max) {
            this.max = max;
        }

        public void growMax(long value) {
            this.max += value;
        }

        public void setValue(long value) {
            this.value = value;
        }

        public void growValue(int value) {
            this.value += value;
        }
    }

}
