// Stand-in for the Facebook SDK's access token (a sign-in service, not rebuilt): its text before
// the last '#' names the account.
package com.facebook;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
