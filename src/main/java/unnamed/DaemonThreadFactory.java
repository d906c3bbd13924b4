package unnamed;

import java.util.concurrent.ThreadFactory;

/**
 * Threads that do not keep the program running.
 */
public final class DaemonThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable task) {
        Thread thread = new Thread(task);
        // This must happen before the thread starts, since setDaemon throws on a started thread.
        thread.setDaemon(true);
        return thread;
    }
}
