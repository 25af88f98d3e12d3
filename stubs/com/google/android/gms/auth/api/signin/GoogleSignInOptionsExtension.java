// Stand-in for Google Sign-In (play-services-auth, a sign-in service): options an API adds to the sign-in request.
package com.google.android.gms.auth.api.signin;

public interface GoogleSignInOptionsExtension {
}
