package pattern;

public abstract class LazySingleton {
    private volatile Object instance;

    protected abstract Object create(Object input);

    public Object get(Object input) {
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
