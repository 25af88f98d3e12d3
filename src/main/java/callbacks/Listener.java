package callbacks;

/**
 * Adds no members: both types only extend Callback2.
 */
public interface Listener extends Callback2 {
    interface ErrorListener extends Callback2 {}
}
