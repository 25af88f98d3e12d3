package app.events;

/** Listener that receives either a task or a status result. */
public interface ResultListener {
    
    /**
     * Success carries a SyncTask; failure carries a StatusResult rather than an exception.
     */
    public void onSuccess(final SyncTask result);
    
    public void onFailure(final StatusResult message);
}
