/*
 * Checks the device-facing methods of ArcaneJniManager by calling them through launcher lines and
 * comparing what they return, print or hand to native code. It covers locale, package and display
 * figures, memory and storage sizes, file copy and directory delete, the clipboard and URL
 * opening, battery reports and game settings. Robolectric shadows set the storage stats, the
 * storage state and the battery broadcast, and the expected numbers are derived from those inputs.
 */
package apptests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;

import com.fenvilia.darkeden.manager.ArcaneJniManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

public class DeviceTest extends AppTest {
    /** The values that these calls return, in order. */
    private List<String> returns(String... calls) {
        // The first output line of each call is its return value, written as "= value", so the
        // list lines up with the calls.
        return Stream.of(calls).map(call -> app.run("ArcaneJniManager." + call).get(0)).collect(Collectors.toList());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void deviceInfo() {
        // The xxhdpi qualifier makes the dpi 480.0 and the density 3.0; the renderer name prints
        // as null, the CDN address comes back empty and both push flags are false.
        assertEquals(Arrays.asList("= en-US", "= com.fenvilia.darkedentwn", "= 35", "= 480.0", "= 3.0", "= 1.0", "= 1",
                "= " + android.os.Build.MODEL, "= " + app.activity.getExternalFilesDir(null).getAbsolutePath(), "= null", "= ",
                "= false", "= false"),
                returns("getLanguageCode", "GetPackageName", "getAndroidOSVersion", "getAndroidDeviceDpi", "getAndroidDeviceDensity",
                        "getAndroidApkVerion", "getAndroidApkCodeVerion", "getAndroidModelName", "getAndroidModelPath",
                        "getGlRenderlName", "GetCDNAddress", "GetPushStatus", "GetPushOptionStatus"));
    }

    @Test
    @Config(fontScale = 1.3f)
    public void fontScaleIsTheDevicesSetting() {
        assertEquals(Arrays.asList("= 1.3", "log MyTag: GetSystemFontScale: 1.3"), app.run("ArcaneJniManager.getSystemFontScale"));
    }

    @Test
    public void memoryAndStorageFigures() throws Exception {
        // The stats are total, free and available blocks: internal 1000/300/250, external
        // 2000/600/500. The free sizes use the available count, so with block size B the internal
        // figures are 1000·B and 250·B.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 250);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 600, 500);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        long block = ShadowStatFs.BLOCK_SIZE;
        String memTotal;
        try (BufferedReader meminfo = new BufferedReader(new FileReader("/proc/meminfo"))) {
            // getMaxRam should equal the first /proc/meminfo figure, which is in kB, times 1024;
            // stripping every non-digit leaves just that number.
            memTotal = meminfo.readLine().replaceAll("\\D", "");
        }
        assertEquals(Arrays.asList("= " + 1000 * block, "= " + 250 * block, "= " + 2000 * block, "= " + 500 * block,
                "= " + Runtime.getRuntime().maxMemory(), "= " + Long.parseLong(memTotal) * 1024),
                returns("getTotalInternalMemorySize", "getInternalMemorySize", "getTotalExternalMemorySize", "getExternalMemorySize",
                        "getTotalHeapAllocateMemory", "getMaxRam"));
        assertTrue(ArcaneJniManager.getFreeRam() > 0);
        assertTrue(ArcaneJniManager.getFreeRam() <= ArcaneJniManager.getMaxRam());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        // External sizes need the storage mounted for writing, and read-only mounting gives -1 for
        // both.
        assertEquals(Arrays.asList("= -1", "= -1"), returns("getTotalExternalMemorySize", "getExternalMemorySize"));
    }

    @Test
    public void fileCopyAndDeleteDir() throws Exception {
        File dir = new File(app.activity.getFilesDir(), "patch");
        File source = new File(dir, "sub/a.dat");
        source.getParentFile().mkdirs();
        Files.write(source.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        File copy = new File(dir, "b.dat");

        app.run("ArcaneJniManager.fileCopy " + source + " " + copy);
        assertEquals("abc", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        // DeleteDirAndroid removes the directory together with its nested subdirectory and files.
        app.run("ArcaneJniManager.DeleteDirAndroid " + dir);
        assertFalse(dir.exists());
    }

    @Test
    public void pasteboardAndUrl() {
        app.run("ArcaneJniManager.SetPasteboard \"code 1234\"");
        ClipboardManager clipboard = app.activity.getSystemService(ClipboardManager.class);
        assertEquals("code 1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        assertTrue(app.run("ArcaneJniManager.onOpenUrl https://example.com/news").get(0)
                .startsWith("started activity Intent { act=android.intent.action.VIEW dat=https://example.com/"));
    }

    @Test
    public void batteryBroadcastsReachNativeAfterInitInfomation() {
        // The broadcast before initInfomation reaches no native call, and initInfomation then
        // passes on the level 40 that was already broadcast.
        assertEquals(Arrays.asList(), callbacks("battery 40"));
        assertEquals(Arrays.asList("native ArcaneJniManager.setBattery(40)"), callbacks("DarkEdenActivity.initInfomation"));
        // Level 110 of scale 200 becomes 110·100/200 = 55 percent once the looper runs.
        app.activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 110).putExtra(BatteryManager.EXTRA_SCALE, 200));
        assertEquals(Arrays.asList("native ArcaneJniManager.setBattery(55)"), callbacks("wait 0"));
    }

    @Test
    public void gameSettingsAreHandedOnOrFlagged() {
        assertEquals(Arrays.asList("native ArcaneJniManager.setMarket(header-1)", "native ArcaneJniManager.setProductType(2)",
                "native ArcaneJniManager.setRegId(reg-1)"),
                callbacks("ArcaneJniManager.setTokenHeader header-1", "ArcaneJniManager.setProductListType 2", "ArcaneJniManager.setRegistId reg-1"));
        app.run("ArcaneJniManager.OnHelpUrl 7");
        // OnHelpUrl makes no callback; it only sets static fields, read here by reflection: the
        // webview flag and the code 7.
        assertTrue(ReflectionHelpers.<Boolean>getStaticField(ArcaneJniManager.class, "m_isWebView"));
        assertEquals(7, (int) ReflectionHelpers.<Integer>getStaticField(ArcaneJniManager.class, "m_code"));
    }
}
