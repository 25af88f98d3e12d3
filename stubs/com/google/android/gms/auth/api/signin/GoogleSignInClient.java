// Stand-in for Google Sign-In (play-services-auth, a sign-in service): silent sign-in succeeds only while the player is
// signed in (after an interactive sign-in); the interactive sign-in screen is SignInHubActivity.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.PlayGamesStandIn;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Scope[] scopes = options.getScopeArray();
        String[] uris = new String[scopes.length];
        for (int i = 0; i < scopes.length; i++) {
            uris[i] = scopes[i].getScopeUri();
        }
        return new Intent(context, SignInHubActivity.class).putExtra(SignInHubActivity.EXTRA_SCOPES, uris);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = PlayGamesStandIn.signedInAccount();
        // Unlike Google Sign-In, which can reach the service to refresh a session, this stub only
        // checks the in-memory account and its granted scopes, failing with SIGN_IN_REQUIRED when
        // either falls short.
        if (account == null || !GoogleSignIn.hasPermissions(account, options.getScopeArray())) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "SIGN_IN_REQUIRED")));
        }
        return Tasks.forResult(account);
    }

    public Task<Void> signOut() {
        PlayGamesStandIn.signOut();
        return Tasks.forResult(null);
    }
}
