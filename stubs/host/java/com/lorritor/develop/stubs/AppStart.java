/* The host runner: the README's start command (mvn -q test -Dtest=AppStart). Not a test of the
 * app: it starts the app under Robolectric from its launcher screen with the controller stand-in
 * (ControllerDevice) installed, follows each screen that the app opens and prints it, and does
 * the steps given in -Dtaps; at the end it lists the frames that the device got and the Wi-Fi
 * networks that the phone saved. As Android does, a screen started for a result hands it to the
 * screen that asked when it finishes, and the services that the app starts are created and started.
 * Options (system properties):
 *   taps: steps separated by commas, done in turn: TEXT taps the view showing TEXT, the same text
 *     first, else containing it (a button, a list row by the texts it shows, a dialog's button, a
 *     check box), else the view whose id name is TEXT (in a list, that of the first row, or of the
 *     row showing ROW, matched as TEXT is, with TEXT@ROW); FIELD=TEXT types TEXT
 *     into the visible field whose hint is FIELD, else whose id name is FIELD (an empty TEXT
 *     clears it); qr:TEXT shows the QR code screen's camera a QR code of TEXT; file:PATH answers
 *     the last request for a file (GET_CONTENT) with that file; hold:TEXT presses the view showing
 *     TEXT for the wait, then releases it; choose:ITEM picks ITEM in the spinner that lists it;
 *     pull pulls the list on the screen down (its refresh listener runs); back closes the dialog
 *     on top (as its back key does), else is the screen's back key; home sends the app to the
 *     background, front brings it back (back, home and front in lower case: "Back" and "Home"
 *     tap the views showing them).
 *   view: PATH, the app starts as when another app opens that file with it (ACTION_VIEW), not
 *     with the launcher's intent.
 *   wait: ms the app runs after each step, 6000 by default.
 *   device.name, device.address: the controller found in a scan (LT-0001, 00:11:22:33:44:55).
 *   device.user: NAME/PASSWORD, the controller's registered user (none by default).
 *   device.registers: GROUP/ADDRESS=HEX,... the bytes of the controller's registers, in hex
 *     (each register is zero by default).
 *   wifi.networks: SSID,SSID the phone's Wi-Fi scan finds, strongest first (none by default).
 *   serverUrl: the app's firmware server setting, e.g. the address that
 *     stubs/server/FirmwareServer.java prints.
 *   log: true prints the app's log. */
