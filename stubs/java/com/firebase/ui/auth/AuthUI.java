// Stand-in for FirebaseUI Auth (a sign-in service, not rebuilt): its sign-in screen is only an
// Intent that the host answers; signOut signs out of the Firebase, Google and Facebook stand-ins.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

public class AuthUI {
    private static final AuthUI instance = new AuthUI();

    public static AuthUI getInstance() {
        return instance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();
        return GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
    }

    public static class SignInIntentBuilder {
        private final ArrayList<String> providers = new ArrayList<String>();

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> configs) {
            // Providers are appended, so a second call adds to the first and repeats are kept;
            // FirebaseUI replaces the list and rejects a provider given twice.
            for (IdpConfig config : configs) {
                providers.add(config.providerId);
            }
            return this;
        }

        /**
         * With no providers set, the extra is an empty list, whereas FirebaseUI falls back to
         * email sign-in.
         */
        public Intent build() {
            return new Intent("com.firebase.ui.auth.SIGN_IN").putStringArrayListExtra("providers", providers);
        }
    }

    public static class IdpConfig {
        final String providerId;

        IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public static class Builder {
            private final String providerId;

            Builder(String providerId) {
                this.providerId = providerId;
            }

            public IdpConfig build() {
                return new IdpConfig(providerId);
            }
        }

        public static class EmailBuilder extends Builder {
            public EmailBuilder() { super("password"); }
        }

        public static class PhoneBuilder extends Builder {
            public PhoneBuilder() { super("phone"); }
        }

        public static class GoogleBuilder extends Builder {
            public GoogleBuilder() { super("google.com"); }
        }

        public static class FacebookBuilder extends Builder {
            public FacebookBuilder() { super("facebook.com"); }
        }

        public static class TwitterBuilder extends Builder {
            public TwitterBuilder() { super("twitter.com"); }
        }

        public static class AnonymousBuilder extends Builder {
            public AnonymousBuilder() { super("anonymous"); }
        }
    }
}
