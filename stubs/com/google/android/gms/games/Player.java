// Stand-in for Google Play Games services (play-services-games, a game's server): the signed-in player.
package com.google.android.gms.games;

import android.net.Uri;

public interface Player {

    String getDisplayName();

    /** Null when the player has no image (the stand-in's player has none). */
    Uri getHiResImageUri();

    Uri getIconImageUri();
}
