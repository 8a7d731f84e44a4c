// Stand-in for Firebase Authentication's Google provider (a sign-in service, not rebuilt).
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken);
    }
}
