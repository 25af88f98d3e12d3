/*
 * A thread pool sized from the device's CPU core count, with a queue capped at 100 waiting tasks
 * and a pause gate checked before each task runs. computePoolSize runs once when the class loads.
 * It counts the cpuN entries under /sys/devices/system/cpu and falls back to availableProcessors
 * if it finds none. submitTask wraps each task in PriorityRunnable so it runs at background
 * priority. The paused flag is read under lock, and worker threads wait on resumed in
 * beforeExecute while it is true.
 */
package app.executor;

import com.google.android.gms.internal.ads.xj;

import java.io.File;
import java.io.FileFilter;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

public class CpuThreadPool extends ThreadPoolExecutor implements AutoCloseable {
    /**
     * Computed once at class initialization and shared by every pool built through createCpuPool.
     */
    private static final int poolSize = computePoolSize();
    private boolean paused;
    private ReentrantLock lock = new ReentrantLock();
    private Condition resumed = lock.newCondition();

    public static CpuThreadPool createCpuPool() {
        return new CpuThreadPool(poolSize, poolSize);
    }

    public static CpuThreadPool createSinglePool() {
        return new CpuThreadPool(1, 1);
    }

    /**
     * Core and maximum sizes are equal and keep-alive is 0 ms, so the thread count stays fixed.
     * When all threads are busy and the 100-slot queue is full, the executor's default rejection
     * policy applies, which throws RejectedExecutionException.
     */
    private CpuThreadPool(int corePoolSize, int maximumPoolSize) {
        super(
                corePoolSize,
                maximumPoolSize,
                0,
                TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<>(100)
        );
    }

    private static int computePoolSize() {
        // matches() must cover the whole name, so cpu0 through cpu7 count as 8 while entries such
        // as cpufreq or cpuidle are ignored.
        int cores = countMatchingFiles("/sys/devices/system/cpu/", "cpu[0-9]+");
        // A result of 0 means the directory was missing, unreadable or empty, so the runtime's own
        // processor count is used instead.
        if (cores <= 0) {
            cores = Runtime.getRuntime().availableProcessors();
        }
        if (cores <= 0) {
            return 1;
        }
        // Two threads per core plus one; for example, 4 cores gives 1 + 4 * 2 = 9 threads.
        return 1 + (cores * 2);
    }

    /**
     * returns the number of file in "dir" directory which matches to "regex"
     */
    private static int countMatchingFiles(String dir, String regex) {
        final Pattern pattern = Pattern.compile(regex);
        try {
            File[] files = new File(dir).listFiles(new FileFilter() {
                public boolean accept(File pathname) {
                    return pattern.matcher(pathname.getName()).matches();
                }
            });
            // listFiles returns null when the path is not a readable directory; returning 0 sends
            // computePoolSize to its fallback.
            if (files == null)
                return 0;
            else
                return files.length;
        } catch (SecurityException ex) {
            return 0;
        }
    }

    @Override
    protected void beforeExecute(Thread thread, Runnable runnable) {
        super.beforeExecute(thread, runnable);
        // The paused check runs under the same lock as the resumed condition, so a wakeup cannot
        // be missed between the check and the await.
        lock.lock();
        try {
            while (paused) resumed.await();
        } catch (InterruptedException ie) {
            // await clears the interrupt flag, so this sets it again for the worker thread; the
            // task still runs afterwards.
            thread.interrupt();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void close() {
        xj.a(this);
    }

    /**
     * The returned Future tracks the PriorityRunnable wrapper, and its get() yields null because
     * the task is a Runnable.
     */
    public Future submitTask(Runnable runnable) {
        return super.submit(new PriorityRunnable(runnable));
    }

}
