package app.events;

/** A success flag together with a message. */
public final class StatusResult {

    /** Whether the task succeeded. */
    private final boolean success;

    /** Message that comes with the result. */
    private final String message;

    /**
     * Both fields are final and set only here; message is not checked for null.
     */
    public StatusResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
