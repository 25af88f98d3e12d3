/*
 * Lazily created process-wide flag whose consumeFirst returns true once, then false until reset
 * sets it again.
 */
package game;

public class OneTimeFlag {
    private static OneTimeFlag instance;
    private boolean firstCheck = true;

    public static synchronized OneTimeFlag getInstance() {
        if (instance == null) {
            instance = new OneTimeFlag();
        }
        return instance;
    }

    public boolean consumeFirst() {
        boolean result = firstCheck;
        firstCheck = false;
        return result;
    }

    public void reset() {
        firstCheck = true;
    }
}
