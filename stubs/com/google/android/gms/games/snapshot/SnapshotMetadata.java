// Stand-in for Google Play Games services (play-services-games, a game's server): what is known of a saved game.
package com.google.android.gms.games.snapshot;

public interface SnapshotMetadata {

    String getSnapshotId();

    String getUniqueName();

    String getDescription();

    long getLastModifiedTimestamp();
}
