// Stand-in for Google Sign-In (play-services-auth, a sign-in service): the interactive sign-in screen. There is one
// player on this machine: opening the screen signs that player in with the requested scopes and returns RESULT_OK.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.PlayGamesStandIn;

import java.util.ArrayList;
import java.util.List;

public class SignInHubActivity extends Activity {

    public static final String EXTRA_SCOPES = "com.google.android.gms.auth.scopes";
    public static final String EXTRA_SIGNED_IN = "com.google.android.gms.auth.signed_in";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<Scope> scopes = new ArrayList<>();
        String[] uris = getIntent().getStringArrayExtra(EXTRA_SCOPES);
        if (uris != null) {
            for (String uri : uris) {
                scopes.add(new Scope(uri));
            }
        }
        PlayGamesStandIn.signIn(scopes);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_SIGNED_IN, true));
        finish();
    }
}
