package apptests;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import nativelib.Launcher;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test hosts the app as the launcher does and drives it with the launcher's lines. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Launcher app;

    @Before
    public void startApp() {
        app = new Launcher();
    }

    /** What the lines printed, native callbacks and toasts only. */
    protected List<String> callbacks(String... lines) {
        return Stream.of(lines).flatMap(line -> app.run(line).stream())
                .filter(line -> line.startsWith("native ") || line.startsWith("toast "))
                .collect(Collectors.toList());
    }
}
