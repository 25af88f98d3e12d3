// Stand-in for Google Play Games services (play-services-games, a game's server): the signed-in player, without images.
package com.google.android.gms.games;

import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {

    PlayersClient() {
    }

    public Task<Player> getCurrentPlayer() {
        final GoogleSignInAccount account = PlayGamesStandIn.signedInAccount();
        if (account == null) {
            return PlayGamesStandIn.signInRequired();
        }
        // Both image URIs are always null in this stub, whereas the library gives null only for a
        // player without an image.
        return Tasks.forResult(new Player() {
            @Override
            public String getDisplayName() {
                return account.getDisplayName();
            }

            @Override
            public Uri getHiResImageUri() {
                return null;
            }

            @Override
            public Uri getIconImageUri() {
                return null;
            }
        });
    }
}
