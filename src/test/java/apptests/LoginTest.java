/*
 * Exercises sign-in through the app's login handlers: guest, auto, Google, Facebook and the
 * Firebase UI, along with log-out, account deletion, linking a guest to Google or Facebook, token
 * refresh and re-authentication. Each successful login gives three native callbacks in order: the
 * user info, the success callback with the uid and ID token, then the clear of unconsumed
 * purchases. A "result" line answers the sign-in screen the previous line opened, with OK and an
 * email or with CANCELED. Expected strings are built from the live FirebaseAuth user and the
 * tokens the activity stores.
 */
package apptests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class LoginTest extends AppTest {
    /**
     * Fields in order: AOS, the provider, the email, null, the device model, the stored device OS,
     * en-US, null, and the stored FCM token; a guest's email prints as null.
     */
    private String userInfo(String provider, String email) {
        return "native FireBaseSdk.OnLoginUserInfo(AOS, " + provider + ", " + email + ", null, " + android.os.Build.MODEL + ", "
                + app.activity.m_userInrfo.deviceOS + ", en-US, null, " + app.activity.m_userInrfo.fcmToken + ")";
    }

    /** The success callback of the signed-in user: its uid and the ID token the login fetched. */
    private String success(String callback, String provider) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return "native FireBaseSdk." + callback + "(" + user.getUid() + ", " + app.activity.FireBaseSdk.m_id_token + ", " + provider + ")";
    }

    @Test
    public void guestLoginSignsInAnAnonymousUser() {
        List<String> out = callbacks("JniHandlerFenvilia.guestLogin");
        assertEquals(Arrays.asList(userInfo("Anonymous", "null"), success("OnLoginSuccess", "Anonymous"),
                "native GoogleInApp.OnNoConsumeItemClear()"), out);
        assertTrue(app.activity.FireBaseSdk.m_id_token.startsWith(FirebaseAuth.getInstance().getCurrentUser().getUid() + "#"));
    }

    @Test
    public void autoLoginFailsWithoutAUserAndSucceedsWithOne() {
        // With no signed-in user auto login fails at once; after a guest login it fetches a fresh
        // ID token, so the stored token changes.
        assertEquals(Arrays.asList("native FireBaseSdk.OnAutoLoginFail()"), callbacks("JniHandlerFenvilia.autoLogin"));
        app.run("JniHandlerFenvilia.guestLogin");
        String loginToken = app.activity.FireBaseSdk.m_id_token;

        List<String> out = callbacks("JniHandlerFenvilia.autoLogin");
        assertNotEquals(loginToken, app.activity.FireBaseSdk.m_id_token);
        assertEquals(Arrays.asList(userInfo("Anonymous", "null"), success("OnAutoLoginSuccess", "Anonymous"),
                "native GoogleInApp.OnNoConsumeItemClear()"), out);
    }

    @Test
    public void googleLoginSignsInThePickedAccountAndFailsWhenCancelled() {
        // googleLogin only opens the Google sign-in screen, and the result line that follows
        // completes or cancels it.
        assertTrue(app.run("JniHandlerFenvilia.googleLogin").contains("started activity Intent { act=com.google.android.gms.auth.GOOGLE_SIGN_IN }"));
        List<String> out = callbacks("result OK email=ann@example.com");
        assertEquals(Arrays.asList(userInfo("google.com", "ann@example.com"), success("OnLoginSuccess", "google.com"),
                "native GoogleInApp.OnNoConsumeItemClear()"), out);

        // A cancelled sign-in gives only OnLoginFail, with no user info and no purchase clear.
        assertEquals(Arrays.asList("native FireBaseSdk.OnLoginFail()"), callbacks("JniHandlerFenvilia.googleLogin", "result CANCELED"));
    }

    @Test
    public void facebookLoginSignsInTheAccountAndFailsWhenCancelled() {
        app.run("JniHandlerFenvilia.facebookLogin");
        List<String> out = callbacks("result OK email=bob@example.com");
        assertEquals(Arrays.asList(userInfo("facebook.com", "bob@example.com"), success("OnLoginSuccess", "facebook.com"),
                "native GoogleInApp.OnNoConsumeItemClear()"), out);

        assertEquals(Arrays.asList("native FireBaseSdk.OnLoginFail()"), callbacks("JniHandlerFenvilia.facebookLogin", "result CANCELED"));
    }

    @Test
    public void logOutSignsTheUserOut() {
        app.run("JniHandlerFenvilia.guestLogin");
        assertEquals(Arrays.asList("native FireBaseSdk.OnLogOutSuccess()", "toast You are logged out."), callbacks("JniHandlerFenvilia.logOut"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void accountDeleteDropsTheUserAndNeedsOne() {
        app.run("JniHandlerFenvilia.facebookLogin");
        app.run("result OK email=bob@example.com");
        assertEquals(Arrays.asList("native FireBaseSdk.OnDeleteSuccess()", "toast The account was deleted."),
                callbacks("JniHandlerFenvilia.accountDelete"));
        // A second delete, with nobody signed in, only shows a toast carrying the code 30001.
        assertEquals(Arrays.asList("toast No signed-in account to delete.(30001)"), callbacks("JniHandlerFenvilia.accountDelete"));
    }

    @Test
    public void guestLinksToGoogleAndKeepsItsUid() {
        app.run("JniHandlerFenvilia.guestLogin");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        assertEquals(Arrays.asList("native FireBaseSdk.OnAnonymousLinkFail()", "toast Could not link the account."),
                callbacks("JniHandlerFenvilia.anonymousSigninGoogle", "result CANCELED"));
        assertEquals(Arrays.asList("native FireBaseSdk.OnAnonymousLinkSuccess(google.com)", "toast The account was linked."),
                callbacks("JniHandlerFenvilia.anonymousSigninGoogle", "result OK email=ann@example.com"));
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void guestLinksToFacebook() {
        app.run("JniHandlerFenvilia.guestLogin");
        assertEquals(Arrays.asList("native FireBaseSdk.OnAnonymousLinkSuccess(facebook.com)", "toast The account was linked."),
                callbacks("JniHandlerFenvilia.anonymousSigninFacebook", "result OK email=bob@example.com"));
    }

    @Test
    public void linkToAnAccountOfAnotherUserFails() {
        // The Google account first becomes a user of its own, then a new guest tries to link to
        // it, and the link is refused with code 17025.
        callbacks("JniHandlerFenvilia.googleLogin", "result OK email=ann@example.com", "JniHandlerFenvilia.logOut", "JniHandlerFenvilia.guestLogin");
        assertEquals(Arrays.asList("native FireBaseSdk.OnAnonymousLinkFail()",
                "toast Could not link the account. This account is already used by another player.(17025)"),
                callbacks("JniHandlerFenvilia.anonymousSigninGoogle", "result OK email=ann@example.com"));
    }

    @Test
    public void tokenRefreshInPlayNeedsAUser() {
        // Refresh needs a signed-in user; with one it replaces the stored ID token and passes the
        // new token to native code.
        assertEquals(Arrays.asList("native FireBaseSdk.OnRefreshTokenConnectFail()"), callbacks("JniHandlerFenvilia.refreshTokenConnect"));
        app.run("JniHandlerFenvilia.guestLogin");
        String loginToken = app.activity.FireBaseSdk.m_id_token;

        List<String> out = callbacks("JniHandlerFenvilia.refreshTokenConnect");
        assertNotEquals(loginToken, app.activity.FireBaseSdk.m_id_token);
        assertEquals(Arrays.asList("native FireBaseSdk.OnRefreshTokenConnectSuccess(" + app.activity.FireBaseSdk.m_id_token + ")"), out);
    }

    @Test
    public void firebaseUiSignsInTheEmailAndFetchesItsTokens() {
        assertTrue(app.run("FireBaseSdk.openLoginUI").get(0).startsWith("started activity Intent { act=com.firebase.ui.auth.SIGN_IN"));
        List<String> out = app.run("result OK email=dora@example.com");
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // The Firebase UI result is logged as null, the email, null, the uid and the word
        // firebase, and both the ID token and the access token are stored.
        assertTrue(out.contains("log k.c.h8: null , dora@example.com , null , " + user.getUid() + " firebase"));
        assertEquals("dora@example.com", app.activity.m_userInrfo.email);
        assertTrue(app.activity.FireBaseSdk.m_id_token.startsWith(user.getUid() + "#"));
        assertTrue(app.activity.FireBaseSdk.m_access_token.startsWith(user.getUid() + "#"));
    }

    @Test
    public void reAuthenticateUsesTheGoogleEntryOnly() {
        app.run("JniHandlerFenvilia.guestLogin");
        // Re-authentication works only with a Google credential: after a guest login it logs a
        // null credential, and after a Google login it completes.
        assertTrue(app.run("FireBaseSdk.reAuthenticate").contains("log k.c.h8: reAuthenticate credential null"));

        callbacks("JniHandlerFenvilia.googleLogin", "result OK email=ann@example.com");
        assertTrue(app.run("FireBaseSdk.reAuthenticate").contains("log k.c.h8: reAuthenticate onComplete"));
    }
}
