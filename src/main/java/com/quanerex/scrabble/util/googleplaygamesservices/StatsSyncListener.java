package com.quanerex.scrabble.util.googleplaygamesservices;

public interface StatsSyncListener {

    /**
     * NO_NETWORK also covers a network that the sync setting does not allow.
     */
    enum SyncResult {NOT_STARTED, SUCCESS, FAILURE, CANCELED, NO_NETWORK}
    enum SyncType {STATS, HISTORY}

    void onStatsSyncStarted(SyncType type);
    void onStatsSyncCompleted(SyncType type, SyncResult result);
    
}
