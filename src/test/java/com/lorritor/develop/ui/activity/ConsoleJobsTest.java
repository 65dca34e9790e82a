/*
 * Robolectric tests that open four console screens by intent and drive them against a
 * ControllerDevice stub installed on the test application, binding BleService and connecting
 * through LeProxy in connect(). Each test clicks views, then advances simulated time with
 * device.runFor or until() and asserts on the frames the stub recorded (types(), frames()), on
 * view text, toasts and the "lorritor" log. setUp clears static singletons and preferences handles
 * so no state leaks between tests. The helper shown() turns a screen's displayed hex back into
 * unescaped frame bytes, so fixed offsets such as 5..9 for the sequence can be compared with
 * recorded frames.
 */
package com.lorritor.develop.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.ble.api.DataUtil;
import com.ble.ble.BleService;
import com.lorritor.develop.R;
import com.lorritor.develop.model.Crystal.CrystalProtocol;
import com.lorritor.develop.model.Crystal.body.BodyConfigRegister;
import com.lorritor.develop.model.Crystal.body.BodyControlLogin;
import com.lorritor.develop.stubs.ControllerDevice;
import com.lorritor.develop.ui.DeviceApplication;
import com.lorritor.develop.util.ActivityUtil;
import com.lorritor.develop.util.Constants;
import com.lorritor.develop.util.FirmwareFileTest;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The console screens that nothing starts, opened by intent against the controller. */
@RunWith(RobolectricTestRunner.class)
public class ConsoleJobsTest {

    /**
     * Used both as the stub's address and as the address extra handed to every screen and to
     * LeProxy.connect.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * Used only to format, escape and unescape frames for comparison, never to talk to the device.
     */
    private static final CrystalProtocol PROTOCOL = new CrystalProtocol();

    private Application app;
    private ControllerDevice device;

    @Before
    public void setUp() {
        // Clearing here as well as after each test means the first test in a run also starts with
        // a fresh broadcast manager.
        forgetScreens();
        app = RuntimeEnvironment.getApplication();
        // Static handles would otherwise keep pointing at a previous test's application
        // preferences.
        PreferencesUtil.sharedPreferences = null;
        PreferencesUtil.editor = null;
        // Dropping the static instance makes the next ActivityUtil access build a new one for this
        // test.
        ReflectionHelpers.setStaticField(ActivityUtil.class, "instance", null);
        // Butterknife's debouncer turns a static flag off after any click and re-enables it with a
        // posted task, so a test that ended mid-debounce would leave all clicks ignored.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // The stub answers frames and records each one it receives, which types() and frames()
        // read back.
        device = new ControllerDevice("LT-0001", ADDRESS).install(app);
    }

    /** Screens stay registered with the static LocalBroadcastManager; a test must not see the last one's. */
    @After
    public void forgetScreens() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    @Test
    public void theConsoleSendsTheChosenCommandWithItsHexBodyAndChecksTheReply() {
        // The value 76 stored here is what the later read reply carries in its last byte.
        device.setRegister(0xFFFF, 0x0105, new byte[]{76});
        BluetoothServiceActivity console = Robolectric.buildActivity(BluetoothServiceActivity.class,
                new Intent(app, BluetoothServiceActivity.class).putExtra("deviceAddress", ADDRESS)).setup().get();
        connect();
        // On discovery the console sends the connect frame; the reply passes the CRC check.
        until(() -> text(console, R.id.et_bluetooth_service_notify).length() > 0, 5000);
        // Only the connect frame 0x0010 has reached the device so far; the console sent it after
        // service discovery.
        assertEquals(Arrays.asList(0x0010), types());
        assertEquals(1, checked());

        Spinner command = console.findViewById(R.id.s_bluetooth_service_command);
        // Index 3 selects the command whose frame is later checked to be type 0x0050; idling the
        // main looper lets the spinner's selection listener run.
        command.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(console, R.id.et_bluetooth_service_command_data));
        // Clicking the data field opens the hex editor for a result instead of taking typed input.
        assertTrue(console.findViewById(R.id.et_bluetooth_service_command_data).performClick());
        ShadowActivity.IntentForResult editor = shadowOf(console).getNextStartedActivityForResult();
        assertEquals(40, editor.intent.getIntExtra("extra_max_length", 0));

