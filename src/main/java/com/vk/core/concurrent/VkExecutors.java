/*
 * Holds one process-wide instance with a cached pool, which adds threads as needed and reuses idle
 * ones, and a single-thread executor. The background and io getters hand out the same cached pool,
 * so work given to either shares its threads.
 */
package com.vk.core.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The app's shared thread pools. */
public final class VkExecutors {
    public static final VkExecutors INSTANCE = new VkExecutors();

    private final ExecutorService backgroundExecutor = Executors.newCachedThreadPool();

    /** Runs its tasks one at a time, in order. */
    private final ExecutorService serialExecutor = Executors.newSingleThreadExecutor();

    private VkExecutors() {
    }

    public ExecutorService getBackgroundExecutor() {
        return backgroundExecutor;
    }

    public ExecutorService getIoExecutor() {
        return backgroundExecutor;
    }

    public Executor getSerialExecutor() {
        return serialExecutor;
    }
}
