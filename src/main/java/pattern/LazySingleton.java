/*
 * Double-checked lazy creation: the volatile field and the lock make create run at most once, and
 * later calls ignore their input.
 */
package pattern;

public abstract class LazySingleton<T, P> {
    private volatile T instance;

    protected abstract T create(P input);

    public T get(P input) {
        if (instance == null) {
            synchronized (this) {
                if (instance == null) {
                    instance = create(input);
                }
            }
        }
        return instance;
    }
}