package com.lorritor.develop.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ble.api.DataUtil;
import com.ble.ble.BleService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorritor.develop.ui.activity.EnterActivity;
import com.lorritor.develop.ui.activity.QRCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** The open screens, the one shown last. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** The request code each open screen was started with (-1 without one). */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    /** The services the app started, by class name. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private ControllerDevice device;
    private int toasts;
    private Activity printed;
    /** The last request for a file (GET_CONTENT) and the screen that made it. */
    private Intent pick;
    private Activity picker;
    private long wait;
    private boolean background;
    private int starts;

    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("log")) {
            ShadowLog.stream = System.out;
        }
        Application app = RuntimeEnvironment.getApplication();
        device = new ControllerDevice(System.getProperty("device.name", "LT-0001"),
                System.getProperty("device.address", "00:11:22:33:44:55")).install(app);
        if (System.getProperty("device.user") != null) {
            String[] user = System.getProperty("device.user").split("/", 2);
            device.setUser(user[0], user.length > 1 ? user[1] : "");
        }
        for (String register : System.getProperty("device.registers", "").split(",")) {
            if (!register.trim().isEmpty()) {
                String[] at = register.trim().split("[/=]");
                device.setRegister(Integer.parseInt(at[0], 16), Integer.parseInt(at[1], 16), DataUtil.hexToByteArray(at[2]));
            }
        }
        if (System.getProperty("serverUrl") != null) {
            app.getSharedPreferences("preferences_server", 0).edit()
                    .putString("serverUrl", System.getProperty("serverUrl")).commit();
        }
        // Robolectric's Wi-Fi has no scan results until they are set; a phone has an empty list.
        List<ScanResult> networks = new ArrayList<>();
        for (String ssid : System.getProperty("wifi.networks", "").split(",")) {
            if (!ssid.trim().isEmpty()) {
                ScanResult network = new ScanResult();
                network.SSID = ssid.trim();
                network.BSSID = String.format("02:00:00:00:00:%02x", networks.size() + 1);
                network.capabilities = "[WPA2-PSK-CCMP]";
                network.frequency = 2412;
                network.level = -40 - 10 * networks.size();
                networks.add(network);
            }
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(networks);
        wait = Long.getLong("wait", 6000);
        screens.add(Robolectric.buildActivity(EnterActivity.class, System.getProperty("view") == null
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(System.getProperty("view")).getAbsoluteFile()))).setup());
        follow(wait);
        for (String step : System.getProperty("taps", "").split(",")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + step.trim());
            if (!run(step.trim())) {
                System.out.println("  can't do \"" + step.trim() + "\" on this screen; stopped");
                break;
            }
            follow(wait);
        }
        StringBuilder types = new StringBuilder("== frames the device got:");
        for (ControllerDevice.Frame frame : device.frames()) {
            types.append(String.format(" %04X", frame.type));
        }
        System.out.println(types);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        for (WifiConfiguration network : wifi.getConfiguredNetworks()) {
            System.out.println("== Wi-Fi network saved: " + network.SSID
                    + (shadowOf(wifi).isNetworkEnabled(network.networkId) ? ", joined" : ""));
        }
    }

    /**
     * Lets the app run for wait ms, printing each toast when it shows, and each screen when the
     * app leaves it or the time is up; a screen that the app opens gets the whole wait again.
     */
    private void follow(long wait) throws Exception {
        for (long t = 0; t < wait; t += 100) {
            device.runFor(100);
            List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
            for (; toasts < shown.size(); toasts++) {
                System.out.println("   [toast] " + ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text"));
            }
            if (step()) {
                t = 0;
            }
        }
        print();
    }

    /**
     * Starts the services that the app started; opens the screen that the app started, or closes
     * those it finished, handing the result to the screen that asked for it: true if either.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private boolean step() throws Exception {
        // Robolectric records a bound service as started too: BleService is only bound, to the
        // instance that ControllerDevice installs.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service != null && !service.getComponent().getClassName().equals(BleService.class.getName())) {
            ServiceController<? extends Service> started = services.get(service.getComponent().getClassName());
            if (started == null) {
                started = Robolectric.buildService((Class) Class.forName(service.getComponent().getClassName()), service).create();
                services.put(service.getComponent().getClassName(), started);
                System.out.println("   [service started] " + service.getComponent().getClassName());
            }
            started.startCommand(0, ++starts);
        }
        // Robolectric keeps one list of the activities started, whoever started them, and one of
        // them with their request codes.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<? extends Activity> top = screens.get(screens.size() - 1);
        IntentForResult forResult = next == null ? null : shadowOf(top.get()).getNextStartedActivityForResult();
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
            if (Intent.ACTION_GET_CONTENT.equals(next.getAction())) {
                pick = next;
                picker = top.get();
            }
            return false;
        } else if (next != null) {
            if (printed != top.get()) {
                print();
            }
            // As Android orders it: the screen below pauses, the new one starts, then the one
            // below stops (the app counts the started screens to see if it is in the foreground).
            top.pause();
            screens.add(Robolectric.buildActivity((Class) Class.forName(next.getComponent().getClassName()), next).setup());
            requestCodes.put(top(), forResult == null ? -1 : forResult.requestCode);
            surfaces(true);
            top.stop();
        } else if (top.get().isFinishing() && screens.size() > 1) {
            surfaces(false);
            screens.remove(top);
            top.pause();
            ActivityController<? extends Activity> below = screens.get(screens.size() - 1).restart();
            Integer requestCode = requestCodes.remove(top.get());
            if (requestCode != null && requestCode >= 0) {
                shadowOf(below.get()).receiveResult(top.get().getIntent(),
                        shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
            }
            below.resume();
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

    /** Does one step of -Dtaps (see the class comment): false if it can't be done here. */
    private boolean run(String step) throws Exception {
        ActivityController<? extends Activity> shown = screens.get(screens.size() - 1);
        if (step.equals("back")) {
            List<Dialog> open = dialogs();
            if (open.isEmpty()) {
                top().onBackPressed();
            } else {
                open.get(open.size() - 1).onBackPressed();
                if (open.get(open.size() - 1).isShowing()) {
                    System.out.println("   the dialog can't be cancelled: it stays");
                }
            }
        } else if (step.equals("home")) {
            shown.pause().stop();
            background = true;
        } else if (step.equals("front")) {
            shown.restart().resume();
            background = false;
        } else if (step.startsWith("qr:")) {
            Camera camera = top() instanceof QRCodeActivity ? ReflectionHelpers.getField(top(), "camera") : null;
            if (camera == null) {
                return false;
            }
            Camera.Size size = camera.getParameters().getPreviewSize();
            shadowOf(camera).invokePreviewCallback(qrFrame(step.substring(3), size.width, size.height));
        } else if (step.startsWith("file:")) {
            if (pick == null || picker != top()) {
                return false;
            }
            shown.pause();
            shadowOf(picker).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(new File(step.substring(5)).getAbsoluteFile())));
            shown.resume();
            pick = null;
        } else if (step.startsWith("hold:")) {
            return hold(step.substring(5));
        } else if (step.startsWith("choose:")) {
            // As a pick from the drop-down does: the spinner selects the row, then tells the app.
            String item = step.substring(7);
            for (boolean exact : new boolean[]{true, false}) {
                AbsSpinner spinner = (AbsSpinner) find(v -> v instanceof AbsSpinner && position((AbsSpinner) v, item, exact) >= 0);
                if (spinner != null) {
                    spinner.setSelection(position(spinner, item, exact));
                    return true;
                }
            }
            return false;
        } else if (step.equals("pull")) {
            // As a swipe down does: the list shows that it refreshes, then its listener runs.
            SwipeRefreshLayout layout = (SwipeRefreshLayout) find(v -> v instanceof SwipeRefreshLayout);
            if (layout == null) {
                return false;
            }
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
        } else if (step.contains("=")) {
            String field = step.substring(0, step.indexOf('=')).trim();
            View view = find(v -> v instanceof EditText && ((EditText) v).getHint() != null
                    && field.equalsIgnoreCase(((EditText) v).getHint().toString()));
            if (view == null) {
                view = find(v -> v instanceof EditText && field.equals(idName(v)));
            }
            if (view == null) {
                return false;
            }
            view.requestFocus();
            ((EditText) view).setText(step.substring(step.indexOf('=') + 1));
        } else {
            return tap(step);
        }
        return true;
    }

    /**
     * Presses the view showing text (the same, else containing it), or the nearest view around it
     * that takes the touch, for the wait; then releases it.
     */
    private boolean hold(String text) throws Exception {
        View view = null;
        for (boolean exact : new boolean[]{true, false}) {
            if (view == null) {
                view = find(showing(text, exact));
            }
        }
        long downTime = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 0, 0, 0);
        for (; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            down.setLocation(view.getWidth() / 2f, view.getHeight() / 2f);
            if (view.dispatchTouchEvent(down)) {
                break;
            }
        }
        if (view == null) {
            return false;
        }
        follow(wait);
        System.out.println("> release \"" + text + "\"");
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                view.getWidth() / 2f, view.getHeight() / 2f, 0));
        return true;
    }

    /** The row of spinner's drop-down that shows item (the same, else containing it), or -1. */
    private static int position(AbsSpinner spinner, String item, boolean exact) {
        SpinnerAdapter adapter = spinner.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (find(adapter.getDropDownView(i, null, spinner), showing(item, exact)) != null) {
                return i;
            }
        }
        return -1;
    }

    /** A camera preview frame (NV21, white) with a QR code of text in its middle. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        int side = Math.min(300, Math.min(width, height));
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    frame[((height - side) / 2 + y) * width + (width - side) / 2 + x] = 0;
                }
            }
        }
        return frame;
    }

    /** As Android does when a screen shows or closes: its surface views' surfaces are made or go. */
    private void surfaces(boolean created) {
        SurfaceView view = (SurfaceView) find(top().getWindow().getDecorView(), v -> v instanceof SurfaceView);
        if (view != null) {
            for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                if (created) {
                    callback.surfaceCreated(view.getHolder());
                } else {
                    callback.surfaceDestroyed(view.getHolder());
                }
            }
        }
    }

    /** The first visible view that passes test: in the dialogs showing, the latest first, then the screen. */
    private View find(Predicate<View> test) {
        List<Dialog> open = dialogs();
        for (int i = open.size() - 1; i >= 0; i--) {
            View view = find(open.get(i).getWindow().getDecorView(), test);
            if (view != null) {
                return view;
            }
        }
        return find(top().getWindow().getDecorView(), test);
    }

    private static View find(View view, Predicate<View> test) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String idName(View view) {
        return view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
    }

    /** The screen shown: its class, its visible texts and the texts of its dialogs showing. */
    private void print() {
        printed = top();
        System.out.println("== " + (background ? "(in the background) " : "") + top().getClass().getName());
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
        } else if (view instanceof EditText) {
            // A field, by the name that FIELD=TEXT takes (its hint, else its id name), and its text.
            CharSequence hint = ((EditText) view).getHint();
            out.add(("[field " + (hint != null ? hint : idName(view)) + "] " + ((EditText) view).getText()).trim());
        } else if (view instanceof ImageView && view.hasOnClickListeners() && view.getId() != View.NO_ID) {
            // An icon that takes taps, by the name that a tap takes (its id name), and its image.
            Drawable image = ((ImageView) view).getDrawable();
            int res = image == null ? 0 : shadowOf(image).getCreatedFromResId();
            out.add("[icon " + idName(view) + "]" + (res == 0 ? "" : " " + view.getResources().getResourceEntryName(res)));
        } else if (view instanceof CompoundButton) {
            // A check box or a radio button, ticked [x] or not [ ].
            out.add(((((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + ((CompoundButton) view).getText()).trim());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            if (view instanceof SwipeRefreshLayout && ((SwipeRefreshLayout) view).isRefreshing()) {
                // The circle that a pulled list shows while it refreshes.
                out.add("[refreshing]");
            }
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** A text view showing text (the same, or containing it): what it shows, not the print's marks. */
    private static Predicate<View> showing(String text, boolean exact) {
        return v -> v instanceof TextView && matches(((TextView) v).getText().toString(), text, exact);
    }

    /**
     * Clicks the view that shows text (the same, else containing it), else the view whose id name
     * is text (NAME@ROW: in the list row showing ROW), or the nearest view around it that takes the
     * click: dialogs first, then the screen.
     */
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
        String[] name = text.split("@", 2);
        for (boolean exact : new boolean[]{true, false}) {
            for (View root : roots) {
                if (clickId(root, name[0], name.length > 1 ? name[1] : null, exact)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clicks the view whose id name is name: in a list, in the first row, or in the row showing row
     * (the same, else containing it).
     */
    private static boolean clickId(View view, String name, String row, boolean exact) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof AbsListView) {
            Adapter adapter = ((AbsListView) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View rowView = adapter.getView(i, null, (ViewGroup) view);
                if ((row == null || find(rowView, showing(row, exact)) != null)
                        && clickId(rowView, name, null, exact)) {
                    return true;
                }
            }
            return false;
        }
        if (row == null && name.equals(idName(view))) {
            return press(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickId(((ViewGroup) view).getChildAt(i), name, row, exact)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clicks view, or the nearest view around it that takes the click: one that listens to clicks,
     * or toggles itself (a check box). A label that nothing around takes (a title) is passed over,
     * as a person would.
     */
    private static boolean press(View view) {
        View target = view;
        while (!target.hasOnClickListeners() && !target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        if (!target.hasOnClickListeners() && !target.isClickable()) {
            return false;
        }
        // performClick is false when no listener took the click, though a check box toggled.
        target.performClick();
        return true;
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
                if (find(row, showing(text, exact)) != null) {
                    return list.performItemClick(row, i, adapter.getItemId(i));
                }
            }
            return false;
        }
        if (view instanceof TextView && matches(((TextView) view).getText().toString(), text, exact)) {
            return press(view);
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
