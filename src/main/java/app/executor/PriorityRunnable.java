/*
 * Drops the current thread to Android background priority, then runs the wrapped task on that same
 * thread.
 */
package app.executor;

import android.os.Process;

public class PriorityRunnable implements Runnable {
    private final Runnable task;

    PriorityRunnable(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        this.task.run();
    }
}
