// Stand-in for Firebase Authentication's Facebook provider (a sign-in service, not rebuilt).
package com.google.firebase.auth;

public class FacebookAuthProvider {
    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken);
    }
}
