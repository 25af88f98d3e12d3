/*
 * Pairs a Future with the ThreadPoolExecutor that runs it, as an implementation of e0_2; both are
 * fixed at construction.
 */
package app.executor;

import io.realm.e0_2;

import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public final class FutureHandle implements e0_2 {
    private final Future future;
    private final ThreadPoolExecutor executor;
    private volatile boolean closed = false;

    public FutureHandle(Future future, ThreadPoolExecutor executor) {
        this.future = future;
        this.executor = executor;
    }
}
