// Stand-in for FirebaseUI Auth's sign-in response (a sign-in service, not rebuilt). The sign-in
// that FirebaseUI's screen would have made is made here: an "email" extra signs that email in with
// the email provider; an "error" extra becomes getError().
package com.firebase.ui.auth;

import android.content.Intent;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;

public class IdpResponse {
    private final Exception error;

    private IdpResponse(Exception error) {
        this.error = error;
    }

    public static IdpResponse fromResultIntent(Intent data) {
        if (data == null) {
            return null;
        }
        String email = data.getStringExtra("email");
        if (email != null) {
            FirebaseAuth.getInstance().signInWithCredential(new AuthCredential("password", email));
        }
        String error = data.getStringExtra("error");
        return new IdpResponse(error == null ? null : new Exception(error));
    }

    public Exception getError() {
        return error;
    }
}
