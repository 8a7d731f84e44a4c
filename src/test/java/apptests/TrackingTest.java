/*
 * Checks the tracking calls to Facebook app events and AppsFlyer, seen as log lines: the game's
 * toast, login funnel events, level events and the purchase report.
 */
package apptests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TrackingTest extends AppTest {
    @Test
    public void gameToastIsShown() {
        assertEquals(Arrays.asList("toast Hello there"), callbacks("JniHandlerFenvilia.makeToast \"Hello there\""));
    }

    @Test
    public void funnelEventsGoToBothServices() {
        List<String> out = app.run("TrackingSDK.logLoginSuccess");
        // Login success logs two events, each first to Facebook and then to AppsFlyer; with no
        // user data set the AppsFlyer customer id is null.
        assertEquals(Arrays.asList("log FacebookAppEvents: logEvent af_login", "log AppsFlyer: trackEvent af_login null customerUserId=null",
                "log FacebookAppEvents: logEvent af_complete_registration",
                "log AppsFlyer: trackEvent af_complete_registration null customerUserId=null"), out);
    }

    @Test
    public void levelsUnder11GoToBothServicesAnd12ToFacebookOnly() {
        // SetUserData sets the customer id that AppsFlyer events carry. Level 7 goes to both
        // services with customer id player-9, and level 12 goes to Facebook only.
        app.run("TrackingSDK.SetUserData player-9");
        List<String> seven = app.run("TrackingSDK.logAchieveLevelEvent 7");
        assertTrue(seven.contains("log FacebookAppEvents: logEvent fb_mobile_level_achieved fb_level=7"));
        assertTrue(seven.contains("log FacebookAppEvents: logEvent level_7"));
        assertTrue(seven.contains("log AppsFlyer: trackEvent level_7 null customerUserId=player-9"));

        List<String> twelve = app.run("TrackingSDK.logAchieveLevelEvent 12");
        assertTrue(twelve.contains("log FacebookAppEvents: logEvent level_12"));
        assertFalse(twelve.contains("log AppsFlyer: trackEvent level_12 null customerUserId=player-9"));
    }

    @Test
    public void purchaseSuccessIsReportedOnceAndItsRecordRemoved() {
        BillingClient.markPaid("gem_pack_large");
        app.run("JniHandlerFenvilia.purchaseItem gem_pack_large order-7");

        // The report needs the tracked purchase. Its amount 1490 comes from the price TWD 1,490,
        // Facebook gets USD while AppsFlyer gets TWD, and the dev order record is removed, so a
        // second report logs nothing.
        List<String> out = app.run("TrackingSDK.logPurchaseSuccess gem_pack_large");
        assertTrue(out.contains("log FacebookAppEvents: logPurchase 1490.0 USD"));
        assertTrue(out.stream().anyMatch(line -> line.startsWith("log AppsFlyer: trackEvent af_purchase ")
                && line.contains("af_revenue=1490.0") && line.contains("af_currency=TWD") && line.contains("af_content_id=gem_pack_large")));
        assertTrue(out.contains("log FacebookAppEvents: logEvent 15_complete_inapp_purchases"));
        assertTrue(app.activity.m_googleInApp.m_devOrderIdList.isEmpty());

        assertEquals(Arrays.asList(), app.run("TrackingSDK.logPurchaseSuccess gem_pack_large"));
    }
}
