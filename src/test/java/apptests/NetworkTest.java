/*
 * Checks network handling with Robolectric's WifiManager shadow: the signal level sent to native
 * code, the Wi-Fi connected state, the Wi-Fi lock count, toggling Wi-Fi, and adding an access
 * point from the scan results. A "wifi" line sets the RSSI or turns Wi-Fi off.
 */
package apptests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class NetworkTest extends AppTest {
    private WifiManager wifi() {
        return app.activity.getSystemService(WifiManager.class);
    }

    @Test
    public void signalLevelIsSentWhenItChangesAndMobileStateWithoutWifi() {
        app.run("wifi -60");
        // setWifiHandler reports the current level at once: RSSI -60 gives level 3, -85 gives 1,
        // and Wi-Fi off gives 0.
        assertEquals(Arrays.asList("native ArcaneJniManager.setWifiRSSIState(3)"), callbacks("ArcaneJniManager.setWifiHandler"));
        // A check two seconds later with the level unchanged sends nothing; each change is sent
        // once.
        assertEquals(Arrays.asList(), callbacks("wait 2"));
        assertEquals(Arrays.asList("native ArcaneJniManager.setWifiRSSIState(1)"), callbacks("wifi -85", "wait 2"));
        assertEquals(Arrays.asList("native ArcaneJniManager.setWifiRSSIState(0)"), callbacks("wifi off", "wait 2"));
    }

    @Test
    public void wifiConnectionAndLock() {
        app.run("wifi -60");
        assertEquals("= true", app.run("NetworkManager.isConnectWifi").get(0));
        assertEquals("= true", app.run("ArcaneJniManager.getWifiState").get(0));
        app.run("wifi off");
        assertEquals("= false", app.run("NetworkManager.isConnectWifi").get(0));

        app.run("NetworkManager.acquireWifiLock");
        app.run("NetworkManager.acquireWifiLock");
        // Acquiring twice still holds a single lock, and one release frees it.
        assertEquals(1, shadowOf(wifi()).getActiveLockCount());
        app.run("NetworkManager.realeseWifiLock");
        assertEquals(0, shadowOf(wifi()).getActiveLockCount());
    }

    @Test
    public void toggleWifi() {
        app.run("NetworkManager.toggleWiFi false");
        assertFalse(wifi().isWifiEnabled());
        app.run("NetworkManager.toggleWiFi true");
        assertTrue(wifi().isWifiEnabled());
    }

    @Test
    public void connectToAccessPointWithItsPassword() {
        ScanResult cafe = new ScanResult();
        cafe.SSID = "cafe";
        cafe.capabilities = "[ESS]";
        ScanResult home = new ScanResult();
        home.SSID = "home";
        // home is secured with WPA2 PSK while cafe is open, and only the secured network receives
        // the password.
        home.capabilities = "[WPA2-PSK-CCMP][ESS]";
        shadowOf(wifi()).setScanResults(Arrays.asList(cafe, home));

        app.run("NetworkManager.connectToAP home secret");
        List<WifiConfiguration> configured = wifi().getConfiguredNetworks();
        assertEquals(1, configured.size());
        // The SSID and the key are stored wrapped in double quotes, and the configuration is
        // saved.
        assertEquals("\"home\"", configured.get(0).SSID);
        assertEquals("\"secret\"", configured.get(0).preSharedKey);
        assertTrue(shadowOf(wifi()).wasConfigurationSaved());
    }

    @Test
    public void connectToAnOpenAccessPointAddsOneNetworkWithNoKey() {
        ScanResult cafe = new ScanResult();
        cafe.SSID = "cafe";
        cafe.capabilities = "[ESS]";
        shadowOf(wifi()).setScanResults(Arrays.asList(cafe));

        app.run("NetworkManager.connectToAP cafe x");
        List<WifiConfiguration> configured = wifi().getConfiguredNetworks();
        assertEquals(1, configured.size());
        assertEquals("\"cafe\"", configured.get(0).SSID);
        // An open network gets no pre-shared key, so the password argument is ignored.
        assertNull(configured.get(0).preSharedKey);
    }
}
