/*
 * Wraps a ThreadPoolExecutor so that printing it gives a fresh snapshot of active threads, pool
 * size, maximum pool size and queue length, read anew on each toString call.
 */
package com.yy.aomi.sdk.context;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * A thread pool whose toString prints its state at that moment.
 */
public class DefaultThreadpoolContext {

    private final ThreadPoolExecutor threadpool;

    public DefaultThreadpoolContext(ThreadPoolExecutor threadpool) {
        this.threadpool = threadpool;
    }

    @Override
    public String toString() {
        return "DefaultThreadpoolContext{active=" + threadpool.getActiveCount() + ", poolSize="
            + threadpool.getPoolSize() + ", maxPoolSize=" + threadpool.getMaximumPoolSize()
            + ", queue=" + threadpool.getQueue().size() + "}";
    }
}
