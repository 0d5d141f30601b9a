// Stand-in for the game SDK's core (no registry serves it): the SDK's background executor.
package com.wa.sdk;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class WAAppExecutors {
    private static final WAAppExecutors instance = new WAAppExecutors();
    private final Executor networkIO = Executors.newCachedThreadPool();

    public static WAAppExecutors getInstance() {
        return instance;
    }

    public Executor networkIO() {
        return networkIO;
    }
}
