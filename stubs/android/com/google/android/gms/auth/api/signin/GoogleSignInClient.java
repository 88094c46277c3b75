// Stand-in for Google Sign-In, which can't be had here: a client that is built and never signs in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }
}
