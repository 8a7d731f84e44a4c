// Stand-in for Firebase Authentication's credential (a sign-in service, not rebuilt): a provider id
// and a token whose text before the last '#' names the provider account.
package com.google.firebase.auth;

public class AuthCredential {
    private final String provider;
    private final String token;

    public AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    public String getProvider() {
        return provider;
    }

    String account() {
        if (token == null) {
            return "";
        }
        int end = token.lastIndexOf('#');
        return end < 0 ? token : token.substring(0, end);
    }

    String key() {
        return provider + ":" + account();
    }
}
