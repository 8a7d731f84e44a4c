/*
 * Exercises several app rules through their visible results under Robolectric: auth error texts
 * mapped to numeric codes, blank UserInfo fields rewritten by emptyCheck, purchase records that
 * GoogleInApp keeps in 30 numbered Cocos2dxHelper string slots, Wi-Fi levels and security modes
 * from NetworkManager, and ArcaneJniManager size conversions. savedPurchaseSlots is the one test
 * whose steps depend on each other, since each assertion reads the slots left by the calls before
 * it, so its order must be kept.
 */
package com.fenvilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.net.wifi.ScanResult;

import com.fenvilia.darkeden.manager.ArcaneJniManager;
import com.fenvilia.darkeden.manager.NetworkManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nativelib.Launcher;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void authErrorTextsMapToTheirCodes() {
        FirebaseAuthErrorToCode codes = new FirebaseAuthErrorToCode();
        codes.init();
        assertEquals(17025, codes.GetCode("This credential is already associated with a different user account."));
        // Matching is by exact text: the same message without its final period gives -1, and so
        // does null.
        assertEquals(-1, codes.GetCode("This credential is already associated with a different user account"));
        assertEquals(-1, codes.GetCode(null));
    }

    @Test
    public void emptyCheckTurnsNullAndEmptyFieldsIntoTheTextNull() {
        UserInfo user = new UserInfo();
        user.market = null;
        user.provider = "";
        user.email = null;
        user.nickName = "";
        user.deviceModel = null;
        user.deviceOS = "";
        user.deviceLanguage = null;
        user.advertisingId = "";
        user.fcmToken = null;
        user.emptyCheck();
        assertEquals(Arrays.asList("null", "null", "null", "null", "null", "null", "null", "null", "null"),
                Arrays.asList(user.market, user.provider, user.email, user.nickName, user.deviceModel, user.deviceOS,
                        user.deviceLanguage, user.advertisingId, user.fcmToken));

        // A second call leaves a real value as it is, so emptyCheck rewrites only blank fields.
        user.email = "ann@example.com";
        user.emptyCheck();
        assertEquals("ann@example.com", user.email);
    }

    /**
     * Every record has currency TWD and price 30, so only productId and devOrderId tell the slots
     * apart.
     */
    private static OrderIdList record(String productId, String devOrderId) {
        OrderIdList data = new OrderIdList();
        data.productId = productId;
        data.devOrderId = devOrderId;
        data.currency = "TWD";
        data.price = 30;
        return data;
    }

    /**
     * Reads all 30 slots as "productId/devOrderId"; an empty slot reads "/" because both keys
     * default to empty text.
     */
    private static List<String> slots() {
        List<String> slots = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            slots.add(Cocos2dxHelper.getStringForKey("dev_productID_" + i, "") + "/" + Cocos2dxHelper.getStringForKey("dev_devOrderId_" + i, ""));
        }
        return slots;
    }

    @Test
    public void savedPurchaseSlots() {
        GoogleInApp inApp = new Launcher().activity.m_googleInApp;
        inApp.addDevPayloadData(record("a", "o1"));
        inApp.addDevPayloadData(record("b", "o2"));
        inApp.addDevPayloadData(record("a", "o3"));
        // Adding "a" again replaces o1 with o3 in slot 0 instead of taking slot 2.
        assertEquals(Arrays.asList("a/o3", "b/o2", "/"), slots().subList(0, 3));

        inApp.removeDevPayloadData("a");
        inApp.addDevPayloadData(record("c", "o4"));
        // Removing "a" frees slot 0, and the next add takes that first free slot, not the one
        // after "b".
        assertEquals(Arrays.asList("c/o4", "b/o2", "/"), slots().subList(0, 3));

        // Slots 0 and 1 hold c and b, so x2 to x29 fill slots 2 to 29 and leave none free.
        for (int i = 2; i < 30; i++) {
            inApp.addDevPayloadData(record("x" + i, "o" + i));
        }
        inApp.addDevPayloadData(record("full", "o"));
        // With all 30 slots in use, the extra record is not stored and slot 29 still holds x29.
        assertFalse(slots().contains("full/o"));
        assertEquals("x29/o29", slots().get(29));

        // A new Launcher reloads the list from the saved keys, restoring currency and a
        // floating-point price (30.0) along with the ids.
        List<OrderIdList> loaded = new Launcher().activity.m_googleInApp.m_devOrderIdList;
        assertEquals(30, loaded.size());
        assertEquals("c/o4/TWD/30.0", loaded.get(0).productId + "/" + loaded.get(0).devOrderId + "/" + loaded.get(0).currency + "/" + loaded.get(0).price);
    }

    @Test
    public void wifiLevelBandEdges() {
        // Each band boundary is checked from both sides, e.g. -55 gives 4 while -56 gives 3, and
        // -90 gives 1 while -91 gives 0.
        int[][] rssiToLevel = {{-55, 4}, {-56, 3}, {-70, 3}, {-71, 2}, {-80, 2}, {-81, 1}, {-90, 1}, {-91, 0}};
        for (int[] edge : rssiToLevel) {
            assertEquals("rssi " + edge[0], edge[1], NetworkManager.getWifiState(edge[0]));
        }
    }

    @Test
    public void strongestSecurityModeWins() {
        NetworkManager network = new NetworkManager();
        // The strongest mode present wins in the order EAP, PSK, WEP, and a string with none of
        // them gives OPEN.
        String[][] capabilitiesToMode = {{"[WEP][WPA-PSK][WPA2-EAP]", "EAP"}, {"[WEP][WPA2-PSK-CCMP]", "PSK"}, {"[WEP]", "WEP"}, {"[ESS]", "OPEN"}};
        for (String[] pair : capabilitiesToMode) {
            ScanResult scan = new ScanResult();
            scan.capabilities = pair[0];
            assertEquals(pair[1], network.getScanResultSecurity(scan));
        }
    }

    @Test
    public void sizeConversions() {
        // All three take the same input unit: megabytes divide it by 1024, gigabytes by 1024²,
        // terabytes by 1024³, and the delta 0 demands exact results.
        assertEquals(3.0, ArcaneJniManager.getMegaByte(3 * 1024), 0);
        assertEquals(3.0, ArcaneJniManager.getGigaByte(3 * 1024 * 1024), 0);
        assertEquals(3.0, ArcaneJniManager.getTeraByte(3.0 * 1024 * 1024 * 1024), 0);
    }
}
