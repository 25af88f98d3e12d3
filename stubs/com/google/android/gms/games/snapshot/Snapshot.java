// Stand-in for Google Play Games services (play-services-games, a game's server): an opened saved game.
package com.google.android.gms.games.snapshot;

public interface Snapshot {

    SnapshotMetadata getMetadata();

    SnapshotContents getSnapshotContents();
}
