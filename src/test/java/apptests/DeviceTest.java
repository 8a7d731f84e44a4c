package apptests;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import nativelib.Launcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private Launcher app;

    @Before
    public void start() {
        app = new Launcher();
    }

    @Test
    @Config(fontScale = 1.3f)
    public void fontScaleIsTheDevicesSetting() {
        assertEquals(Arrays.asList("= 1.3", "log MyTag: GetSystemFontScale: 1.3"), app.run("ArcaneJniManager.getSystemFontScale"));
    }
}
