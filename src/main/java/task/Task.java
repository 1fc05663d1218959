/*
 * A job gets a fresh JobContext for each run and may return any value.
 */
package task;

public final class Task {
    public interface Job {
        Object run(JobContext jobContext);
    }

    public static final class JobContext {
    }
}
