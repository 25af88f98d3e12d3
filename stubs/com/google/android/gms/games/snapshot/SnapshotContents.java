// Stand-in for Google Play Games services (play-services-games, a game's server): the bytes of an opened saved game.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public interface SnapshotContents {

    /** Throws IOException once the snapshot has been committed and closed. */
    byte[] readFully() throws IOException;

    /** Replaces the whole contents; false once the snapshot has been committed and closed. */
    boolean writeBytes(byte[] content);
}
