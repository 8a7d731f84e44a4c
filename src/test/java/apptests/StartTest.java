/*
 * Starting the activity fills the user info with the device model, the OS as the SDK level with
 * the release in brackets, the language tag en-US, the market AOS and an FCM token. It also
 * creates the notification channel default_channel.
 */
package apptests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationManager;

import com.fenvilia.UserInfo;

import nativelib.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void onCreateAndOnStartSetUpTheUserAndDevice() {
        Launcher app = new Launcher();

        UserInfo user = app.activity.m_userInrfo;
        assertEquals(android.os.Build.MODEL, user.deviceModel);
        assertEquals(android.os.Build.VERSION.SDK_INT + "(" + android.os.Build.VERSION.RELEASE + ")", user.deviceOS);
        assertEquals("en-US", user.deviceLanguage);
        assertEquals("AOS", user.market);
        assertNotEquals("null", user.fcmToken);
        assertNotNull(app.activity.getSystemService(NotificationManager.class).getNotificationChannel("default_channel"));
    }
}
