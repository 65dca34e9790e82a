/*
 * Drives the function screen end to end under Robolectric: each test saves a device address and
 * login to preferences, lets WaySelectActivity log in to the ControllerDevice, and then works the
 * FunctionActivity it starts. Time moves only through device.runFor, so each wait is a loop of
 * small runFor steps until a condition holds. The device records every frame the app sends, and
 * the tests check those frames and the screen's views. Screens are built in Android's order (old
 * one paused, new one set up, old one stopped) and listed in `opened` so tearDown can close them.
 */
package com.lorritor.develop.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.arch.lifecycle.Lifecycle;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritor.develop.R;
import com.lorritor.develop.model.IssueModel;
import com.lorritor.develop.model.ShowItemModel;
import com.lorritor.develop.model.db.DBBLEModel;
import com.lorritor.develop.stubs.ControllerDevice;
import com.lorritor.develop.ui.DeviceApplication;
import com.lorritor.develop.ui.activity.AboutActivity;
import com.lorritor.develop.ui.activity.BatteryParamSettingActivity;
import com.lorritor.develop.ui.activity.FileChooseWebActivity;
import com.lorritor.develop.ui.activity.FunctionActivity;
import com.lorritor.develop.ui.activity.UpdatePwdActivity;
import com.lorritor.develop.ui.activity.WaySelectActivity;
import com.lorritor.develop.util.LeProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The function screen's jobs, run from FunctionActivity as the app reaches it: the saved
 * device is connected and logged in by WaySelectActivity, against the controller stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FunctionScreenJobsTest {
    /**
     * Saved as the preferred device in setUp, passed to the burn screen, and checked against
     * LeProxy's connection state after disconnecting.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * Hex body of the first poll query after login; counting it shows whether the home page is
     * still polling.
     */
    private static final String POWER_QUERY = "FFFF01030107";
    /**
     * Hex body of the last query in a polling round, so waiting for it (or for its second copy)
     * means a whole round of replies has reached the screen.
     */
    private static final String LAST_QUERY_OF_ROUND = "000C010A011F";

    /**
     * The Robolectric application, used for preferences, strings and the started-activity queue.
     */
    private Application app;
    /**
     * Installed into the application in setUp; its registers and state decide what the app reads
     * back, and its frames() log is what the tests check.
     */
    private ControllerDevice device;
    /**
     * Set by open(); restarted by closeEditor once the battery editor returns.
     */
    private ActivityController<FunctionActivity> controller;
    private FunctionActivity screen;
    /**
     * Set by openEditor together with editorIntent, and used by closeEditor to pause the editor
     * and return its result.
     */
    private ActivityController<BatteryParamSettingActivity> editor;
    private Intent editorIntent;
    /**
     * Every controller built by a helper, in build order, so tearDown can close them from last to
     * first.
     */
    private final List<ActivityController<? extends FragmentActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        // The ControllerDevice credentials and the saved userName and userPwd match, so the login
        // that WaySelectActivity runs from preferences succeeds.
        app = RuntimeEnvironment.getApplication();
        device = new ControllerDevice("LT-0001", ADDRESS).install(app);
        device.setUser("tom", "secret");
        save("bluetoothAddress", ADDRESS);
        save("bluetoothName", "LT-0001");
        save("userName", "tom");
        save("userPwd", "secret");
    }

    /** Closes the screens a test opened, so that their timers and receivers stop with it. */
    @After
    public void tearDown() {
        // Goes in reverse so the newest screen closes before the one under it.
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<? extends FragmentActivity> screen = opened.get(i);
            // The state is read once, before any call, so a resumed screen gets pause, stop and
            // destroy in that order, a started one only stop and destroy, and a destroyed one
            // (such as an editor that closeEditor already ended) gets nothing.
            Lifecycle.State state = screen.get().getLifecycle().getCurrentState();
            if (state.isAtLeast(Lifecycle.State.RESUMED)) {
                screen.pause();
            }
            if (state.isAtLeast(Lifecycle.State.STARTED)) {
                screen.stop();
            }
            if (state.isAtLeast(Lifecycle.State.CREATED)) {
                screen.destroy();
            }
        }
    }

    /**
     * Sets power, temperature, charge, battery voltage and capacity registers, waits for one full
     * polling round, then checks the query order and the dashboard text, colour and battery image.
     */
    @Test
    public void dashboardPollsInTurnAndShowsTheReplies() {
        device.setRegister(0xFFFF, 0x0103, 1250);
        device.setRegister(0xFFFF, 0x0104, (byte) 0xFF, (byte) 0xFF, (byte) 0xFE, (byte) 0xA2); // -350
        device.setRegister(0xFFFF, 0x0105, new byte[]{76});
        device.setRegister(0xFFFF, 0x0106, 125);
        device.setRegister(0xFFFF, 0x0107, 1310);
        device.setRegister(0xFFFF, 0x0004, 200);
        open();
        runUntil(() -> queries().contains(LAST_QUERY_OF_ROUND), 5000);

        // Power, temperatures, tanks, grey water, capacity, solar, slide-out state, then the page
        // shown; the blank and short bodies are the code's own (the device refuses them).
        assertEquals(Arrays.asList(POWER_QUERY, "", "01000102", "01210121", "FFFF00040004", "00051069", "",
                "FFFF0107010B", "000D50DF5105", LAST_QUERY_OF_ROUND), queries().subList(0, 10));
        // The single byte 76 set for register 0x0105 shows as "76%".
        assertEquals("76%", text(R.id.tv_function_home_SOC));
        assertEquals("Discharging power", text(R.id.tv_function_home_powertype));
        assertEquals(Color.RED,
                ((TextView) screen.findViewById(R.id.tv_function_home_electric_value)).getCurrentTextColor());
        assertEquals("Time to empty", text(R.id.tv_function_home_rest_time));
        assertEquals("2:5", text(R.id.tv_function_home_rest_time_value));
        assertEquals("200", text(R.id.tv_function_home_batterycapacity));
        assertEquals(R.mipmap.battery_5, shadowOf(screen.findViewById(R.id.iv_function_home_battery_server)
                .getBackground()).getCreatedFromResId());
    }

    /**
     * Checks that tapping an output sends a control frame for the opposite state, that the icon
     * follows the device's reply, and that tapping is refused without main power or before the
     * state is known.
     */
    @Test
    public void outputTogglesOnTheDevicesWordAndRefusesUnknownOrUnpowered() {
        device.setRegister(0xFFFF, 0x0108, 0);      // main power off
        device.setRegister(0x000C, 0x010A, 1);      // cabin light on
        device.setRegister(0x000C, 0x010C, 0);      // tail light off
        open();
        runUntil(() -> image(R.id.iv_homebutton1_inside_light) == R.mipmap.car_inside_light_open, 5000);

        // A known state sends the other one; the button changes when the device confirms.
        screen.findViewById(R.id.ll_homebutton1_inside_light).performClick();
        runUntil(() -> image(R.id.iv_homebutton1_inside_light) == R.mipmap.car_inside_light_close, 3000);
        List<ControllerDevice.Frame> controls = frames(0x0040);
        // The last control frame of type 0x0040 carries the new value, and the device's register
        // now reads back as two zero bytes.
        assertEquals("0040 05 00 0c 00 01 0a 02 00 00", controls.get(controls.size() - 1).toString());
        assertArrayEquals(new byte[]{0, 0}, device.register(0x000C, 0x010A));

        // Turning on waits for the main power; an unknown state asks to wait for the reading.
        screen.findViewById(R.id.ll_homebutton1_car_light).performClick();
        device.runFor(300);
        assertEquals("Please turn on the main power first", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.ll_homebutton2_summer).performClick();
        device.runFor(300);
        assertEquals("Reading the device state, please wait", dialogMessage());
        // Neither refused tap added a control frame, so the list is the same as before them.
        assertEquals(controls, frames(0x0040));
    }

    /**
     * The pager starts with three pages and a hidden fourth dot; isShowLastButtonFragment(true)
     * adds the fourth page and shows the dot.
     */
    @Test
    public void manualModeAddsTheFourthPageAndTheDotsMarkThePageShown() {
        open();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.vp_function_home);
        ViewGroup dots = (ViewGroup) screen.findViewById(R.id.ll_function_home_dots);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.iv_dot_last).getVisibility());

        // What FunctionHomeButton7Fragment calls when the device reports manual mode (3).
        screen.isShowLastButtonFragment(true);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_dot_last).getVisibility());
        assertEquals(Arrays.asList(true, false, false, false), marked(dots));

        // Tapping the fourth dot turns the pager to page index 3, and the marking moves from the
        // first dot to the last.
        dots.getChildAt(3).performClick();
        device.runFor(100);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(Arrays.asList(false, false, false, true), marked(dots));
    }

    @Test
    public void slideOutOpensBelow13_4VoltsAndSendsPressWhileHeldThenRelease() {
        // 1340 stands for 13.40 V, per the comment beside it, and the panel stays closed at that
        // value.
        device.setRegister(0xFFFF, 0x0107, 1340);   // start battery 13.40 V
        open();
        // The first page's button and the home page's panel share the id ll_homebutton1_expand.
        View slideOut = screen.findViewById(R.id.vp_function_home).findViewById(R.id.ll_homebutton1_expand);
        // Waits for a full round first so the screen has the 13.40 V reading before the tap.
        runUntil(() -> queries().contains(LAST_QUERY_OF_ROUND), 5000);
        slideOut.performClick();
        assertFalse(home().isExpandFragmentShowing());

        device.setRegister(0xFFFF, 0x0107, 1339);
        // Waits for the second round's end so the new 1339 reading has been read before tapping
        // again.
        runUntil(() -> Collections.frequency(queries(), LAST_QUERY_OF_ROUND) == 2, 6000);
        slideOut.performClick();
        assertTrue(home().isExpandFragmentShowing());
        assertEquals(View.GONE, screen.findViewById(R.id.vp_function_home).getVisibility());

        // Held for a second: the press goes every 200 ms; letting go sends the release.
        View backOut = screen.findViewById(R.id.ll_homebutton1_expand_back_plus);
        // Frames counted before the touch, so only the frames sent by this press and release are
        // kept below.
        int before = frames(0x0040).size();
        long start = System.nanoTime();
        backOut.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        device.runFor(1000);
        backOut.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Hold time is taken in wall-clock milliseconds, and the press count is checked against it
        // with a tolerance of one; for example, 1000 ms expects 1000 / 200 + 1 = 6 presses, and 5
        // to 7 pass.
        long held = (System.nanoTime() - start) / 1_000_000;
        device.runFor(500);
        List<String> sent = new ArrayList<>();
        for (ControllerDevice.Frame frame : frames(0x0040).subList(before, frames(0x0040).size())) {
            sent.add(frame.toString());
        }
        // The release is the last frame sent and is taken off the list, so only repeated presses
        // remain to count.
        assertEquals("0040 01 00 01 00", sent.remove(sent.size() - 1));
        assertEquals(held / 200 + 1, sent.size(), 1);
        assertEquals(Collections.nCopies(sent.size(), "0040 01 00 01 01"), sent);

        // Back closes the slide-out panel first, and the activity stays open.
        screen.onBackPressed();
        assertFalse(home().isExpandFragmentShowing());
        assertFalse(screen.isFinishing());
    }

    /**
     * Sets three diagnostic registers, opens the issue tab, and checks the 18 diagnostic rows, the
     * catalogue list against DeviceApplication's issue list, and that polling stops.
     */
    @Test
    public void issuesListTheCatalogueAndFillTheDiagnosticRowsFromTheDevice() {
        device.setRegister(0x000C, 0x0122, 1234);
        device.setRegister(0x000D, 0x50C8, new byte[]{25});
        device.setRegister(0x000D, 0x50F8, new byte[]{3});
        open();
        runUntil(() -> queries().contains(LAST_QUERY_OF_ROUND), 5000);
        screen.findViewById(R.id.tv_function_tab_issue).performClick();
        ListView rows = (ListView) screen.findViewById(R.id.lv_issue_test);
        runUntil(() -> rows.getAdapter() != null, 3000);

        // The three register values set above show up in rows 0, 4 and 17, with 25 shown as "25℃".
        assertEquals(18, rows.getAdapter().getCount());
        assertEquals("LCM15 voltage:  1234", rows.getAdapter().getItem(0));
        assertEquals("AD01 temperature:  25℃", rows.getAdapter().getItem(4));
        assertEquals("ST16 state:  3", rows.getAdapter().getItem(17));
        List<IssueModel> catalogue = DeviceApplication.getInstantce().getIssueModelList();
        ListView issues = (ListView) screen.findViewById(R.id.lv_fragment_issue);
        assertEquals(catalogue.size(), issues.getAdapter().getCount());
        View row = issues.getAdapter().getView(1, null, issues);
        assertEquals(String.valueOf(catalogue.get(1).getCode()), text(row, R.id.tv_issue_code));
        assertEquals(app.getString(catalogue.get(1).getTextId()), text(row, R.id.tv_issue_text));

        // The home page no longer polls once its tab is hidden.
        int polls = Collections.frequency(queries(), POWER_QUERY);
        device.runFor(2500);
        assertEquals(polls, Collections.frequency(queries(), POWER_QUERY));
    }

    /**
     * The settings rows first show LFP, 100AH and 21.5V; saving 150 in the editor writes it to the
     * device and, once the result is handed back, the row shows 150AH.
     */
    @Test
    public void batterySettingsReadFromTheDeviceAndANewCapacityComesBackToTheTab() {
        ListView battery = openSettings();
        assertEquals(Arrays.asList("LFP", "100AH", "21.5V"), values(battery));

        BatteryParamSettingActivity editor = openEditor(battery, 1);
        assertEquals("100", ((EditText) editor.findViewById(R.id.et_battery_ah)).getText().toString());
        ((EditText) editor.findViewById(R.id.et_battery_ah)).setText("150");
        editor.findViewById(R.id.bt_battery_param_capacity_save).performClick();
        runUntil(editor::isFinishing, 3000);
        assertEquals("Changed successfully", ShadowToast.getTextOfLatestToast());
        // 150 is stored as two big-endian bytes, 0x00 and 0x96, which is {0, (byte) 150}.
        assertArrayEquals(new byte[]{0, (byte) 150}, device.register(0xFFFF, 0x0004));

        closeEditor(editor);
        assertEquals(Arrays.asList("LFP", "150AH", "21.5V"), values(battery));
    }

    /**
     * Out-of-range capacity and voltage are refused locally without sending a config frame; a
     * value in range is sent, and the device's error is shown while the editor stays open.
     */
    @Test
    public void batteryEditorRefusesOutOfRangeValuesAndShowsTheDevicesError() {
        ListView battery = openSettings();
        BatteryParamSettingActivity editor = openEditor(battery, 1);
        ((EditText) editor.findViewById(R.id.et_battery_ah)).setText("1000");
        editor.findViewById(R.id.bt_battery_param_capacity_save).performClick();
        assertEquals("The capacity must be from 1 to 999 Ah", ShadowToast.getTextOfLatestToast());
        closeEditor(editor);

        // The device's range 1 (24 V) allows 21.0 V to 22.8 V.
        editor = openEditor(battery, 2);
        // Config frames of type 0x0030 counted before the refused attempts, so a later equal count
        // proves none were sent.
        int configs = frames(0x0030).size();
        ((EditText) editor.findViewById(R.id.et_battery_low_voltage)).setText("20.9");
        editor.findViewById(R.id.bt_battery_param_low_voltage_save).performClick();
        assertEquals("The voltage must be from 21.0 V to 22.8 V", ShadowToast.getTextOfLatestToast());
        device.runFor(20);
        ((EditText) editor.findViewById(R.id.et_battery_low_voltage)).setText(".");
        editor.findViewById(R.id.bt_battery_param_low_voltage_save).performClick();
        assertEquals("The voltage must be from 21.0 V to 22.8 V", ShadowToast.getTextOfLatestToast());
        device.runFor(300);
        assertEquals(configs, frames(0x0030).size());

        // With the device set to state 6, the next write is answered with the error that the toast
        // below shows as "Error 0006".
        device.setState(6);
        ((EditText) editor.findViewById(R.id.et_battery_low_voltage)).setText("22.8");
        editor.findViewById(R.id.bt_battery_param_low_voltage_save).performClick();
        runUntil(() -> "Error 0006: the device rejected the setting".equals(ShadowToast.getTextOfLatestToast()),
                3000);
        assertEquals(configs + 1, frames(0x0030).size());
        assertFalse(editor.isFinishing());
    }

    /**
     * Row 0 starts the burn screen with the device address, row 1 starts the password screen, and
     * row 3, once confirmed and granted permissions, starts WaySelectActivity to connect another
     * device, finishes this screen and drops the link.
     */
    @Test
    public void systemRowsOpenBurnAndPasswordScreensAndConnectAnotherDisconnects() {
        ListView system = openSystem();
        assertEquals("Change password", name(system, 1));
        assertEquals("V1.0", ((ShowItemModel) system.getAdapter().getItem(4)).getItemValue());

        tap(system, 0);
        assertEquals(ADDRESS, started(FileChooseWebActivity.class).getStringExtra("address"));
        tap(system, 1);
        started(UpdatePwdActivity.class);

        // Connect another device: confirm, grant the permissions asked for, then disconnect.
        tap(system, 3);
        assertEquals("Disconnect from this device and connect another one?", dialogMessage());
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.runFor(100);
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // The screen asks with request code 101, and every requested permission is answered as
        // granted so the flow can continue.
        assertEquals(101, request.requestCode);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        Intent way = started(WaySelectActivity.class);
        assertTrue(way.getBooleanExtra("connectOther", false));
        assertEquals(0, way.getIntExtra("type", -1));
        assertTrue(screen.isFinishing());
        // The link to ADDRESS has to drop within the wait, not only the screens change.
        runUntil(() -> !LeProxy.getInstance().isConnected(ADDRESS), 3000);
    }

    /**
     * The alias entered in row 2's dialog is saved to DBBLEModel for ADDRESS and filled in again
     * on reopening; row 4 opens AboutActivity, which lists each unit from the equipment records
     * set here and then the app.
     */
    @Test
    public void aliasIsStoredAndShownAgainAndAboutListsEachUnitsVersion() {
        device.setEquipment(ControllerDevice.record("SN-1", 0xFFFF00, "1.2.0", 1),
                ControllerDevice.record("SN-2", 0x000C01, "2.0.1", 0));
        ListView system = openSystem();

        tap(system, 2);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_content)).setText("Van");
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_et_ok).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Van", DBBLEModel.find(DBBLEModel.class, "address = ?", ADDRESS).get(0).getAlias());
        tap(system, 2);
        assertEquals("Van", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.et_content));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_et_cancel).performClick();

        tap(system, 4);
        Intent intent = started(AboutActivity.class);
        // The function screen is paused before AboutActivity is set up, as Android would do.
        controller.pause();
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class, intent).setup();
        opened.add(about);
        ListView units = (ListView) about.get().findViewById(R.id.lv_about);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < units.getAdapter().getCount(); i++) {
            View row = units.getAdapter().getView(i, null, units);
            rows.add(text(row, R.id.tv_about_name) + " " + text(row, R.id.tv_about_version).trim());
        }
        // One row per equipment record with its version, then the app's own row.
        assertEquals(Arrays.asList("Operating system 1.2.0", "LCM15 2.0.1", "App 1.0"), rows);

        // A refused query is asked again 1.6 s later, but not once the screen is gone.
        device.setState(0x0050, 6);
        // Not added to `opened`, because it is destroyed here and tearDown must not close it
        // again.
        ActivityController<AboutActivity> again = Robolectric.buildActivity(AboutActivity.class, intent).setup();
        // Waits until the screen's mHandler has a pending message with what 2, and only then
        // counts queries and destroys the screen.
        runUntil(() -> ReflectionHelpers.<Handler>getField(again.get(), "mHandler").hasMessages(2), 3000);
        int queries = frames(0x0050).size();
        again.pause().stop().destroy();
        device.runFor(3000);
        assertEquals(queries, frames(0x0050).size());
    }

    /** Logs in to the saved device as WaySelectActivity does, and opens the screen it starts. */
    private void open() {
        // type 0 is the extra this screen is started with for a login to the saved device; the
        // connectOther test expects the same value back.
        ActivityController<WaySelectActivity> way = Robolectric.buildActivity(WaySelectActivity.class,
                new Intent(app, WaySelectActivity.class).putExtra("type", 0)).setup();
        opened.add(way);
        // Blocks until the login has run and FunctionActivity was started, and fails if another
        // activity comes first.
        Intent next = started(FunctionActivity.class);
        // Pausing the old screen, setting up the new one and only then stopping the old one
        // follows Android's order for a forward move.
        way.pause();
        controller = Robolectric.buildActivity(FunctionActivity.class, next).setup();
        opened.add(controller);
        screen = controller.get();
        way.stop();
    }

    /** The next screen the app starts, which must be of the given class. */
    private Intent started(Class<?> type) {
        // A one-element array lets the lambda pass the found intent out; getNextStartedActivity
        // takes each intent off the queue, so successive calls see successive starts.
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 5000);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private void runUntil(BooleanSupplier done, long maxMs) {
        // The condition is checked before each step, so one that already holds costs no device
        // time; with maxMs 5000 it fails only after 101 steps of 50, at t = 5050.
        for (long t = 0; !done.getAsBoolean(); t += 50) {
            if (t > maxMs) {
                fail("not within " + maxMs + " ms");
            }
            device.runFor(50);
        }
    }

    /**
     * Keeps the device's frames of one type in the order they were sent.
     */
    private List<ControllerDevice.Frame> frames(int type) {
        List<ControllerDevice.Frame> frames = new ArrayList<>();
        for (ControllerDevice.Frame frame : device.frames()) {
            if (frame.type == type) {
                frames.add(frame);
            }
        }
        return frames;
    }

    /** The bodies of the queries after the login's equipment tree query, in hex. */
    private List<String> queries() {
        // Each body byte becomes two upper-case hex digits, so a negative byte such as -1 shows as
        // "FF".
        List<String> bodies = new ArrayList<>();
        for (ControllerDevice.Frame frame : frames(0x0050)) {
            StringBuilder hex = new StringBuilder();
            for (byte b : frame.body) {
                hex.append(String.format("%02X", b));
            }
            bodies.add(hex.toString());
        }
        // Drops the first 0x0050 body; at least one such frame must exist, or subList(1, 0)
        // throws.
        return bodies.subList(1, bodies.size());
    }

    private int image(int id) {
        Drawable drawable = ((ImageView) screen.findViewById(id)).getDrawable();
        // 0 when no drawable is set, so a wait that compares with a mipmap id keeps waiting and
        // does not fail with a null pointer.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is still on screen, so a dialog that was already closed
        // cannot pass.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Which page dots show the current page's colour. */
    private List<Boolean> marked(ViewGroup dots) {
        int current = ContextCompat.getColor(app, R.color.color_positive);
        List<Boolean> marked = new ArrayList<>();
        for (int i = 0; i < dots.getChildCount(); i++) {
            // getCurrent picks the drawable for the dot's present state, and its colour is
            // compared with color_positive, the colour of the page shown.
            Drawable shown = ((ImageView) dots.getChildAt(i)).getDrawable().getCurrent();
            GradientDrawable dot = (GradientDrawable) shown;
            marked.add(dot.getColor().getDefaultColor() == current);
        }
        return marked;
    }

    private FunctionHome2Fragment home() {
        // Assumes the first fragment in the manager is the home page.
        return (FunctionHome2Fragment) screen.getSupportFragmentManager().getFragments().get(0);
    }

    /** The settings tab once it shows the device's battery type, capacity and low-voltage cut-off. */
    private ListView openSettings() {
        // Capacity 100 and cut-off 215 show as "100AH" and "21.5V"; register 0x0009 set to 1 is
        // the range 1 that the editor test relies on.
        device.setRegister(0xFFFF, 0x0003, new byte[]{6});
        device.setRegister(0xFFFF, 0x0004, 100);
        device.setRegister(0xFFFF, 0x0006, 215);
        device.setRegister(0xFFFF, 0x0009, 1);
        open();
        screen.findViewById(R.id.tv_function_tab_setting).performClick();
        ListView battery = (ListView) screen.findViewById(R.id.lv_setting_battery);
        // Waits until the first row has a value, which means the battery values were read.
        runUntil(() -> !values(battery).get(0).isEmpty(), 3000);
        return battery;
    }

    private static List<String> values(ListView list) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            values.add(((ShowItemModel) list.getAdapter().getItem(i)).getItemValue());
        }
        return values;
    }

    /** Taps the battery row and opens the screen it starts for its result, as Android does. */
    private BatteryParamSettingActivity openEditor(ListView battery, int row) {
        // Passes the row's own view and its row number as both position and id, as a tap would.
        battery.performItemClick(battery.getAdapter().getView(row, null, battery), row, row);
        Intent intent = started(BatteryParamSettingActivity.class);
        controller.pause();
        editor = Robolectric.buildActivity(BatteryParamSettingActivity.class, intent).setup();
        opened.add(editor);
        controller.stop();
        // Kept so closeEditor can hand the result back against the same intent the function screen
        // started.
        editorIntent = intent;
        return editor.get();
    }

    /** Closes the editor and hands its result back to the function screen, as Android does. */
    private void closeEditor(BatteryParamSettingActivity activity) {
        // A successful save has already finished the editor, so back is pressed only when it is
        // still open.
        if (!activity.isFinishing()) {
            activity.onBackPressed();
        }
        editor.pause();
        // The editor's result code and data are delivered to the function screen, which then
        // restarts and resumes before the editor is stopped and destroyed.
        shadowOf(screen).receiveResult(editorIntent, shadowOf(activity).getResultCode(),
                shadowOf(activity).getResultIntent());
        controller.restart().resume();
        editor.stop().destroy();
    }

    private ListView openSystem() {
        open();
        screen.findViewById(R.id.tv_function_tab_setting).performClick();
        // Gives the settings tab time to fill its system list before it is returned.
        device.runFor(100);
        return (ListView) screen.findViewById(R.id.lv_setting_system);
    }

    private static void tap(ListView list, int row) {
        // The same kind of tap as openEditor, using a fresh row view for each call.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private static String name(ListView list, int row) {
        return ((ShowItemModel) list.getAdapter().getItem(row)).getItemName();
    }

    private String text(int id) {
        // Searches the whole window, so views inside fragments and pager pages are found too.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void save(String key, String value) {
        // Writes to the same preferences file the app reads the saved device and login from.
        DeviceApplication.getInstantce().getSpUtil().putString(app, "preferences_okntc", key, value);
    }
}
