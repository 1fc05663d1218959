/*
 * Shared pool of four threads with an unbounded queue; idle threads end after 30 seconds because
 * core timeout is allowed. submit wraps a Job with a fresh JobContext and discards its result.
 */
package task;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskExecutor extends ThreadPoolExecutor {
    private static final TaskExecutor instance = new TaskExecutor();

    private TaskExecutor() {
        super(4, 4, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        allowCoreThreadTimeOut(true);
    }

    public static TaskExecutor getInstance() {
        return instance;
    }

    public void submit(Task.Job job) {
        execute(() -> job.run(new Task.JobContext()));
    }
}
