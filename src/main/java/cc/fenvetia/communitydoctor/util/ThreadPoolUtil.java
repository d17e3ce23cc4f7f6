/*
 * Shares one fixed pool of three threads; extra tasks wait in an unbounded queue, and the threads
 * are never shut down.
 */
package cc.fenvetia.communitydoctor.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池
 */
public class ThreadPoolUtil {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
