// Stand-in for Google Sign-In (play-services-auth, a sign-in service): entry points; the account lives in the
// stand-in's in-memory state (com.google.android.gms.games.PlayGamesStandIn).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.PlayGamesStandIn;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;

public final class GoogleSignIn {

    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return PlayGamesStandIn.signedInAccount();
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null && account.getGrantedScopes().containsAll(Arrays.asList(scopes));
    }

    /** Reads the result of the sign-in screen: the account if the player signed in there, else a cancelled sign-in. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = PlayGamesStandIn.signedInAccount();
        if (data == null || !data.getBooleanExtra(SignInHubActivity.EXTRA_SIGNED_IN, false) || account == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "SIGN_IN_CANCELLED")));
        }
        return Tasks.forResult(account);
    }
}