        // The hex editor: at most 40 characters, whole bytes only.
        HexInputActivity hex = Robolectric.buildActivity(HexInputActivity.class, editor.intent).setup().get();
        TextView input = hex.findViewById(R.id.et_hex_input);
        // Forty-two characters go in and only 40 stay, showing the length limit passed in the
        // extra.
        input.setText("0123456789012345678901234567890123456789ab");
        assertEquals(40, input.getText().length());
        // Three hex digits make a half byte, so confirm shows the odd-length toast and does not
        // finish.
        input.setText("fff");
        hex.findViewById(R.id.bt_hex_confirm).performClick();
        assertEquals(app.getString(R.string.sc_hex_odd), ShadowToast.getTextOfLatestToast());
        input.setText("ffff01050105");
        hex.findViewById(R.id.bt_hex_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(hex).getResultCode());
        // Activities built separately are not linked, so the editor's result is delivered to the
        // console by hand.
        shadowOf(console).receiveResult(editor.intent, Activity.RESULT_OK, shadowOf(hex).getResultIntent());
        // The twelve digits come back upper-cased, giving six bytes.
        assertEquals("FFFF01050105", text(console, R.id.et_bluetooth_service_command_data));

        // Letting time pass before the next click allows the debouncer's posted re-enable to run;
        // the short runFor calls before later clicks serve the same purpose.
        device.runFor(50);
        assertTrue(console.findViewById(R.id.bt_bluetooth_service_send).performClick());
        assertEquals(app.getString(R.string.data_send_suc), ShadowToast.getTextOfLatestToast());
        until(() -> types().size() == 2 && text(console, R.id.et_bluetooth_service_notify).length() > 0, 3000);
        ControllerDevice.Frame sent = device.frames().get(1);
        assertEquals(0x0050, sent.type);
        // The body is exactly the six bytes entered, with nothing added.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xFF, 1, 5, 1, 5}, sent.body);
        assertEquals(PROTOCOL.getStringFromBytesArray(sent.sequence), text(console, R.id.et_bluetooth_service_sequence));
        assertEquals(10, text(console, R.id.et_bluetooth_service_timestamp).length());
        // The unescaped reply ends with the register address sent and the value 76 set at the
        // start.
        assertTrue(text(console, R.id.et_bluetooth_service_protocol_before).endsWith(
                PROTOCOL.getStringFromBytesArray(new byte[]{0, 0, (byte) 0xFF, (byte) 0xFF, 1, 5, 1, 5, 1, 76})));
        assertEquals(2, checked());

