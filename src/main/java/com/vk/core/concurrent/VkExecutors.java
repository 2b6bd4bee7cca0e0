package com.vk.core.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The app's shared thread pools. */
public final class VkExecutors {
    public static final VkExecutors INSTANCE = new VkExecutors();

    private final ExecutorService backgroundExecutor = Executors.newCachedThreadPool();

    private VkExecutors() {
    }

    public ExecutorService getBackgroundExecutor() {
        return backgroundExecutor;
    }

    public ExecutorService getIoExecutor() {
        return backgroundExecutor;
    }
}
