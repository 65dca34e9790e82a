/* The host runner: the README's start command (mvn -q test -Dtest=AppStart). Not a test of the
 * app: it starts the app under Robolectric from its launcher screen with the controller stand-in
 * (ControllerDevice) installed, follows each screen that the app opens and prints it, and taps
 * the texts given in -Dtaps. Options (system properties): device.name, device.address,
 * taps (texts separated by commas, tapped in turn), wait (ms the app runs after each step,
 * 6000 by default), log (true prints the app's log), serverUrl (the app's firmware server
 * setting, e.g. the address that stubs/server/FirmwareServer.java prints). */
package com.lorritor.develop.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TextView;

import com.lorritor.develop.ui.activity.EnterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** The open screens, the one shown last. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private ControllerDevice device;
    private int toasts;
    private Activity printed;

    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("log")) {
            ShadowLog.stream = System.out;
        }
        Application app = RuntimeEnvironment.getApplication();
        device = new ControllerDevice(System.getProperty("device.name", "LT-0001"),
                System.getProperty("device.address", "00:11:22:33:44:55")).install(app);
        if (System.getProperty("serverUrl") != null) {
            app.getSharedPreferences("preferences_server", 0).edit()
                    .putString("serverUrl", System.getProperty("serverUrl")).commit();
        }
        // Robolectric's Wi-Fi has no scan results until they are set; a phone has an empty list.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        long wait = Long.getLong("wait", 6000);
        screens.add(Robolectric.buildActivity(EnterActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup());
        follow(wait);
        for (String text : System.getProperty("taps", "").split(",")) {
            if (text.trim().isEmpty()) {
                continue;
            }
            System.out.println("> tap \"" + text.trim() + "\"");
            if (!tap(text.trim())) {
                System.out.println("  no visible view shows \"" + text.trim() + "\"; stopped");
                break;
            }
            follow(wait);
        }
        StringBuilder types = new StringBuilder("== frames the device got:");
        for (ControllerDevice.Frame frame : device.frames()) {
            types.append(String.format(" %04X", frame.type));
        }
        System.out.println(types);
    }

    /**
     * Lets the app run for wait ms, printing each toast when it shows, and each screen when the
     * app leaves it or the time is up; a screen that the app opens gets the whole wait again.
     */
    private void follow(long wait) throws Exception {
        for (long t = 0; t < wait; t += 100) {
            device.runFor(100);
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("   [toast] " + ShadowToast.getTextOfLatestToast());
            }
            if (step()) {
                t = 0;
            }
        }
        print();
    }

    /** Opens the screen that the app started, or closes those it finished: true if either. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private boolean step() throws Exception {
        // Robolectric keeps one list of the activities started, whoever started them.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<? extends Activity> top = screens.get(screens.size() - 1);
        if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            // The person allows what the screen asks for.
            ShadowActivity.PermissionsRequest request = shadowOf(top.get()).getLastRequestedPermission();
            System.out.println("   [permissions allowed] " + String.join(", ", request.requestedPermissions));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            top.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            return false;
        } else if (next != null && next.getComponent() == null) {
            // Another app's screen (a file picker, the system settings): shown, not opened here.
            System.out.println("   [intent] " + next);
            return false;
        } else if (next != null) {
            if (printed != top.get()) {
                print();
            }
            // As Android orders it: the screen below pauses, the new one starts, then the one
            // below stops (the app counts the started screens to see if it is in the foreground).
            top.pause();
            screens.add(Robolectric.buildActivity((Class) Class.forName(next.getComponent().getClassName()), next).setup());
            top.stop();
        } else if (top.get().isFinishing() && screens.size() > 1) {
            screens.remove(top);
            top.pause();
            screens.get(screens.size() - 1).restart().resume();
            top.stop().destroy();
        } else {
            return false;
        }
        // Screens below the one shown that the app finished (EnterActivity, for one) are destroyed.
        for (ActivityController<? extends Activity> screen : new ArrayList<>(screens.subList(0, screens.size() - 1))) {
            if (screen.get().isFinishing()) {
                screens.remove(screen);
                screen.destroy();
            }
        }
        return true;
    }

    private Activity top() {
        return screens.get(screens.size() - 1).get();
    }

    /** The screen shown: its class, its visible texts and the texts of its dialogs showing. */
    private void print() {
        printed = top();
        System.out.println("== " + top().getClass().getName());
        for (String text : texts(top().getWindow().getDecorView(), new ArrayList<String>())) {
            System.out.println("   " + text);
        }
        for (Dialog dialog : dialogs()) {
            System.out.println("   [dialog] " + String.join(" | ",
                    texts(dialog.getWindow().getDecorView(), new ArrayList<String>())));
        }
    }

    /** The dialogs showing over the screen shown, the latest last. */
    private List<Dialog> dialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialog.isShowing() && context == top()) {
                showing.add(dialog);
            }
        }
        return showing;
    }

    /** The texts of the visible text views under view; a list shows the rows of its adapter. */
    private static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof AbsListView) {
            Adapter adapter = ((AbsListView) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                out.add("[row " + i + "] " + String.join(" | ",
                        texts(adapter.getView(i, null, (ViewGroup) view), new ArrayList<String>())));
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Clicks the view that shows text (the same, else containing it): dialogs first, then the screen. */
    private boolean tap(String text) {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : dialogs()) {
            roots.add(0, dialog.getWindow().getDecorView());
        }
        roots.add(top().getWindow().getDecorView());
        for (boolean exact : new boolean[]{true, false}) {
            for (View root : roots) {
                if (click(root, text, exact)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean click(View view, String text, boolean exact) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            Adapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, list);
                for (String rowText : texts(row, new ArrayList<String>())) {
                    if (matches(rowText, text, exact)) {
                        return list.performItemClick(row, i, adapter.getItemId(i));
                    }
                }
            }
            return false;
        }
        if (view instanceof TextView && matches(((TextView) view).getText().toString(), text, exact)) {
            View target = view;
            while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            (target.hasOnClickListeners() ? target : view).performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text, exact)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean matches(String shown, String text, boolean exact) {
        return exact ? shown.trim().equalsIgnoreCase(text)
                : shown.toLowerCase().contains(text.toLowerCase());
    }
}
