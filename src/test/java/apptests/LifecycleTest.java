/*
 * Checks how the activity lifecycle drives two pieces of work. Pausing starts the Background
 * service, which sends native keep-alives until its limit and then disconnects once, and resuming
 * stops the service. Finishing the activity drops its billing client.
 */
package apptests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvilia.GoogleInApp;
import com.fenvilia.darkeden.Background;

import java.util.Collections;
import java.util.List;

import nativelib.Launcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    private Launcher app;

    @Before
    public void start() {
        app = new Launcher();
    }

    @Test
    public void pausedAppSendsKeepAlivesThenDisconnectsOnceAndResumeStopsIt() {
        assertTrue(app.run("pause").contains("started service com.fenvilia.darkeden.Background"));
        assertTrue(app.run("wait 15").contains("native Background.OnBackgroundSendKeepAlive()"));

        // Setting limitTimeSec to 590 by reflection brings the disconnect inside the next 20
        // simulated seconds, and no keep-alive is sent in that window.
        ReflectionHelpers.setField(app.service(Background.class), "limitTimeSec", 590);
        List<String> out = app.run("wait 20");
        assertEquals(1, Collections.frequency(out, "native Background.OnBackgroundDisconnect()"));
        assertFalse(out.contains("native Background.OnBackgroundSendKeepAlive()"));

        assertTrue(app.run("resume").contains("stopped service com.fenvilia.darkeden.Background"));
    }

    @Test
    public void destroyingTheActivityEndsTheBillingConnection() {
        GoogleInApp inApp = app.activity.m_googleInApp;
        assertTrue(inApp.mBillingClient.isReady());
        assertTrue(app.run("back").contains("finished activity com.fenvilia.darkeden.DarkEdenActivity"));
        // Going back finishes the activity and sets the billing client field of the GoogleInApp it
        // held to null.
        assertNull(inApp.mBillingClient);
    }
}
