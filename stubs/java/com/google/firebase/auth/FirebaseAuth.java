// Stand-in for Firebase Authentication (a sign-in service, not rebuilt): users live in memory, one
// set per running application. Each provider account (provider id and the account that the
// credential's token names) belongs to one user. Task and listener callbacks reach the app on the
// main looper.
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAuth {
    static final String MALFORMED_CREDENTIAL = "The supplied auth credential is malformed or has expired.";

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    private static FirebaseAuth instance;

    private final Application application = ActivityThread.currentApplication();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AuthStateListener> listeners = new ArrayList<AuthStateListener>();
    /** Provider account key (see AuthCredential.key) to the user that holds it. */
    final Map<String, FirebaseUser> accounts = new HashMap<String, FirebaseUser>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null || instance.application != ActivityThread.currentApplication()) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Each call makes a new anonymous user here, even while one is signed in, unlike Firebase,
     * which gives back the anonymous user already signed in.
     */
    public Task<AuthResult> signInAnonymously() {
        return signIn(new FirebaseUser(this, null));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.account().isEmpty()) {
            // Firebase fails here with a FirebaseAuthInvalidCredentialsException; this stub fails
            // with a plain Exception that carries the same message.
            return Tasks.forException(new Exception(MALFORMED_CREDENTIAL));
        }
        FirebaseUser user = accounts.get(credential.key());
        if (user == null) {
            user = new FirebaseUser(this, credential.account());
            user.addAccount(credential);
        }
        return signIn(user);
    }

    private Task<AuthResult> signIn(final FirebaseUser user) {
        currentUser = user;
        notifyListeners();
        return Tasks.forResult((AuthResult) () -> user);
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    public Task<GetTokenResult> getAccessToken(boolean forceRefresh) {
        if (currentUser == null) {
            return Tasks.forException(new Exception("Please sign in before trying to get a token."));
        }
        return currentUser.getIdToken(forceRefresh);
    }

    public void addAuthStateListener(@NonNull final AuthStateListener listener) {
        listeners.add(listener);
        mainHandler.post(() -> listener.onAuthStateChanged(this));
    }

    public void removeAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (final AuthStateListener listener : listeners) {
            mainHandler.post(() -> listener.onAuthStateChanged(this));
        }
    }
}
