// Stand-in for Google Sign-In (play-services-auth, a sign-in service): the signed-in player's account on this machine.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInAccount {

    private final String displayName;
    private final Set<Scope> grantedScopes;

    /** Made by the stand-in's sign-in (com.google.android.gms.games.PlayGamesStandIn). */
    public GoogleSignInAccount(String displayName, Set<Scope> grantedScopes) {
        this.displayName = displayName;
        this.grantedScopes = Collections.unmodifiableSet(new LinkedHashSet<>(grantedScopes));
    }

    public Set<Scope> getGrantedScopes() {
        return grantedScopes;
    }

    public boolean isExpired() {
        return false;
    }

    public String getDisplayName() {
        return displayName;
    }
}
