// The start: hosts the app in Robolectric as Android would (DarkEdenActivity created, started and
// resumed; WorkManager initialized as its startup provider would), then reads standard input a
// line at a time. A line is a call from the game's native code, "Class.method arg ...", or what
// the host or the player does (see README). After each line the main looper runs until idle and
// what came of it is printed: native callbacks, toasts, dialogs, activities and services started,
// and the app's log lines. Tests drive the app through the same class.
package nativelib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.impl.WorkManagerImpl;

import com.fenvilia.FCM;
import com.fenvilia.darkeden.DarkEdenActivity;
import com.google.firebase.messaging.RemoteMessage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

public class Launcher {
    private static final String[] PACKAGES = {
            "com.fenvilia.", "com.fenvilia.darkeden.", "com.fenvilia.darkeden.manager.", "com.fenvilia.darkeden.utils." };
    private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");
    /** Log tags of the real libraries and the framework, left out of the report. */
    private static final Pattern LIBRARY_TAGS = Pattern.compile(
            "LifecycleMonitor|MultiDex|Bugsnag|OrientationEventListener|GooglePlayServicesUtil|WindowOnBackDispatcher|WM-.*");

    public final DarkEdenActivity activity;
    /** What the start printed. */
    public final List<String> startOutput;

    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private Activity resultActivity;
    private int resultRequestCode;
    private int nativeSeen = NativeGame.calls().size();
    private int toastSeen;
    private int dialogSeen;
    private int logSeen = ShadowLog.getLogs().size();

    public Launcher() {
        WorkManagerImpl.setDelegate(null); // the WorkManager of an earlier run in this JVM ended with it
        WorkManager.initialize(app, new Configuration.Builder()
                .setDefaultProcessName(app.getPackageName())
                .build());
        ActivityController<DarkEdenActivity> main = Robolectric.buildActivity(DarkEdenActivity.class).setup();
        activities.push(main);
        activity = main.get();
        startOutput = report();
    }

    /** Handles one line and returns what came of it. */
    public List<String> run(String line) {
        List<String> out = new ArrayList<>();
        List<String> words = new ArrayList<>();
        Matcher matcher = WORD.matcher(line);
        while (matcher.find()) {
            words.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
        }
        if (words.isEmpty()) {
            return out;
        }
        try {
            command(words.get(0), words.subList(1, words.size()), out);
        } catch (InvocationTargetException e) {
            out.add("error " + e.getCause());
        } catch (Exception e) {
            out.add("error " + e);
        }
        out.addAll(report());
        return out;
    }

