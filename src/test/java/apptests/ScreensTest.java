/*
 * Checks the screens and popups the activity shows: the storage permission request and the popups
 * after a refusal, the route through app settings, the intro video, the init error popup, and a
 * push message that runs the worker. Dialogs print as title, message and button labels in
 * brackets. "press positive", "back", "grant" and "deny" answer whatever is showing.
 */
package apptests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenvilia.darkeden.VideoActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nativelib.NativeGame;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ScreensTest extends AppTest {
    private static final String PERMISSION_SCREEN = "started activity Intent { act=android.content.pm.action.REQUEST_PERMISSIONS";

    @Test
    public void grantedStoragePermissionIsReported() {
        assertTrue(app.run("ArcaneJniManager.storagePermissionCheck").get(0).startsWith(PERMISSION_SCREEN));
        assertEquals(Arrays.asList("native ArcaneJniManager.checkPermission()"), callbacks("grant"));
    }

    @Test
    public void deniedStoragePermissionShowsThePopupThatAsksAgain() {
        app.run("ArcaneJniManager.storagePermissionCheck");
        // Back on the denial popup opens a second popup with only OK. Its OK prints nothing, and
        // the next OK, on the denial popup again, reopens the permission request.
        assertTrue(app.run("deny").contains(
                "dialog Storage permission | The game needs storage access to save its resources. Please allow it. [OK] [Quit]"));
        assertTrue(app.run("back").contains("dialog Storage permission | Please allow storage access to continue. [OK]"));
        assertTrue(app.run("press positive").isEmpty());

        assertTrue(app.run("press positive").get(0).startsWith(PERMISSION_SCREEN));
        assertEquals(Arrays.asList("native ArcaneJniManager.checkPermission()"), callbacks("grant"));
    }

    @Test
    public void settingsButtonAsksAgainOnlyWhenTheUserComesBackWithoutThePermission() {
        app.run("DarkEdenActivity.onPermissionPopup");
        // The settings button opens the app details screen with no new popup; coming back without
        // the permission shows the popup again, now with Settings and Quit.
        List<String> settings = app.run("press positive");
        assertTrue(settings.get(0).startsWith("started activity Intent { act=android.settings.APPLICATION_DETAILS_SETTINGS"));
        assertFalse(settings.stream().anyMatch(line -> line.startsWith("dialog ")));
        assertTrue(app.run("result CANCELED").contains(
                "dialog Storage permission | The game needs storage access to save its resources. Please allow it. [Settings] [Quit]"));
    }

    @Test
    public void introVideoEndsOrIsSkippedAndBackDoesNotLeaveIt() {
        assertTrue(app.run("DarkEdenActivity.ViewVideo intro").contains("started activity com.fenvilia.darkeden.VideoActivity Bundle[{path=intro}]"));
        // Back is ignored during the video; it ends when the video finishes or when button2 is
        // tapped, and each way calls completeVideo exactly once.
        assertFalse(app.run("back").contains("finished activity com.fenvilia.darkeden.VideoActivity"));
        List<String> ended = app.run("video end");
        assertEquals(1, Collections.frequency(ended, "native ArcaneJniManager.completeVideo()"));
        assertTrue(ended.contains("finished activity com.fenvilia.darkeden.VideoActivity"));

        app.run("DarkEdenActivity.ViewVideo intro");
        List<String> skipped = app.run("tap button2");
        assertEquals(1, Collections.frequency(skipped, "native ArcaneJniManager.completeVideo()"));
        assertTrue(skipped.contains("finished activity com.fenvilia.darkeden.VideoActivity"));

        int calls = NativeGame.calls().size();
        // Recreating a video activity, as on a configuration change, makes no native call, so
        // teardown does not send completeVideo.
        Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("path", "intro")).setup().recreate();
        assertEquals(calls, NativeGame.calls().size());
    }

    @Test
    public void initErrorPopupCanOnlyEndTheGame() {
        assertEquals(Arrays.asList("dialog  | 초기화에 실패했습니다.\n네트워크 상태를 확인하세요. [종료]"), app.run("DarkEdenActivity.InitErrorPopup"));
        // The init error popup has no title and one button, and it cannot be cancelled.
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
    }

    @Test
    public void pushWithDataRunsTheWorker() {
        // Only a push with a data entry schedules the worker; an empty push does not.
        assertTrue(app.run("push type=event").contains("log k.c.h9: Performing long running task in scheduled job"));
        assertFalse(app.run("push").contains("log k.c.h9: Performing long running task in scheduled job"));
    }
}
