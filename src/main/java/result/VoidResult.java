/*
 * The only instance of a no-value result, for Function callbacks that return nothing.
 */
package result;

public final class VoidResult {
    public static final VoidResult INSTANCE = new VoidResult();

    private VoidResult() {
    }
}
