// Stand-in for Minecraft 1.19.2's net.minecraft.Util: the shared worker pool, the clock, and a headless platform that records the addresses it is asked to open.
package net.minecraft;

import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;

public class Util {
    private static final ExecutorService BACKGROUND = new ForkJoinPool(Math.max(1, Runtime.getRuntime().availableProcessors() - 1));
    private static final OS PLATFORM = new OS();

    public static ExecutorService m_183991_() {
        return BACKGROUND;
    }

    public static long m_137550_() {
        return System.nanoTime() / 1000000L;
    }

    public static OS m_137581_() {
        return PLATFORM;
    }

    public static class OS {
        public volatile String lastOpened;

        public void m_137646_(String uri) {
            lastOpened = uri;
            System.out.println("Opening " + uri);
        }

        public void m_137650_(URL url) {
            m_137646_(url.toString());
        }
    }
}
