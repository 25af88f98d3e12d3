/*
 * Abstract base with an empty constructor and a static init that does nothing.
 */
package base;

public abstract class Bootstrap {
    public Bootstrap() {
    }

    /* Intentionally empty. */
    public static void init() {
    }
}