        // A reply whose CRC does not match is shown but fails the check.
        byte[] bad = PROTOCOL.getEscapedSendData(Constants.Cystal_VERSION, 0, (short) 0x0051, new byte[]{0, 0, 1});
        bad[bad.length - 2] ^= 0x01;
        // Broadcasting on the action registered for type "0051" reaches the console directly,
        // without going through the stub.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(
                DeviceApplication.getInstantce().getCommendTypeByType("0051").getAction()).putExtra(LeProxy.EXTRA_DATA, bad));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PROTOCOL.getStringFromBytesArray(bad), text(console, R.id.et_bluetooth_service_notify));
        // The bad frame is displayed, yet the count of passed checks stays at 2.
        assertEquals(2, checked());
    }

    @Test
    public void thePasswordFrameIsSentTheAnswerShownAndOutClearsTheLogin() {
        // The stub and the saved preferences hold the same credentials, so the operation screen
        // starts with the name filled in.
        device.setUser("driver", "pass1");
        save("userName", "driver", "userPwd", "pass1");
        connect();
        device.runFor(500);
        // A console opened underneath shows that logging out finishes other screens too, not just
        // the current one.
        BluetoothServiceActivity below = Robolectric.buildActivity(BluetoothServiceActivity.class,
                new Intent(app, BluetoothServiceActivity.class).putExtra("deviceAddress", ADDRESS)).setup().get();
        BluetoothOperationActivity screen = Robolectric.buildActivity(BluetoothOperationActivity.class,
                new Intent(app, BluetoothOperationActivity.class).putExtra("address", ADDRESS)).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_operation_update_pwd).getVisibility());
        assertEquals("driver", text(screen, R.id.et_operation_name));

        type(screen, R.id.et_operation_pwd, "pass2");
        type(screen, R.id.et_operation_pwd2, "pass3");
        screen.findViewById(R.id.bt_operation_ok).performClick();
        // Mismatched passwords are refused locally before any frame is sent.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_operation_pwd2, "pass2");
        screen.findViewById(R.id.bt_operation_ok).performClick();
        until(() -> "修改失败，请重试".equals(ShadowToast.getTextOfLatestToast()), 5000);

        // The console sends the register body as it is; the device, which decodes it with its key, refuses it.
        ControllerDevice.Frame sent = device.frames().get(device.frames().size() - 1);
        // The newest recorded frame is the register frame, type 0x0030.
        assertEquals(0x0030, sent.type);
        BodyConfigRegister body = new BodyConfigRegister("driver", "pass2");
        // The expected body is built from the same name and new password with the same fixed
        // prefix bytes.
        assertArrayEquals(body.getConfigBodyBytes(new byte[]{(byte) 0xFF, (byte) 0xFF, 0, 0, 1}, body.getConfigBodyData()), sent.body);
        // After refusal the password field is cleared and the stored password stays pass1.
        assertEquals("", text(screen, R.id.et_operation_pwd));
        assertEquals("pass1", app.getSharedPreferences("preferences_okntc", 0).getString("userPwd", ""));

        screen.findViewById(R.id.bt_operation_out).performClick();
        // The out button asks for confirmation first; only the positive button clears the login.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Logout empties the whole preferences file, not only the credentials.
        assertTrue(app.getSharedPreferences("preferences_okntc", 0).getAll().isEmpty());
        assertTrue(screen.isFinishing());
        assertTrue(below.isFinishing());
    }

    @Test
    public void aLoginByHandSendsNameAndPasswordAndShowsTheReply() {
        // No user is given to the stub here, so the login it receives is answered as failed.
        connect();
        device.runFor(500);
        BluetoothLoginActivity screen = Robolectric.buildActivity(BluetoothLoginActivity.class,
                new Intent(app, BluetoothLoginActivity.class).putExtra("loginAddress", ADDRESS)).setup().get();
        screen.findViewById(R.id.bt_login_ok).performClick();
        // With both fields empty the password is checked first, then the name.
        assertEquals(app.getString(R.string.login_pwd), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_login_pwd, "pass1");
        device.runFor(20);
        screen.findViewById(R.id.bt_login_ok).performClick();
        assertEquals(app.getString(R.string.login_name), ShadowToast.getTextOfLatestToast());
        // Connecting alone recorded no frame, and missing fields block sending.
        assertTrue(types().isEmpty());

        type(screen, R.id.et_login_name, "driver");
        device.runFor(20);
        screen.findViewById(R.id.bt_login_ok).performClick();
        // The protocol field is filled as soon as the frame is sent, before any reply arrives.
        assertFalse(text(screen, R.id.et_login_protocol).isEmpty());
        until(() -> text(screen, R.id.et_login_notify).length() > 0, 5000);

        ControllerDevice.Frame sent = device.frames().get(0);
        assertEquals(0x0040, sent.type);
        BodyControlLogin login = new BodyControlLogin("driver", "pass1");
        // The login frame is the first and only frame recorded before the reply.
        assertArrayEquals(login.getControlBodyBytes(new byte[]{(byte) 0xFF, (byte) 0xFF, 0, 0x10, 0}, login.getControlBodyData()), sent.body);
        assertTrue(text(screen, R.id.et_login_string).startsWith("fe"));
        byte[] reply = shown(text(screen, R.id.et_login_notify));
        // In the unescaped reply, bytes 19..22 hold the answer type 0x0041 and the stub's failed
        // status.
        assertArrayEquals(new byte[]{0x00, 0x41, 0x00, ControllerDevice.FAILED}, Arrays.copyOfRange(reply, 19, 23));
    }

    @Test
    public void aFileIsBurnedFrameByFrameAndRestartSendsTheLastFrameAgain() throws Exception {
        // With matching credentials the screen logs in by itself after connecting, giving frames
        // 0x0010 then 0x0040.
        device.setUser("driver", "pass1");
        save("userName", "driver", "userPwd", "pass1");
        // Reading the chosen file needs this permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        BurnFileActivity screen = Robolectric.buildActivity(BurnFileActivity.class,
                new Intent(app, BurnFileActivity.class).putExtra("address", ADDRESS)).setup().get();
        connect();
        until(() -> types().equals(Arrays.asList(0x0010, 0x0040)), 5000);
        device.runFor(100);
        screen.findViewById(R.id.bt_burn_file_start).performClick();
        // Start with no file chosen only shows a toast.
        assertEquals(app.getString(R.string.burn_file_null), ShadowToast.getTextOfLatestToast());

        // A file that fails its MD5 check is refused: a start still asks for a file.
        choose(screen, "bad.pac", FirmwareFileTest.pac(1, false));
        assertEquals(app.getString(R.string.burn_file_md5_error), ShadowToast.getTextOfLatestToast());
        device.runFor(20);
        screen.findViewById(R.id.bt_burn_file_start).performClick();
        // A refused file leaves the screen with no file, so start still asks for one.
        assertEquals(app.getString(R.string.burn_file_null), ShadowToast.getTextOfLatestToast());

        File good = choose(screen, "good.pac", FirmwareFileTest.pac(2, true));
        assertEquals(good.getPath(), text(screen, R.id.tv_burn_file_name));
        device.runFor(20);
        screen.findViewById(R.id.bt_burn_file_start).performClick();
        // A burn of two packets sends a 0x0070 start frame, one 0x0072 frame per packet, and a
        // closing 0x0070 frame.
        until(() -> types().size() == 6 && text(screen, R.id.et_burn_file_data_response).length() > 0, 10000);
        assertEquals(Arrays.asList(0x0010, 0x0040, 0x0070, 0x0072, 0x0072, 0x0070), types());
        assertEquals(app.getString(R.string.burn_file_suc), text(screen, R.id.tv_burn_file_rs));
        // The packet count is shown with its hex form, split by ideographic spaces.
        assertEquals("2(  0000　0002　)", text(screen, R.id.tv_burn_file_packId));
        assertArrayEquals(new byte[]{2, 1, 0, 0, 0, 2}, device.frames().get(2).body);
        // The start and end frames differ only in their first body byte.
        assertArrayEquals(new byte[]{1, 1, 0, 0, 0, 2}, device.frames().get(5).body);
        // The screen shows the end frame and its reply, and the last packet's frame and reply before them.
        assertArrayEquals(device.frames().get(5).sequence, Arrays.copyOfRange(shown(text(screen, R.id.et_burn_file_data)), 5, 9));
        assertArrayEquals(device.frames().get(5).sequence, Arrays.copyOfRange(shown(text(screen, R.id.et_burn_file_data_response)), 5, 9));
        assertArrayEquals(device.frames().get(4).sequence, Arrays.copyOfRange(shown(text(screen, R.id.et_burn_file_data_last)), 5, 9));
        assertArrayEquals(device.frames().get(4).sequence, Arrays.copyOfRange(shown(text(screen, R.id.et_burn_file_data_response_last)), 5, 9));

        // Restart sends the last packet again, with its sequence; its reply ends the burn once more.
        screen.findViewById(R.id.bt_burn_file_restart).performClick();
        // Restart adds two frames: the repeated last packet and a new end frame.
        until(() -> types().size() == 8, 5000);
        assertEquals(0x0072, device.frames().get(6).type);
        assertArrayEquals(device.frames().get(4).sequence, device.frames().get(6).sequence);
        assertArrayEquals(device.frames().get(4).body, device.frames().get(6).body);
        assertEquals(0x0070, device.frames().get(7).type);
    }

    private File choose(BurnFileActivity screen, String name, byte[] pac) throws Exception {
        // The file is written to the cache directory and returned by URI as though picked.
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), pac);
        device.runFor(20);
        screen.findViewById(R.id.bt_burn_file_select).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // Selection must start a GET_CONTENT picker for a result; its answer is then fed back by
        // hand.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return file;
    }

    /** The app has bound BleService (as WaySelectActivity does) and connects to the device. */
    private void connect() {
        // Binding is answered on the main looper, so runFor(10) lets onServiceConnected hand the
        // binder to LeProxy before connect is called.
        app.bindService(new Intent(app, BleService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LeProxy.getInstance().setBleService(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        device.runFor(10);
        // Returns false if LeProxy could not start the connection, which fails the test here.
        assertTrue(LeProxy.getInstance().connect(ADDRESS, false));
    }

    /** Replies that passed the console's CRC check, as it logs them. */
    private static long checked() {
        // ShadowLog keeps every log line of the test, so this counts all passed checks so far, not
        // just new ones.
        return ShadowLog.getLogsForTag("lorritor").stream().filter(log -> log.msg.equals("校验正确")).count();
    }

    /** The frame a screen shows as hex, with its escapes undone. */
    private static byte[] shown(String hex) {
        // Screens separate hex bytes with ideographic spaces, which must be stripped before
        // parsing.
        byte[] escaped = DataUtil.hexToByteArray(hex.replace("　", ""));
        // The escaped bytes, with offset 1 and length minus one, go to befoeEscape; offsets in the
        // tests refer to the array it returns.
        return PROTOCOL.befoeEscape(escaped, 1, escaped.length - 1);
    }

    /**
     * Arguments are key, value pairs; an odd count throws on the missing value.
     */
    private void save(String... keyValues) {
        for (int i = 0; i < keyValues.length; i += 2) {
            // commit writes at once, so screens created afterwards read the saved values.
            app.getSharedPreferences("preferences_okntc", 0).edit().putString(keyValues[i], keyValues[i + 1]).commit();
        }
    }

    private void until(BooleanSupplier done, long ms) {
        // The condition is tested before each 50 ms step, so 5000 ms allows at most 100 steps.
        for (long t = 0; t < ms && !done.getAsBoolean(); t += 50) {
            device.runFor(50);
        }
        // The final check re-reads the condition; on timeout the message lists the recorded frame
        // types and the latest toast.
        assertTrue("timed out; frames " + types() + ", last toast " + ShadowToast.getTextOfLatestToast(), done.getAsBoolean());
    }

    /**
     * Types are listed in the order the stub received the frames.
     */
    private List<Integer> types() {
        List<Integer> types = new ArrayList<>();
        for (ControllerDevice.Frame frame : device.frames()) {
            types.add(frame.type);
        }
        return types;
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
