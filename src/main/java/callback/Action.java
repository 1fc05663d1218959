/*
 * Callback that carries one yes-or-no outcome back to its caller.
 */
package callback;

public interface Action {
    void invoke(boolean value);
}
