// Stand-in for Google Play Games services (play-services-games, a game's server): NOT a class of the library. It holds
// the in-memory state of the stand-in sign-in service and game server on this machine (the signed-in account,
// achievements, saved games); reset() lets tests start from a signed-out player with no data.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class PlayGamesStandIn {

    static final Map<String, AchievementsClient.Entry> achievements = new LinkedHashMap<>();
    static final Map<String, SnapshotsClient.Saved> snapshots = new HashMap<>();
    private static GoogleSignInAccount account;

    private PlayGamesStandIn() {
    }

    /** The interactive sign-in: the player of this machine grants the requested scopes (kept with earlier ones). */
    public static synchronized GoogleSignInAccount signIn(Collection<Scope> scopes) {
        Set<Scope> granted = new LinkedHashSet<>(scopes);
        if (account != null) {
            granted.addAll(account.getGrantedScopes());
        }
        account = new GoogleSignInAccount("Player", granted);
        return account;
    }

    public static synchronized GoogleSignInAccount signedInAccount() {
        return account;
    }

    public static synchronized void signOut() {
        account = null;
    }

    public static synchronized void reset() {
        account = null;
        achievements.clear();
        snapshots.clear();
    }

    static <T> Task<T> failure(int statusCode, String statusName) {
        return Tasks.forException(new ApiException(new Status(statusCode, statusName)));
    }

    static <T> Task<T> signInRequired() {
        return failure(CommonStatusCodes.SIGN_IN_REQUIRED, "SIGN_IN_REQUIRED");
    }
}
