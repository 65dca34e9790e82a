/*
 * End-to-end Robolectric tests of the Bluetooth flows: scanning, connecting, handshake, login,
 * registering, changing the password, reconnecting a saved device, finding a device by QR code,
 * foreground and background handling, and the heartbeat. A simulated ControllerDevice answers the
 * app and records each frame it is sent. Screens are opened through open, which copies Android's
 * pause, start and stop order, and time moves only through device.runFor or runUntil. setUp clears
 * the process-wide statics so each test starts a fresh app, and the saved state is read straight
 * from the preferences_okntc file.
 */
package com.lorritor.develop.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorritor.develop.R;
import com.lorritor.develop.stubs.ControllerDevice;
import com.lorritor.develop.service.HeartbeatService;
import com.lorritor.develop.ui.DeviceApplication;
import com.lorritor.develop.util.ActivityUtil;
import com.lorritor.develop.util.LeProxy;
import com.lorritor.develop.util.PreferencesUtil;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Connect to the controller over Bluetooth, log in, register and keep the link. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionJobsTest {

    /**
     * What the simulated device advertises; the tests compare saved preferences and extras against
     * these.
     */
    private static final String NAME = "LT-0001", ADDRESS = "00:11:22:33:44:55";
    /** Login (control) and register (config) address the body carries: group FFFF, register. */
    private static final byte[] LOGIN = {(byte) 0xFF, (byte) 0xFF, 0x00, 0x10, 0x00};
    private static final byte[] REGISTER = {(byte) 0xFF, (byte) 0xFF, 0x00, 0x00, 0x01};

    private Application app;
    private ControllerDevice device;
    /**
     * Controllers of the open screens, the top one last; open, back and closeAll keep the list in
     * step with the lifecycle calls.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // What the app keeps per process: each test is a new start of the app.
        PreferencesUtil.sharedPreferences = null;
        PreferencesUtil.editor = null;
        // Clears the ActivityUtil singleton, so its list of open activities holds none from an
        // earlier test.
        ReflectionHelpers.setStaticField(ActivityUtil.class, "instance", null);
        ReflectionHelpers.setStaticField(HeartbeatService.class, "mIntent", null);
        // A tap turns ButterKnife's debounce flag off until a main-loop post turns it on again; a
        // test that ended in between would leave the next test's taps ignored.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // The device is installed before any screen opens, so the first scan can find it.
        device = new ControllerDevice(NAME, ADDRESS).install(app);
    }

    @After
    public void tearDown() {
        // Closes the screens so their services, handlers and scans do not run into the next test.
        closeAll();
    }

    // ---- 1. Scan and list ----

    @Test
    public void scanListsDevicesPullRefreshesAndLongPressShowsTheRecord() {
        BluetoothListActivity list = open(BluetoothListActivity.class, new Intent(app, BluetoothListActivity.class));
        // 100 ms of simulated time is enough for the scan to report the advertising device.
        device.runFor(100);
        ListView rows = list.findViewById(R.id.lv_bts);
        assertEquals(1, rows.getAdapter().getCount());
        // The row shows the name, then the address.
        assertEquals(Arrays.asList(NAME, ADDRESS), texts(rows.getAdapter().getView(0, null, rows)));

        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getAdapter().getView(0, null, rows), 0, 0);
        String record = String.join("\n", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        // The long-press dialog shows the address, a blank line, and the raw advertising data in
        // square brackets.
        assertTrue(record, record.contains(ADDRESS + "\n\n[0201060809" + "4C542D30303031" + "]"));
        assertTrue(record, record.contains(": " + NAME));

        // The scan ends after 5 s; a pull scans again.
        device.runFor(5000);
        SwipeRefreshLayout refresh = list.findViewById(R.id.srl_bts);
        assertFalse(refresh.isRefreshing());
        // No scan callback is left registered, so the 5 s scan really stopped.
        assertTrue(shadowOf(adapter()).getLeScanCallbacks().isEmpty());
        // A pull ends in the layout's listener (its spinner animation runs it; Robolectric draws no frames).
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        device.runFor(100);
        assertFalse(shadowOf(adapter()).getLeScanCallbacks().isEmpty());
        // The second scan still shows one row, so a device that is found again is not listed
        // twice.
        assertEquals(1, rows.getAdapter().getCount());
    }

    // ---- 2. Connect, handshake and log in ----

    @Test
    public void tapConnectsLogsInAndARefusedLoginAsksForTheAccount() {
        byte[] key = {0x21, 0x43, 0x65, 0x07};
        // The device answers the handshake with this key, and the app must keep it in
        // DeviceApplication.key.
        device.setKey(key);
        device.setUser("driver", "pass1");
        device.setEquipment(ControllerDevice.record("SN-0001", 0x000300, "V1.2", 0));
        connectFromList();
        runUntil(5000, () -> shown(R.id.et_login_name) != null);

        List<ControllerDevice.Frame> frames = device.frames();
        assertEquals(0x0010, frames.get(0).type);
        // The handshake, type 0x0010, goes out with a 64-byte zero body.
        assertArrayEquals(new byte[64], frames.get(0).body);
        assertArrayEquals(key, DeviceApplication.getInstantce().key);
        assertEquals(0x0040, frames.get(1).type);
        // plain is the body before encoding; the first login carries an empty name and password,
        // and the test then checks that what was sent differs from it, so the login goes out
        // encoded.
        assertArrayEquals(body(LOGIN, "", ""), frames.get(1).plain);
        assertFalse(Arrays.equals(frames.get(1).plain, frames.get(1).body));

        Dialog login = shown(R.id.et_login_name);
        // The hyphen makes the name non-alphanumeric; it is refused locally with the account
        // toast, and the dialog stays open.
        enter(login, R.id.et_login_name, "dri-ver");
        enter(login, R.id.et_login_pwd, "pass1");
        click(login.findViewById(R.id.bt_login_ok));
        assertEquals(app.getString(R.string.user_account_cue), ShadowToast.getTextOfLatestToast());
        enter(login, R.id.et_login_name, "driver");
        click(login.findViewById(R.id.bt_login_ok));
        assertFalse(login.isShowing());
        // peek leaves the intent queued, so started() below can still take and check it.
        runUntil(5000, () -> shadowOf(app).peekNextStartedActivity() != null);

        started(FunctionActivity.class);
        frames = device.frames();
        // The third frame is the login with the typed account.
        assertArrayEquals(body(LOGIN, "driver", "pass1"), frames.get(2).plain);
        assertEquals(0x0050, frames.get(frames.size() - 1).type);
        // After the login, the last frame is the tree query, type 0x0050.
        assertEquals("FFFF02000200", hex(frames.get(frames.size() - 1).body));
        assertEquals("driver", saved("userName"));
        assertEquals("pass1", saved("userPwd"));
        assertEquals(ADDRESS, saved("bluetoothAddress"));
        assertEquals(1, DeviceApplication.getInstantce().getEquipmentModels().size());
        // The serial number comes as fixed-length bytes, so trim removes the padding before the
        // compare.
        assertEquals("SN-0001", new String(DeviceApplication.getInstantce().getEquipmentModels().get(0).getSn()).trim());
    }

    @Test
    public void anUnansweredTreeQueryIsAskedAgainUntilTheListCloses() {
        device.setUser("driver", "pass1");
        // The device will not answer 0x0050, so the app has to keep asking.
        device.setUnanswered(0x0050);
        BluetoothListActivity list = connectFromList();
        runUntil(5000, () -> shown(R.id.et_login_name) != null);
        Dialog login = shown(R.id.et_login_name);
        enter(login, R.id.et_login_name, "driver");
        enter(login, R.id.et_login_pwd, "pass1");
        click(login.findViewById(R.id.bt_login_ok));
        // treeQueries counts distinct sequence numbers, so two or more means a new query was sent,
        // not the same frame repeated.
        runUntil(5000, () -> treeQueries() >= 2);
        closeAll();
        device.runFor(3000);
        // Once the screens are closed, no message with what 404 is left queued on the list's
        // handler.
        assertFalse(ReflectionHelpers.<Handler>getField(list, "mHandler").hasMessages(404));
    }

    // ---- 3. The register prompt ----

    @Test
    public void registerPromptSkipsToFunctionAndItsCheckBoxKeepsItAway() {
        connectFromList();
        // No user is set on the device in this test, and the register prompt appears instead of
        // the login dialog.
        runUntil(5000, () -> shown(R.id.cb_register_cue) != null);
        Dialog cue = shown(R.id.cb_register_cue);
        ((CheckBox) cue.findViewById(R.id.cb_register_cue)).setChecked(true);
        click(cue.findViewById(R.id.bt_register_cancel));
        assertFalse(cue.isShowing());
        assertEquals(ADDRESS, started(FunctionActivity.class).getStringExtra("deviceAddress"));
        // The ticked checkbox stores register_cue as false.
        assertFalse(prefs().getBoolean("register_cue", true));

        // Where it is read: the app opened again reconnects the saved device and goes on without it.
        closeAll();
        // A fresh WaySelectActivity reconnects the address saved above and starts FunctionActivity
        // without showing the prompt.
        open(WaySelectActivity.class, new Intent(app, WaySelectActivity.class).putExtra("type", 0));
        runUntil(5000, () -> shadowOf(app).peekNextStartedActivity() != null);
        started(FunctionActivity.class);
        assertNull(shown(R.id.cb_register_cue));
    }

    // ---- 4. Register an account ----

    @Test
    public void registerSendsTheAccountAndTheDevicesSuccessOpensFunction() {
        connectFromList();
        runUntil(5000, () -> shown(R.id.bt_register) != null);
        // shown returns the whole dialog, so the button is looked up in it again to be tapped.
        click(shown(R.id.bt_register).findViewById(R.id.bt_register));
        Intent intent = started(RegisterActivity.class);
        assertEquals(ADDRESS, intent.getStringExtra("registerAddress"));
        assertEquals(NAME, intent.getStringExtra("temConnectName"));
        RegisterActivity register = open(RegisterActivity.class, intent);
        type(register, R.id.et_register_name, "driver");
        type(register, R.id.et_register_pwd1, "pass1");
        type(register, R.id.et_register_pwd2, "pass1");

        // In the FAILED state the device refuses the request: a failure toast appears, and the
        // screen stays open so the user can retry.
        device.setState(ControllerDevice.FAILED);
        click(register.findViewById(R.id.bt_register_send));
        runUntil(3000, () -> ShadowToast.showedToast(app.getString(R.string.user_register_fail)));
        assertFalse(register.isFinishing());

        device.setState(0);
        click(register.findViewById(R.id.bt_register_send));
        runUntil(3000, register::isFinishing);
        // The register frame is type 0x0030, and its body uses the REGISTER address.
        ControllerDevice.Frame sent = last(device.frames());
        assertEquals(0x0030, sent.type);
        assertArrayEquals(body(REGISTER, "driver", "pass1"), sent.plain);
        // The device now holds the new account, and the app has saved it together with the
        // device's address and name.
        assertEquals("driver", device.user());
        assertEquals("pass1", device.password());
        assertEquals("driver", saved("userName"));
        assertEquals("pass1", saved("userPwd"));
        assertEquals(ADDRESS, saved("bluetoothAddress"));
        assertEquals(NAME, saved("bluetoothName"));
        assertEquals(ADDRESS, started(FunctionActivity.class).getStringExtra("deviceAddress"));
    }

    @Test
    public void registerRefusesEmptyMismatchedAndNonAlphanumericInput() {
        RegisterActivity register = open(RegisterActivity.class, new Intent(app, RegisterActivity.class)
                .putExtra("registerAddress", ADDRESS).putExtra("temConnectName", NAME));
        // Each row holds the name, the two passwords and the toast expected. A blank name counts
        // as empty; a space in the name, an underscore in the password and a 20-character name are
        // all refused with the account toast.
        String[][] cases = {
                {" ", "pass1", "pass1", app.getString(R.string.login_name)},
                {"driver", "pass1", "", app.getString(R.string.login_pwd)},
                {"driver", "pass1", "pass2", app.getString(R.string.user_pwd_inconsistent)},
                {"dri ver", "pass1", "pass1", app.getString(R.string.user_account_cue)},
                {"driver", "pass_1", "pass_1", app.getString(R.string.user_account_cue)},
                {"abcdefghij0123456789", "pass1", "pass1", app.getString(R.string.user_account_cue)},
        };
        for (String[] c : cases) {
            type(register, R.id.et_register_name, c[0]);
            type(register, R.id.et_register_pwd1, c[1]);
            type(register, R.id.et_register_pwd2, c[2]);
            click(register.findViewById(R.id.bt_register_send));
            // The message names the failing row.
            assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], ShadowToast.getTextOfLatestToast());
        }
        device.runFor(300);
        // No frame reached the device, so all six checks happen before anything is written over
        // Bluetooth.
        assertTrue(device.frames().isEmpty());
        assertFalse(register.isFinishing());
    }

    // ---- 5. Change the password ----

    @Test
    public void changePasswordSendsTheNewOneAndSavesItOnSuccess() {
        // The link is logged in as driver / pass1 before the password screen opens.
        reconnectSaved();
        started(FunctionActivity.class);
        UpdatePwdActivity update = open(UpdatePwdActivity.class, new Intent(app, UpdatePwdActivity.class));
        // The name field is filled from the saved account.
        assertEquals("driver", ((TextView) update.findViewById(R.id.et_update_pwd_name)).getText().toString());
        // Frames sent so far, so later frames can be counted.
        int sent = device.frames().size();

        click(update.findViewById(R.id.bt_update_pwd_ok));
        assertEquals(app.getString(R.string.login_pwd), ShadowToast.getTextOfLatestToast());
        type(update, R.id.et_update_pwd, "abcdefghij0123456789");
        type(update, R.id.et_update_pwd2, "abcdefghij0123456789");
        click(update.findViewById(R.id.bt_update_pwd_ok));
        // A 20-character password is refused like a 20-character name.
        assertEquals(app.getString(R.string.user_account_cue), ShadowToast.getTextOfLatestToast());
        type(update, R.id.et_update_pwd, "pass2");
        type(update, R.id.et_update_pwd2, "pass3");
        click(update.findViewById(R.id.bt_update_pwd_ok));
        assertEquals(app.getString(R.string.ble_updatepwd_password_nomatch), ShadowToast.getTextOfLatestToast());

        device.setState(ControllerDevice.FAILED);
        type(update, R.id.et_update_pwd2, "pass2");
        click(update.findViewById(R.id.bt_update_pwd_ok));
        runUntil(3000, () -> ShadowToast.showedToast(app.getString(R.string.ble_updatepwd_fail)));
        // A refused change clears the new-password field and leaves the saved password as it was.
        assertEquals("", ((TextView) update.findViewById(R.id.et_update_pwd)).getText().toString());
        assertEquals("pass1", saved("userPwd"));

        device.setState(0);
        type(update, R.id.et_update_pwd, "pass2");
        type(update, R.id.et_update_pwd2, "pass2");
        click(update.findViewById(R.id.bt_update_pwd_ok));
        runUntil(3000, update::isFinishing);
        List<ControllerDevice.Frame> frames = device.frames();
        // Exactly two frames: one for the refused attempt and one for the accepted one, both sent
        // as 0x0030.
        assertEquals(sent + 2, frames.size());
        assertEquals(0x0030, last(frames).type);
        // The change reuses the register frame and address, with the new password.
        assertArrayEquals(body(REGISTER, "driver", "pass2"), last(frames).plain);
        assertEquals("pass2", device.password());
        assertEquals("pass2", saved("userPwd"));
    }

    // ---- 6. WaySelectActivity ----

    @Test
    public void savedDeviceReconnectsAndLogsInByItself() {
        WaySelectActivity way = reconnectSaved();
        List<ControllerDevice.Frame> frames = device.frames();
        // Order on reconnect: handshake, login with the saved account, then the tree query.
        assertEquals(0x0010, frames.get(0).type);
        assertArrayEquals(body(LOGIN, "driver", "pass1"), frames.get(1).plain);
        assertEquals(0x0050, frames.get(2).type);
        started(FunctionActivity.class);
        // The choice panel is shown again once the device is connected.
        assertEquals(View.VISIBLE, way.findViewById(R.id.ll_way_select).getVisibility());

        // Each call of the app's preference helper reads and writes the file it names.
        PreferencesUtil.putString(app, "preferences_server", "serverUrl", "http://127.0.0.1:8080/");
        assertEquals("http://127.0.0.1:8080/", app.getSharedPreferences("preferences_server", 0).getString("serverUrl", ""));
        // A key missing from the file gives "".
        assertEquals("", PreferencesUtil.getString(app, "preferences_server", "bluetoothAddress"));
        // A null file name falls back to preferences_okntc, where saved() finds the value.
        PreferencesUtil.putString(app, null, "bluetoothName", "Van");
        assertEquals("Van", saved("bluetoothName"));
        assertEquals(ADDRESS, PreferencesUtil.getString(app, "preferences_okntc", "bluetoothAddress"));
    }

    @Test
    public void connectTimeoutShowsItsMessageNewForgetsTheDeviceAndListOpensTheList() {
        // No device answers this address, so the connection has to time out.
        save("bluetoothAddress", "00:11:22:33:44:66", "bluetoothName", "LT-0404", "userName", "driver", "userPwd", "pass1");
        WaySelectActivity way = open(WaySelectActivity.class, new Intent(app, WaySelectActivity.class).putExtra("type", 0));
        assertEquals(View.VISIBLE, way.findViewById(R.id.tv_way_ble_connecting).getVisibility());
        runUntil(6000, () -> way.findViewById(R.id.bt_way_new).getVisibility() == View.VISIBLE);
        // The timeout toast starts with the saved device name.
        assertTrue(ShadowToast.showedToast("LT-0404 connection timed out"));
        assertEquals(View.VISIBLE, way.findViewById(R.id.bt_way_again).getVisibility());

        click(way.findViewById(R.id.bt_way_new));
        assertEquals(View.VISIBLE, way.findViewById(R.id.ll_way_select).getVisibility());
        // New forgets the saved device and the account.
        assertEquals("", saved("bluetoothAddress"));
        assertEquals("", saved("userName"));

        device.runFor(50);
        click(way.findViewById(R.id.bt_way_list));
        started(BluetoothListActivity.class);
    }

    // ---- 7. Find a device by its code ----

    @Test
    public void scannedQrCodeConnectsTheDeviceOfThatName() throws Exception {
        device.setUser("driver", "pass1");
        // With the camera and storage permissions granted, the scan button opens QRCodeActivity
        // without asking for them.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WaySelectActivity way = open(WaySelectActivity.class, new Intent(app, WaySelectActivity.class).putExtra("type", 0));
        // Kept so the screen's lifecycle can be driven by hand when the scan result comes back.
        ActivityController<? extends Activity> wayScreen = screens.get(0);
        device.runFor(50);
        click(way.findViewById(R.id.bt_way_scan));
        Intent scan = started(QRCodeActivity.class);
        // The scan is started for a result with request code 201.
        assertEquals(201, shadowOf(way).getNextStartedActivityForResult().requestCode);

        QRCodeActivity qr = open(QRCodeActivity.class, scan);
        SurfaceView preview = qr.findViewById(R.id.sv_qrcode_preview);
        // The fake holder creates no surface by itself, so surfaceCreated is called here to let
        // the camera open and the preview start.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        device.runFor(20);
        // A synthetic camera frame showing a QR code of the device name is fed to the preview
        // callback.
        shadowOf((Camera) ReflectionHelpers.getField(qr, "camera")).invokePreviewCallback(qrFrame(NAME, 640, 480));
        runUntil(3000, qr::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(qr).getResultCode());
        Intent result = shadowOf(qr).getResultIntent();
        assertEquals(NAME, result.getStringExtra("QR_MSG"));
        assertEquals(10002, result.getBundleExtra("DECODE_MODE").getInt("DECODE_MODE"));

        // Back on WaySelectActivity: a 5 s scan finds the device of that name, connects and logs in
        // (as the super administrator, the device having another user).
        ActivityController<? extends Activity> qrScreen = screens.remove(1);
        // The order copies Android's return from a result: the scanner pauses, the screen below
        // restarts, gets the result and resumes, and then the scanner is stopped and destroyed.
        qrScreen.pause();
        wayScreen.restart();
        shadowOf(way).receiveResult(scan, Activity.RESULT_OK, result);
        wayScreen.resume();
        qrScreen.stop().destroy();
        // Up to 12 s covers the 5 s scan plus connecting and two logins.
        runUntil(12000, () -> shadowOf(app).peekNextStartedActivity() != null);
        started(FunctionActivity.class);
        List<ControllerDevice.Frame> frames = device.frames();
        assertArrayEquals(body(LOGIN, "", ""), frames.get(1).plain);
        assertArrayEquals(body(LOGIN, ControllerDevice.ADMIN, ControllerDevice.ADMIN_PASSWORD), frames.get(2).plain);
        // The successful login saves the super administrator's name.
        assertEquals("admin", saved("userName"));
        assertEquals(ADDRESS, saved("bluetoothAddress"));
        assertEquals(NAME, saved("bluetoothName"));
    }

    // ---- 8. Foreground and background ----

    @Test
    public void foregroundReconnectsTheSavedDeviceAndBackgroundDisconnectsIt() {
        save("bluetoothAddress", ADDRESS, "bluetoothName", NAME);
        // The app's screens: WaySelectActivity binds the service (not asked to connect), a screen above it.
        open(WaySelectActivity.class, new Intent(app, WaySelectActivity.class).putExtra("type", 0).putExtra("connectOther", true));
        device.runFor(50);
        open(UpdatePwdActivity.class, new Intent(app, UpdatePwdActivity.class));
        // The second screen, UpdatePwdActivity, is the top one that goes to the background and
        // comes back.
        ActivityController<? extends Activity> top = screens.get(1);
        LeProxy proxy = LeProxy.getInstance();

        top.pause().stop();                      // home: the app goes to the background
        top.restart().resume();                  // and comes back
        // Coming back to the foreground reconnects the saved device.
        runUntil(3000, () -> proxy.isConnected(ADDRESS));

        // Burning keeps the link in the background.
        open(FunctionBurnActivity.class, new Intent(app, FunctionBurnActivity.class).putExtra("address", ADDRESS));
        ActivityController<? extends Activity> burn = screens.get(screens.size() - 1);
        // The burn screen goes to the background, and the link stays up.
        burn.pause().stop();
        device.runFor(50);
        assertTrue(proxy.isConnected(ADDRESS));
        burn.restart().resume();
        // Back finishes the burn screen and resumes the screen below.
        back();

        top.pause().stop();
        device.runFor(50);
        // Going to the background while not burning drops the link and shows the disconnected
        // toast.
        assertFalse(proxy.isConnected(ADDRESS));
        assertEquals(app.getString(R.string.disconnected), ShadowToast.getTextOfLatestToast());

        // Back again, the device gone: after 15 s the app returns to MainActivity, unless it left before.
        save("bluetoothAddress", "00:11:22:33:44:66");
        // With no device answering, the 15 s count starts on resume.
        top.restart().resume();
        device.runFor(5000);
        top.pause().stop();
        device.runFor(11000);
        // After 5 s in the foreground and 11 s in the background, 16 s in all, nothing has
        // started, so leaving for the background stopped the count.
        assertNull(shadowOf(app).peekNextStartedActivity());
        top.restart().resume();
        device.runFor(14500);
        // Back in front, 14.5 s is still too early; 15.1 s brings MainActivity.
        assertNull(shadowOf(app).peekNextStartedActivity());
        device.runFor(600);
        started(MainActivity.class);
    }

    // ---- 9. Heartbeat ----

    @Test
    public void heartbeatGoesEveryTenSecondsWhileConnectedAndNotBurning() throws Exception {
        reconnectSaved();
        Intent start = shadowOf(app).getNextStartedService();
        // Earlier screens may have started other services, so the started services are searched
        // for the heartbeat one.
        while (start != null && !start.getComponent().getClassName().equals(HeartbeatService.class.getName())) {
            start = shadowOf(app).getNextStartedService();
        }
        assertNotNull("HeartbeatService not started", start);
        // The service is built by hand and sent one start command (flags 0, start id 1), which
        // starts its beat thread.
        HeartbeatService service = Robolectric.buildService(HeartbeatService.class, start).create().startCommand(0, 1).get();
        Thread beat = ReflectionHelpers.getField(service, "mThread");
        try {
            // The service keeps real time from the app's last write.
            long lastWrite = DeviceApplication.getInstantce().getSendTime();
            int sent = device.frames().size();
            // 9 s after the last write, no heartbeat has been sent yet.
            runUntil(10000, () -> System.currentTimeMillis() >= lastWrite + 9000);
            assertEquals(sent, device.frames().size());
            DeviceApplication.getInstantce().setBurning(true);
            // At 11 s a heartbeat is due, but none goes while burning is set.
            runUntil(3000, () -> System.currentTimeMillis() >= lastWrite + 11000);
            assertEquals(sent, device.frames().size());
            DeviceApplication.getInstantce().setBurning(false);
            // Within 1.5 s of burning ending, a frame goes out.
            runUntil(1500, () -> device.frames().size() > sent);
            // The heartbeat is type 0x00B0.
            assertEquals(0x00B0, last(device.frames()).type);
            assertEquals("0001", hex(last(device.frames()).body));
        } finally {
            // Its loop never ends; the test ends it.
            beat.stop();
        }
    }

    // ---- helpers ----

    /** WaySelectActivity (Bluetooth) binds the service; its list scans; the device's row is tapped. */
    private BluetoothListActivity connectFromList() {
        WaySelectActivity way = open(WaySelectActivity.class, new Intent(app, WaySelectActivity.class).putExtra("type", 0));
        // 50 ms lets WaySelectActivity bind the service before the list is opened.
        device.runFor(50);
        click(way.findViewById(R.id.bt_way_list));
        BluetoothListActivity list = open(BluetoothListActivity.class, started(BluetoothListActivity.class));
        device.runFor(100);
        ListView rows = list.findViewById(R.id.lv_bts);
        // Taps the first row, the only device.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        return list;
    }

    /** The saved device and account; WaySelectActivity (Bluetooth) reconnects and logs in by itself. */
    private WaySelectActivity reconnectSaved() {
        device.setUser("driver", "pass1");
        // The device and the app hold the same account, so the login succeeds without a dialog.
        save("bluetoothAddress", ADDRESS, "bluetoothName", NAME, "userName", "driver", "userPwd", "pass1");
        WaySelectActivity way = open(WaySelectActivity.class, new Intent(app, WaySelectActivity.class).putExtra("type", 0));
        assertEquals(View.VISIBLE, way.findViewById(R.id.tv_way_ble_connecting).getVisibility());
        // Waits for FunctionActivity but leaves its intent queued for the caller to check.
        runUntil(5000, () -> shadowOf(app).peekNextStartedActivity() != null);
        return way;
    }

    /** Back: the top screen finishes, the one below comes back. */
    private void back() {
        ActivityController<? extends Activity> top = screens.remove(screens.size() - 1);
        // finish comes first, so the top screen is finishing while it pauses and the screen below
        // resumes, as on a real Back.
        top.get().finish();
        top.pause();
        screens.get(screens.size() - 1).restart().resume();
        top.stop().destroy();
    }

    private void closeAll() {
        // Closed from the top down, the reverse of opening.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).close();
        }
        screens.clear();
        // Clears started intents that no test took, so the next part of a test sees only new ones.
        shadowOf(app).clearNextStartedActivities();
    }

    private void save(String... keyValues) {
        SharedPreferences.Editor editor = prefs().edit();
        for (int i = 0; i < keyValues.length; i += 2) {
            editor.putString(keyValues[i], keyValues[i + 1]);
        }
        // commit writes at once, so the app reads the values when the next screen opens.
        editor.commit();
    }

    /** A tap; the app runs on a moment (ButterKnife takes taps again after the next main-loop turn). */
    private void click(View view) {
        // performClick returns false when no listener is set, so a tap that did nothing fails
        // here.
        assertTrue(view.performClick());
        // 20 ms lets the main loop turn, which also lets ButterKnife accept the next tap.
        device.runFor(20);
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static ControllerDevice.Frame last(List<ControllerDevice.Frame> frames) {
        return frames.get(frames.size() - 1);
    }

    /** A camera frame (NV21) of width x height whose luminance shows a QR code of text. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // NV21 is a full luma plane followed by chroma at half size: 640 × 480 × 3 / 2 = 460,800
        // bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // All luma set to 0xFF gives a white page around the code.
        Arrays.fill(frame, (byte) 0xFF);
        // Centres the 300 × 300 code: (640 − 300) / 2 = 170 and (480 − 300) / 2 = 90.
        int left = (width - 300) / 2, top = (height - 300) / 2;
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                if (code.get(x, y)) {
                    // Dark modules are written into the luma plane only, where the decoder reads.
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }

    /** Opens a screen as Android does: the one below pauses, the new one starts, then the one below stops. */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // The current top screen, if any, becomes the one below the new one.
        ActivityController<? extends Activity> below = screens.isEmpty() ? null : screens.get(screens.size() - 1);
        if (below != null) {
            below.pause();
        }
        // setup() runs create, start and resume before the screen below is stopped.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        if (below != null) {
            below.stop();
        }
        return screen.get();
    }

    /** The next screen that the app started, which must be of that type. */
    private Intent started(Class<?> type) {
        // Takes the intent off the queue, so the next call sees the following one.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void runUntil(long ms, BooleanSupplier done) {
        // Polls in 50 ms steps of simulated time; a 5000 ms limit allows up to 100 steps.
        for (long t = 0; t < ms && !done.getAsBoolean(); t += 50) {
            device.runFor(50);
        }
        // Checked once more, so a condition that is still false fails with the time waited.
        assertTrue("waited " + ms + " ms", done.getAsBoolean());
    }

    /** The dialog showing that holds the view id, or null. */
    private static Dialog shown(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The shown list can hold dialogs that have since closed, so isShowing filters them
            // out.
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    private static void enter(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    private String saved(String key) {
        return prefs().getString(key, "");
    }

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE, the file the app writes its saved device and account to.
        return app.getSharedPreferences("preferences_okntc", 0);
    }

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** A login or register body as sent before encoding: address, then name(20) '&' password(20). */
    private static byte[] body(byte[] address, String name, String password) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The address length comes first; for LOGIN that is 5.
        out.write(address.length);
        out.write(address, 0, address.length);
        // 41 is the length of the account part: 20 + 1 + 20.
        out.write(41);
        // copyOf pads a short name with zeros or cuts a long one to 20 bytes; with LOGIN the whole
        // body is 1 + 5 + 1 + 41 = 48 bytes.
        out.write(Arrays.copyOf(name.getBytes(), 20), 0, 20);
        out.write('&');
        out.write(Arrays.copyOf(password.getBytes(), 20), 0, 20);
        return out.toByteArray();
    }

    /** The tree queries (0x0050) sent, each counted once however often it was resent. */
    private long treeQueries() {
        // Resends keep their sequence number, so distinct sequences count separate queries.
        return device.frames().stream().filter(f -> f.type == 0x0050).map(f -> hex(f.sequence)).distinct().count();
    }

        private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02X prints a negative byte unsigned, so (byte) 0xFE gives "FE".
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /** The texts of the visible text views under view. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Hidden subtrees are skipped, so only text the user can see is returned.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty text views add nothing; Buttons are TextViews, so their labels count.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