    /** The running service of that class, or null. */
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> service = services.get(cls.getName());
        return service == null ? null : cls.cast(service.get());
    }

    /** The showing dialog shown last, or null. */
    private static Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private Activity top() {
        return activities.peek().get();
    }

    private void command(String verb, List<String> args, List<String> out) throws Exception {
        switch (verb) {
            case "result": {
                if (resultActivity == null) {
                    throw new IllegalStateException("no screen waits for a result");
                }
                Intent data = args.size() > 1 ? new Intent().putExtras(pairs(args.subList(1, args.size()))) : null;
                Activity caller = resultActivity;
                resultActivity = null;
                // Only OK and cancelled can be sent here, though Android passes any int result
                // code on to onActivityResult.
                int resultCode = args.get(0).equals("OK") ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
                shadowOf(caller).callOnActivityResult(resultRequestCode, resultCode, data);
                break;
            }
            case "grant":
            case "deny": {
                ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
                boolean granted = verb.equals("grant");
                int[] results = new int[request.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                    // After a denial Android shows the rationale on the next request.
                    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(request.requestedPermissions[i], !granted);
                }
                if (granted) {
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                } else {
                    shadowOf(app).denyPermissions(request.requestedPermissions);
                }
                // The system's permission screen answers as an activity result, as on Android.
                shadowOf(top()).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                        Activity.RESULT_OK, new Intent()
                                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
                break;
            }
            case "press":
                ((AlertDialog) topDialog()).getButton(args.get(0).equals("positive")
                        ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
                break;
            case "tap":
                view(args.get(0)).performClick();
                break;
            case "back": {
                Dialog dialog = topDialog();
                if (dialog != null) {
                    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                } else {
                    // Here the activity's onBackPressed is called straight, so key handlers such
                    // as onKeyDown never see the back key, unlike a back press on Android.
                    top().onBackPressed();
                }
                break;
            }
            case "battery":
                // The broadcast carries only level and scale here, unlike Android's, which also
                // has extras such as status and plugged.
                app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                        .putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(args.get(0)))
                        .putExtra(BatteryManager.EXTRA_SCALE, 100));
                break;
            case "wifi": {
                boolean on = !args.get(0).equals("off");
                shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                        ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
                if (on) {
                    WifiInfo info = ShadowWifiInfo.newInstance();
                    shadowOf(info).setRssi(Integer.parseInt(args.get(0)));
                    shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
                }
                break;
            }
            case "push": {
                ServiceController<FCM> fcm = Robolectric.buildService(FCM.class).create();
                fcm.get().onMessageReceived(new RemoteMessage(pairs(args)));
                fcm.destroy();
                // The work runs on WorkManager's own threads; wait until it has ended.
                WorkQuery unfinished = WorkQuery.Builder.fromStates(
                        Arrays.asList(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING, WorkInfo.State.BLOCKED)).build();
                for (int i = 0; i < 100 && !WorkManager.getInstance(app).getWorkInfos(unfinished).get().isEmpty(); i++) {
                    Thread.sleep(100);
                    shadowOf(android.os.Looper.getMainLooper()).idle();
                }
                break;
            }
            case "pause":
                // Unlike Android, which saves instance state when an activity stops, this pause
                // and stop never call onSaveInstanceState.
                activities.peek().pause().stop();
                break;
            case "resume":
                activities.peek().restart().resume();
                break;
            case "video":
                shadowOf((VideoView) view("videoPlayer")).getOnCompletionListener().onCompletion(null);
                break;
            case "wait":
                for (int second = 0; second < Integer.parseInt(args.get(0)); second++) {
                    Thread.sleep(1000);
                    shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                }
                break;
            default:
                call(verb, args, out);
        }
    }

    /** key=value words as a Bundle of strings. */
    private static Bundle pairs(List<String> words) {
        Bundle bundle = new Bundle();
        for (String pair : words) {
            bundle.putString(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        return bundle;
    }

    /** The view with that id name in the activity on top. */
    private View view(String idName) {
        return top().findViewById(top().getResources().getIdentifier(idName, "id", top().getPackageName()));
    }

    /** A call from the game's native code: "Class.method arg ...", on a com.fenvilia class. */
    private void call(String verb, List<String> args, List<String> out) throws Exception {
        int dot = verb.lastIndexOf('.');
        if (dot < 0) {
            throw new IllegalArgumentException("unknown command " + verb);
        }
        Class<?> cls = null;
        for (String pkg : PACKAGES) {
            try {
                cls = Class.forName(pkg + verb.substring(0, dot));
                break;
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        if (cls == null) {
            throw new ClassNotFoundException(verb.substring(0, dot));
        }
        for (Method method : cls.getDeclaredMethods()) {
            Class<?>[] types = method.getParameterTypes();
            int contexts = 0;
            for (Class<?> type : types) {
                contexts += Context.class.isAssignableFrom(type) ? 1 : 0;
            }
            if (!method.getName().equals(verb.substring(dot + 1)) || types.length - contexts != args.size()) {
                continue;
            }
            Object[] values = new Object[types.length];
            int next = 0;
            for (int i = 0; i < types.length; i++) {
                values[i] = Context.class.isAssignableFrom(types[i]) ? top() : value(types[i], args.get(next++));
            }
            method.setAccessible(true);
            Object result = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : target(cls), values);
            if (method.getReturnType() != void.class) {
                out.add("= " + result);
            }
            return;
        }
        throw new NoSuchMethodException(verb + " with " + args.size() + " arguments");
    }

    private static Object value(Class<?> type, String text) {
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(text);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(text);
        } else if (type == float.class || type == Float.class) {
            return Float.valueOf(text);
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(text);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(text);
        }
        return text;
    }

    /** The activity, else the activity's field of that class, else GetInstance(), else a new one. */
    private Object target(Class<?> cls) throws Exception {
        for (ActivityController<? extends Activity> controller : activities) {
            if (cls.isInstance(controller.get())) {
                return controller.get();
            }
        }
        for (Field field : DarkEdenActivity.class.getDeclaredFields()) {
            field.setAccessible(true);
            if (field.getType() == cls && field.get(activity) != null) {
                return field.get(activity);
            }
        }
        try {
            return cls.getDeclaredMethod("GetInstance").invoke(null);
        } catch (NoSuchMethodException e) {
            return ReflectionHelpers.callConstructor(cls);
        }
    }

    /** Runs the main looper until idle, starts and ends components as Android would, and reports. */
    private List<String> report() {
        List<String> components = new ArrayList<>();
        boolean changed;
        do {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            changed = false;
            if (!activities.isEmpty() && top().isFinishing()) {
                components.add("finished activity " + top().getClass().getName());
                // Here the finished activity is destroyed before the one below it is resumed,
                // while Android resumes the one below first and stops and destroys the finished
                // one afterwards.
                activities.pop().pause().stop().destroy();
                if (!activities.isEmpty()) {
                    activities.peek().restart().resume();
                }
                changed = true;
            }
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; changed = true) {
                Class<?> own = ownClass(intent);
                components.add("started activity " + (own != null ? own.getName() + " " + intent.getExtras() : intent));
                // An intent that names no component, or a class not on this JVM's class path, is
                // only printed here; Android would open that screen and pause the caller, which
                // here stays resumed.
                if (own != null) {
                    activities.peek().pause().stop();
                    activities.push(Robolectric.buildActivity(own.asSubclass(Activity.class), intent).setup());
                }
            }
            for (ShadowActivity.IntentForResult started; (started = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
                if ((started.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
                    // Android answers a new-task launch for a result at once, cancelled.
                    shadowOf(top()).callOnActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
                    changed = true;
                } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
                    resultActivity = top();
                    resultRequestCode = started.requestCode;
                }
            }
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; changed = true) {
                Class<?> own = ownClass(intent);
                components.add("started service " + (own != null ? own.getName() : intent));
                if (own != null) {
                    if (!services.containsKey(own.getName())) {
                        services.put(own.getName(), Robolectric.buildService(own.asSubclass(Service.class), intent).create());
                    }
                    // Each start here passes start id 1, unlike Android, which gives each start
                    // request of a running service a new, higher id.
                    services.get(own.getName()).withIntent(intent).startCommand(0, 1);
                }
            }
            for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
                // The service is destroyed on stop here even if a component is bound to it, while
                // Android keeps a bound service running until it is unbound.
                ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
                if (service != null) {
                    components.add("stopped service " + intent.getComponent().getClassName());
                    service.destroy();
                    changed = true;
                }
            }
        } while (changed);

        List<String> out = new ArrayList<>();
        List<String> calls = NativeGame.calls();
        for (String call : calls.subList(nativeSeen, calls.size())) {
            out.add("native " + call);
        }
        nativeSeen = calls.size();
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (Toast toast : toasts.subList(toastSeen, toasts.size())) {
            out.add("toast " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
        toastSeen = toasts.size();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (Dialog dialog : dialogs.subList(dialogSeen, dialogs.size())) {
            out.add("dialog " + describe(dialog));
        }
        dialogSeen = dialogs.size();
        out.addAll(components);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (ShadowLog.LogItem log : logs.subList(logSeen, logs.size())) {
            if (!LIBRARY_TAGS.matcher(log.tag).matches()) {
                out.add("log " + log.tag + ": " + log.msg);
            }
        }
        logSeen = logs.size();
        return out;
    }

    private static Class<?> ownClass(Intent intent) {
        try {
            return intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static String describe(Dialog dialog) {
        if (!(dialog instanceof AlertDialog)) {
            return String.valueOf(dialog);
        }
        AlertDialog alert = (AlertDialog) dialog;
        StringBuilder text = new StringBuilder().append(shadowOf(alert).getTitle()).append(" | ").append(shadowOf(alert).getMessage());
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            Button button = alert.getButton(which);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                text.append(" [").append(button.getText()).append(']');
            }
        }
        return text.toString();
    }

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The launcher's run in Robolectric: the start, then standard input to its end. */
    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            Launcher launcher = new Launcher();
            launcher.startOutput.forEach(System.out::println);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) {
                launcher.run(line).forEach(System.out::println);
                System.out.flush();
            }
        }
    }
}
