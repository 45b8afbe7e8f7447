/*
 * Runs submitted tasks one at a time, in submission order, on one shared background thread.
 */
package com.melvovio.boost.helpers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WorkerHelper {

    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void doTask(Runnable task) {
        executor.execute(task);
    }
}
