// Stand-in for the Facebook SDK's login (a sign-in service, not rebuilt): the login screen is only
// an Intent, started for a result with Facebook's login request code, that the host answers.
// RESULT_OK with an "email" extra logs that account in, RESULT_CANCELED cancels, and OK without an
// account is an error.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final int LOGIN_REQUEST_CODE = 64206;
    private static final LoginManager instance = new LoginManager();

    private AccessToken currentAccessToken;

    public static LoginManager getInstance() {
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.LOGIN")
                .putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            String email = data == null ? null : data.getStringExtra("email");
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (resultCode == Activity.RESULT_OK && email != null) {
                currentAccessToken = new AccessToken(email + "#" + UUID.randomUUID());
                callback.onSuccess(new LoginResult(currentAccessToken));
            } else {
                callback.onError(new FacebookException("Login returned no account."));
            }
        });
    }

    public void logOut() {
        currentAccessToken = null;
    }
}
