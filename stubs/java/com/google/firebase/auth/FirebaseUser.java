// Stand-in for Firebase Authentication's user (a sign-in service, not rebuilt): a uid, the email
// of its first account, its provider entries and an ID token that names the uid.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseUser implements UserInfo {
    private final FirebaseAuth auth;
    private final String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    private final List<UserInfo> providerData = new ArrayList<UserInfo>();
    private String email;
    private String idToken;

    FirebaseUser(FirebaseAuth auth, String email) {
        this.auth = auth;
        this.email = email;
        providerData.add(this);
    }

    void addAccount(AuthCredential credential) {
        auth.accounts.put(credential.key(), this);
        final String providerId = credential.getProvider();
        providerData.add(() -> providerId);
        if (email == null) {
            email = credential.account();
        }
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /** The tokens carry no name, so there is none. */
    public String getDisplayName() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    @Override
    public String getProviderId() {
        return "firebase";
    }

    public List<? extends UserInfo> getProviderData() {
        return providerData;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        // A kept token is reused until forceRefresh here, unlike Firebase, which refreshes an
        // expired token itself and hands out a signed JWT rather than the uid and random text.
        if (idToken == null || forceRefresh) {
            idToken = uid + "#" + UUID.randomUUID();
        }
        return Tasks.forResult(new GetTokenResult(idToken));
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        if (credential.account().isEmpty()) {
            return Tasks.forException(new Exception(FirebaseAuth.MALFORMED_CREDENTIAL));
        }
        FirebaseUser owner = auth.accounts.get(credential.key());
        if (owner != null && owner != this) {
            // Firebase fails here with a FirebaseAuthUserCollisionException; this stub uses a
            // plain Exception with the same message.
            return Tasks.forException(new Exception("This credential is already associated with a different user account."));
        }
        if (owner == null) {
            addAccount(credential);
        }
        return Tasks.forResult((AuthResult) () -> this);
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        if (auth.accounts.get(credential.key()) != this) {
            return Tasks.forException(new Exception("The supplied credentials do not correspond to the previously signed in user."));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        auth.accounts.values().removeIf(user -> user == this);
        if (auth.getCurrentUser() == this) {
            auth.signOut();
        }
        return Tasks.forResult(null);
    }
}
