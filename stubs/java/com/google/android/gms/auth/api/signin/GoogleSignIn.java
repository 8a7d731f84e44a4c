// Stand-in for Google Sign-In (play-services-auth, a sign-in service, not rebuilt): the account
// picker is only an Intent that the host answers. An "email" extra in its result gives a real
// GoogleSignInAccount whose ID token names that email; anything else is a cancelled sign-in.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.UUID;

public final class GoogleSignIn {
    /** The result code of a sign-in that the user cancelled. */
    private static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra("email");
        if (email == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        String id = UUID.nameUUIDFromBytes(email.getBytes()).toString();
        long expirationTimeSecs = System.currentTimeMillis() / 1000 + 3600;
        return Tasks.forResult(GoogleSignInAccount.zab(id, email + "#" + UUID.randomUUID(), email,
                null, null, null, null, expirationTimeSecs, id, new HashSet<Scope>()));
    }
}
