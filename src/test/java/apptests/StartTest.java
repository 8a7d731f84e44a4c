package apptests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.fenvilia.UserInfo;
import com.fenvilia.darkeden.DarkEdenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void onCreateAndOnStartSetUpTheUserAndDevice() {
        WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder()
                .setDefaultProcessName(RuntimeEnvironment.getApplication().getPackageName()).build());
        DarkEdenActivity activity = Robolectric.buildActivity(DarkEdenActivity.class).create().start().resume().get();
        shadowOf(Looper.getMainLooper()).idle();

        UserInfo user = activity.m_userInrfo;
        assertEquals(android.os.Build.MODEL, user.deviceModel);
        assertEquals(android.os.Build.VERSION.SDK_INT + "(" + android.os.Build.VERSION.RELEASE + ")", user.deviceOS);
        assertEquals("en-US", user.deviceLanguage);
        assertEquals("AOS", user.market);
        assertNotEquals("null", user.fcmToken);
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("default_channel"));
    }
}
