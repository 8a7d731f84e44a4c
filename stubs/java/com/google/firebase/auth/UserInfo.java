// Stand-in for Firebase Authentication's provider entry (a sign-in service, not rebuilt).
package com.google.firebase.auth;

public interface UserInfo {
    String getProviderId();
}
