// Stand-in for the AndroidX Pair, which no registry reachable here serves: a pair of two values.
package androidx.core.util;

public final class Pair<F, S> {
    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
