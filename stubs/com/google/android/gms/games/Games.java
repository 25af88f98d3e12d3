// Stand-in for Google Play Games services (play-services-games, a game's server): scopes, options and the clients of
// the signed-in account.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;

import java.util.Objects;

public final class Games {

    public static final Scope SCOPE_GAMES = new Scope(Scopes.GAMES);
    public static final Scope SCOPE_GAMES_SNAPSHOTS = new Scope(Scopes.DRIVE_APPFOLDER);

    private Games() {
    }

    public static final class GamesOptions implements GoogleSignInOptionsExtension {
        public final boolean showConnectingPopup;

        private GamesOptions(boolean showConnectingPopup) {
            this.showConnectingPopup = showConnectingPopup;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private boolean showConnectingPopup = true;

            public Builder setShowConnectingPopup(boolean showConnectingPopup) {
                this.showConnectingPopup = showConnectingPopup;
                return this;
            }

            public GamesOptions build() {
                return new GamesOptions(showConnectingPopup);
            }
        }
    }

    /**
     * These clients ignore the account given here, and all but the achievements client ignore the
     * context too. Each later call reads whoever is signed in at that moment, unlike the library's
     * clients, which are bound to the account passed in.
     */
    public static AchievementsClient getAchievementsClient(Context context, GoogleSignInAccount account) {
        Objects.requireNonNull(account, "GoogleSignInAccount must not be null");
        return new AchievementsClient(context);
    }

    public static SnapshotsClient getSnapshotsClient(Context context, GoogleSignInAccount account) {
        Objects.requireNonNull(account, "GoogleSignInAccount must not be null");
        return new SnapshotsClient();
    }

    public static PlayersClient getPlayersClient(Context context, GoogleSignInAccount account) {
        Objects.requireNonNull(account, "GoogleSignInAccount must not be null");
        return new PlayersClient();
    }

    public static GamesClient getGamesClient(Context context, GoogleSignInAccount account) {
        Objects.requireNonNull(account, "GoogleSignInAccount must not be null");
        return new GamesClient();
    }
}
