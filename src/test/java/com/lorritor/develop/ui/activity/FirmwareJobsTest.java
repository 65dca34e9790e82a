package com.lorritor.develop.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ble.ble.BleService;
import com.lorritor.develop.R;
import com.lorritor.develop.model.FirmwareInfo;
import com.lorritor.develop.stubs.ControllerDevice;
import com.lorritor.develop.ui.DeviceApplication;
import com.lorritor.develop.util.FirmwareFileTest;
import com.lorritor.develop.util.FirmwareWebCacheUtils;
import com.lorritor.develop.util.LeProxy;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** The firmware jobs, from their screens, against the controller and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareJobsTest {

    /**
     * Saved as the device to reconnect to, passed as the address extra, and the address the
     * ControllerDevice is installed under.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * One server process is shared by every test of the class; stopServer and the shutdown hook
     * both end it.
     */
    private static Process server;
    private static String serverUrl;
    /**
     * Root of the temporary folder the server serves; stopServer deletes it.
     */
    private static File data;
    /**
     * The bytes of good.pac, compared byte for byte with the file the download test saves.
     */
    private static byte[] good;

    private Application app;
    private ControllerDevice device;

    /** The firmware server stand-in on a folder of two packages: 1-Main (bad, good) and 2-Other. */
    @BeforeClass
    public static void startServer() throws Exception {
        data = Files.createTempDirectory("firmware").toFile();
        good = FirmwareFileTest.pac(3, true);
        // Built with false, which the burn test shows fails the MD5 check; asFlag 0.
        firmware(new File(data, "84/1-Main"), "bad.pac", FirmwareFileTest.pac(1, false), 0);
        // asFlag 1 is what the info dialog shows as firmware_update_type_adv.
        firmware(new File(data, "84/1-Main"), "good.pac", good, 1);
        firmware(new File(data, "84/2-Other"), "other.pac", FirmwareFileTest.pac(1, true), 0);
        // Runs the server from source with the running JVM's java binary, with stderr merged into
        // stdout. The first line it prints is split on spaces, and word 3 is the URL: "Firmware"
        // is 0, "server" 1, "at" 2.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/FirmwareServer.java",
                data.getPath(), "0").redirectErrorStream(true).start();
        // Ends the server even if the JVM stops before stopServer runs.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // "Firmware server at <url> serving <folder>"
        serverUrl = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine().split(" ")[3];
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.destroy();
        // Reverse order puts each path after the folders that contain it, so files and subfolders
        // are deleted before their folder; File.delete does not remove a folder that still has
        // entries.
        try (Stream<Path> files = Files.walk(data.toPath())) {
            files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
        }
    }

    /**
     * Writes a pac file and a properties file beside it that describe that firmware.
     */
    private static void firmware(File dir, String file, byte[] pac, int asFlag) throws Exception {
        dir.mkdirs();
        Files.write(new File(dir, file).toPath(), pac);
        // The file name up to its dot, with the first letter raised: "good.pac" gives "Good", and
        // so "Good firmware", "FW-Good" and "Mark of Good".
        String name = file.substring(0, 1).toUpperCase() + file.substring(1, file.indexOf('.'));
        Files.write(new File(dir, file + ".properties").toPath(), ("deviceTypeName=CRYSTAL\nfirmwareName=" + name
                + " firmware\nfirmwareId=FW-" + name + "\nfirmwareVersion=V1.2\nmcuNum=3\nasFlag=" + asFlag
                + "\nmark=Mark of " + name + "\n").getBytes());
    }

    /**
     * The screens of a test stay registered with the static LocalBroadcastManager: left there,
     * they would answer the next test's broadcasts too (each connect reply logs in once more).
     */
    @After
    public void forgetScreens() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    @Before
    public void setUp() {
        // Also run first, so a manager left by another test class does not reach this one.
        forgetScreens();
        app = RuntimeEnvironment.getApplication();
        // A fresh device per test, registered under the address the screens reconnect to.
        device = new ControllerDevice("LT-0001", ADDRESS).install(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
        // commit writes synchronously, so the URL is in place before any screen reads it.
        app.getSharedPreferences("preferences_server", 0).edit().putString("serverUrl", serverUrl).commit();
    }

    /** The screen as FunctionSettingFragment opens it: the saved address as the `address` extra. */
    private <T extends Activity> T open(Class<T> screen) {
        // setup() takes the activity through create, start and resume, so its views and first
        // requests exist on return.
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("address", ADDRESS)).setup().get();
    }

    /**
     * The screen opened on an app that bound BleService (as WaySelectActivity does) and was
     * connected before: it reconnects to the saved device as the screen starts, and the screen
     * sends the connect frame and logs in.
     */
    private <T extends Activity> T openConnected(Class<T> screen) {
        // The address stored here is the saved device the screen reconnects to.
        DeviceApplication.getInstantce().getSpUtil().putString(app, "preferences_okntc", "bluetoothAddress", ADDRESS);
        // The binder goes to LeProxy, which the screens use to reach the device.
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
        T activity = open(screen);
        // Needs exactly these two frames in this order within 5 s; any extra frame also fails.
        until(() -> types().equals(Arrays.asList(0x0010, 0x0040)), 5000);
        // Gives the device 100 ms more after the login frame before the test goes on.
        device.runFor(100);
        return activity;
    }

    /**
     * Checks done after each 50 ms of device time, up to ms. For ms 5000 that is at most 100
     * steps. It checks once more after the loop, so a condition met on the last step still passes.
     * A failure reports the frame types and the latest toast.
     */
    private void until(BooleanSupplier done, long ms) {
        for (long t = 0; t < ms && !done.getAsBoolean(); t += 50) {
            device.runFor(50);
        }
        assertTrue("timed out; frames " + types() + ", last toast " + ShadowToast.getTextOfLatestToast(), done.getAsBoolean());
    }

    /**
     * Frame types in the order the device got them, burn frames included; tests compare them with
     * exact lists.
     */
    private List<Integer> types() {
        List<Integer> types = new ArrayList<>();
        for (ControllerDevice.Frame frame : device.frames()) {
            types.add(frame.type);
        }
        return types;
    }

    /** The bodies of the burn frames (0x0070 start/end, 0x0072 packets) the device got. */
    private List<byte[]> burnFrames() {
        List<byte[]> bodies = new ArrayList<>();
        for (ControllerDevice.Frame frame : device.frames()) {
            // Keeps only burn frames, so the connect and login frames sent on opening do not shift
            // the indexes the tests check.
            if (frame.type == 0x0070 || frame.type == 0x0072) {
                bodies.add(frame.body);
            }
        }
        return bodies;
    }

    /** A packet body: number (4, from 1) and the 512 bytes that FirmwareFileTest.pac puts in packet p. */
    private static byte[] packet(int p) {
        // 4 bytes of packet number followed by 512 data bytes.
        byte[] body = new byte[516];
        // Only the low byte of the number is set, so it matches only for p below 255; packet 0 has
        // number 1.
        body[3] = (byte) (p + 1);
        for (int i = 0; i < 512; i++) {
            // The cast wraps modulo 256; for p 1, data byte 0 is 7 and byte 1 is 8.
            body[4 + i] = (byte) (p * 7 + i);
        }
        return body;
    }

    private static List<String> texts(AdapterView<?> view, int textId) {
        List<String> texts = new ArrayList<>();
        // With no adapter yet the list is empty, so until keeps polling while a list is still
        // loading.
        for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
            texts.add(((TextView) row(view, i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static View row(AdapterView<?> view, int position) {
        // A null convertView makes the adapter build a new row from its current data, so icons
        // reflect the latest state.
        return view.getAdapter().getView(position, null, view);
    }

    private static List<String> firmware(Activity screen) {
        return texts((ListView) screen.findViewById(R.id.lv_fileChooseWeb_file), R.id.tv_item_fileChooseWeb_fileName);
    }

    private static int downloadIcon(ListView list, int position) {
        ImageView icon = row(list, position).findViewById(R.id.iv_item_file_download);
        // The resource the icon's drawable came from, compared with R.mipmap ids.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** Picks a firmware row, taps the sure button and confirms. */
    private void burn(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.lv_fileChooseWeb_file);
        // The click selects the row the sure button then acts on.
        list.performItemClick(row(list, position), position, position);
        screen.findViewById(R.id.btn_fileChooseWeb_sure).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.burn_prev_tips), message(confirm));
        // The positive button starts the job after the burn_prev_tips check above.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String message(Dialog dialog) {
        return text(dialog, android.R.id.message);
    }

    /** The latest dialog when it is showing and holds view id, else null. */
    private static Dialog showing(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null while no dialog exists, while it is hidden, or while another dialog is latest,
        // which lets until wait for a particular one.
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null ? dialog : null;
    }

    /** The progress ring's last title and value (it keeps them in fields only). */
    private static String ring(Dialog progress) {
        View ring = progress.findViewById(R.id.cv_circle_progress);
        // The ring's private fields joined as title, value and maximum, e.g. "√ 3.0/3" for a
        // finished three-packet burn.
        return ReflectionHelpers.getField(ring, "mShowText") + " " + ReflectionHelpers.<Float>getField(ring, "mSweepValue")
                + "/" + ReflectionHelpers.<Integer>getField(ring, "mMaxValue");
    }

    @Test
    public void packagesAndTheirFirmwareAreListedAndCachedForOffline() {
        Activity screen = open(FileChooseWebActivity.class);
        Spinner packages = screen.findViewById(R.id.sp_fileChooseWeb_firmware);
        // Two rows means the first package, Main, has loaded its list.
        until(() -> firmware(screen).size() == 2, 5000);
        assertEquals(Arrays.asList("Main", "Other"), texts(packages, R.id.item_text));
        assertEquals(Arrays.asList("Bad firmware", "Good firmware"), firmware(screen));

        // Selecting spinner index 1 makes the screen fetch the Other package.
        packages.setSelection(1);
        until(() -> firmware(screen).equals(Arrays.asList("Other firmware")), 5000);

        // Offline: the lists of the last answers.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A new screen with no active network has to fill both lists from what the earlier screen
        // received.
        Activity offline = open(FileChooseWebActivity.class);
        device.runFor(100);
        assertEquals(Arrays.asList("Main", "Other"), texts((Spinner) offline.findViewById(R.id.sp_fileChooseWeb_firmware), R.id.item_text));
        // The offline screen shows Main's list, not Other's, although Other was selected last.
        assertEquals(Arrays.asList("Bad firmware", "Good firmware"), firmware(offline));
    }

    @Test
    public void infoIconShowsTheFirmwareDetails() {
        Activity screen = open(FileChooseWebActivity.class);
        until(() -> firmware(screen).size() == 2, 5000);
        // Row 1 is Good firmware, so the dialog should show good.pac's properties.
        row(screen.<ListView>findViewById(R.id.lv_fileChooseWeb_file), 1).findViewById(R.id.iv_item_fileChooseWeb_info).performClick();

        Dialog info = showing(R.id.tv_dialog_firmware_name);
        assertEquals("CRYSTAL", text(info, R.id.tv_dialog_firmware_component));
        assertEquals("Good firmware", text(info, R.id.tv_dialog_firmware_name));
        assertEquals("FW-Good", text(info, R.id.tv_dialog_firmware_id));
        assertEquals("V1.2", text(info, R.id.tv_dialog_firmware_version));
        assertEquals("3", text(info, R.id.tv_dialog_firmware_mcn_no));
        // good.pac was written with asFlag 1.
        assertEquals(app.getString(R.string.firmware_update_type_adv), text(info, R.id.tv_dialog_firmware_update_type));
        assertEquals("Mark of Good", text(info, R.id.tv_dialog_firmware_mark));
    }

    @Test
    public void downloadIconSavesTheFileAndMarksTheRow() throws Exception {
        // Connected, so the test can also show that downloading sends nothing past the connect and
        // login frames.
        Activity screen = openConnected(FileChooseWebActivity.class);
        ListView list = screen.findViewById(R.id.lv_fileChooseWeb_file);
        until(() -> firmware(screen).size() == 2, 5000);
        // Row 1's file MD, the key under which the download is cached.
        String fileMd = ((FirmwareInfo) list.getAdapter().getItem(1)).getFileMd();
        device.runFor(50);
        // Before any download the row shows yixiazai_hight.
        assertEquals(R.mipmap.yixiazai_hight, downloadIcon(list, 1));

        // Two rows' downloads at once: each marks its own row, and neither starts a burn.
        row(list, 1).findViewById(R.id.iv_item_file_download).performClick();
        row(list, 0).findViewById(R.id.iv_item_file_download).performClick();
        // Both rows must reach yixiazai_ok, so the two downloads do not overwrite each other's
        // row.
        until(() -> downloadIcon(list, 1) == R.mipmap.yixiazai_ok && downloadIcon(list, 0) == R.mipmap.yixiazai_ok, 5000);
        // The saved file is checked against good.pac byte for byte.
        assertArrayEquals(good, Files.readAllBytes(new File(FirmwareWebCacheUtils.getFirmwareFileUri(app, fileMd)).toPath()));
        assertTrue(FirmwareWebCacheUtils.isFirmwareFileExist(app, fileMd));
        // 500 ms later there is still no MD5 error, although bad.pac was downloaded too, and no
        // frame beyond connect and login.
        device.runFor(500);
        assertFalse(ShadowToast.showedToast(app.getString(R.string.burn_file_md5_error)));
        assertEquals(Arrays.asList(0x0010, 0x0040), types());
    }

    @Test
    public void sureButtonDownloadsChecksAndBurnsTheChosenFirmware() {
        FileChooseWebActivity screen = openConnected(FileChooseWebActivity.class);
        ListView list = screen.findViewById(R.id.lv_fileChooseWeb_file);
        until(() -> firmware(screen).size() == 2, 5000);
        burn(screen, 1);
        // 15 s covers the download, the MD5 check and the whole burn.
        until(() -> showing(R.id.bt_et_ok) != null, 15000);

        Dialog success = showing(R.id.bt_et_ok);
        assertEquals(app.getString(R.string.burn_suc_content_cystal), text(success, R.id.tv_content));
        assertEquals(app.getString(R.string.burn_file_suc), screen.<TextView>findViewById(R.id.tv_fileChooseWeb_sate).getText().toString());
        // The sure button stays disabled after a successful burn.
        assertFalse(screen.findViewById(R.id.btn_fileChooseWeb_sure).isEnabled());
        assertEquals(R.mipmap.yixiazai_ok, downloadIcon(list, 1));
        // Start (2: start, MCU 1, 3 packets), the packets from the expanded file, end (1).
        List<byte[]> burn = burnFrames();
        // good.pac has 3 packets, so start, 3 packets and end make 5 frames.
        assertEquals(5, burn.size());
        assertArrayEquals(new byte[]{2, 1, 0, 0, 0, 3}, burn.get(0));
        for (int p = 0; p < 3; p++) {
            assertArrayEquals(packet(p), burn.get(1 + p));
        }
        // The end frame repeats the start frame's fields apart from its first byte, 1 instead of
        // 2.
        assertArrayEquals(new byte[]{1, 1, 0, 0, 0, 3}, burn.get(4));
        // The download's progress ring, then the burn's (max = packet count), each counted to its end.
        List<String> rings = new ArrayList<>();
        // Shown dialogs come in the order they were shown; only those holding a progress ring are
        // kept.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.cv_circle_progress) != null) {
                rings.add(ring(dialog));
                assertFalse(dialog.isShowing());
            }
        }
        // The download ring counts to 100, the burn ring to the packet count, 3.
        assertEquals(Arrays.asList("√ 100.0/100", "√ 3.0/3"), rings);
        assertFalse(DeviceApplication.getInstantce().isBurning());
    }

    @Test
    public void burnRefusesABadFileAndStopsOnADeviceErrorOrNoAnswer() {
        FileChooseWebActivity screen = openConnected(FileChooseWebActivity.class);
        until(() -> firmware(screen).size() == 2, 5000);

        // A file whose MD5 check fails is refused: nothing goes to the device.
        burn(screen, 0);
        // Row 0 is bad.pac; the refusal appears only as the MD5 error toast.
        until(() -> ShadowToast.showedToast(app.getString(R.string.burn_file_md5_error)), 5000);
        device.runFor(200);
        // Nothing reaches the device after the refusal, even after 200 ms more.
        assertTrue(burnFrames().isEmpty());

        // The device refuses a packet (15): the burn is ended and fails.
        device.setState(0x0072, 15);
        burn(screen, 1);
        until(() -> showing(android.R.id.message) != null
                && app.getString(R.string.burn_file_one_fail).equals(message(showing(android.R.id.message))), 15000);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.burn_file_fail)));
        // The burn sends one packet, and after the refusal only the end frame follows it.
        assertEquals(Arrays.asList(0x0010, 0x0040, 0x0070, 0x0072, 0x0070), types());

        // The device does not answer the start: after LeProxy's resends the burn fails on time-out.
        device.setState(0x0072, 0);
        // The start frame now gets no answer.
        device.setUnanswered(0x0070);
        // The failure dialog from the last burn is kept so the wait below needs a newer one.
        Dialog failed = ShadowDialog.getLatestDialog();
        burn(screen, 1);
        // 9 s leaves room for LeProxy's resends of the start before the burn gives up.
        until(() -> showing(android.R.id.message) != null && showing(android.R.id.message) != failed
                && app.getString(R.string.burn_file_one_fail).equals(message(showing(android.R.id.message))), 9000);
        device.setUnanswered();
        // The failure is reported as a time-out.
        until(() -> ShadowToast.showedToast(app.getString(R.string.burn_file_timeout_fail)), 3000);
        // Frames from index 5 on came after the refused-packet burn; none of them is a packet.
        assertFalse(types().subList(5, types().size()).contains(0x0072));

        // A start refused with a code that has no case of its own (10) ends the burn; it is not begun again.
        device.runFor(3000);
        // The start is now refused with 10.
        device.setState(0x0070, 10);
        // Frames counted before this burn, so the check below sees only its own frames.
        int sent = types().size();
        burn(screen, 1);
        device.runFor(5000);
        // Exactly one start and one end in 5 s; the refused start is not sent again.
        assertEquals(Arrays.asList(0x0070, 0x0070), types().subList(sent, types().size()));

        // After the time-out and the refusal, a burn that the device answers succeeds.
        device.setState(0x0070, 0);
        // The device answers starts again, and the same row now burns through to success.
        burn(screen, 1);
        until(() -> showing(R.id.bt_et_ok) != null, 15000);
    }

    @Test
    public void pickedFileIsBurnedDirectly() throws Exception {
        File pac = new File(app.getCacheDir(), "local.pac");
        // Two packets, so the burn below sends 4 frames.
        Files.write(pac.toPath(), FirmwareFileTest.pac(2, true));
        FunctionBurnActivity screen = openConnected(FunctionBurnActivity.class);

        screen.findViewById(R.id.bt_functionburn_selectfile).performClick();
        // The select button starts a picker for a result; the test answers it itself.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pac)));
        assertEquals("local.pac", screen.<TextView>findViewById(R.id.tv_functionburn_filename).getText().toString());
        // A name without an extension is read as well.
        File plain = new File(app.getCacheDir(), "local");
        Files.write(plain.toPath(), FirmwareFileTest.pac(2, true));
        // A second pick replaces the first, and the burn then reads this file.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(plain)));
        assertEquals("local", screen.<TextView>findViewById(R.id.tv_functionburn_filename).getText().toString());
        device.runFor(50);

        // The direct button burns the picked file, with no download or confirm dialog.
        screen.findViewById(R.id.bt_functionburn_direct).performClick();
        until(() -> showing(android.R.id.message) != null, 10000);
        assertEquals(app.getString(R.string.burn_file_suc), message(showing(android.R.id.message)));
        assertEquals(app.getString(R.string.burn_file_suc), screen.<TextView>findViewById(R.id.tv_functionburn_sate).getText().toString());
        List<byte[]> burn = burnFrames();
        // Start, 2 packets and end.
        assertEquals(4, burn.size());
        // The direct burn's start has 1 as its second byte; the storage burn in the next test has
        // 2.
        assertArrayEquals(new byte[]{2, 1, 0, 0, 0, 2}, burn.get(0));
        assertArrayEquals(packet(0), burn.get(1));
        assertArrayEquals(packet(1), burn.get(2));
        assertArrayEquals(new byte[]{1, 1, 0, 0, 0, 2}, burn.get(3));
    }

    @Test
    public void openedFileIsBurnedToStorageAndCancelStopsIt() throws Exception {
        File pac = new File(app.getCacheDir(), "opened.pac");
        Files.write(pac.toPath(), FirmwareFileTest.pac(2, true));
        // Set before the screen opens, so the screen starts with this file chosen.
        DeviceApplication.getInstantce().fromFile = pac.getPath();
        FunctionBurnActivity screen = openConnected(FunctionBurnActivity.class);
        assertEquals("opened.pac", screen.<TextView>findViewById(R.id.tv_functionburn_filename).getText().toString());

        // The device is slow to answer the start; the person cancels.
        device.setUnanswered(0x0070);
        // The storage button starts a burn; its start frame gets no answer.
        screen.findViewById(R.id.bt_functionburn_storage).performClick();
        // Once the start frame is out, the burn is waiting on the device.
        until(() -> burnFrames().size() == 1, 3000);
        // The progress dialog is the one holding the cancel text.
        Dialog progress = showing(R.id.tv_circle_cancel);
        progress.findViewById(R.id.tv_circle_cancel).performClick();
        // The device answers again from here, including LeProxy's resend of the start.
        device.setUnanswered();
        until(() -> showing(android.R.id.message) != null, 3000);

        assertEquals(app.getString(R.string.burn_file_one_fail), message(showing(android.R.id.message)));
        assertFalse(progress.isShowing());
        assertEquals(app.getString(R.string.burn_file_fail), screen.<TextView>findViewById(R.id.tv_functionburn_sate).getText().toString());
        assertArrayEquals(new byte[]{2, 2, 0, 0, 0, 2}, burnFrames().get(0));
        // Cancelling sent an end frame with the same fields as the start.
        assertArrayEquals(new byte[]{1, 2, 0, 0, 0, 2}, burnFrames().get(1));

        // LeProxy sends the start again and the device answers it now: no packet follows.
        until(() -> burnFrames().size() == 3, 2500);
        // The resend is a copy of the first start frame.
        assertArrayEquals(new byte[]{2, 2, 0, 0, 0, 2}, burnFrames().get(2));
        device.runFor(200);
        // The late answer to the resend does not resume the cancelled burn.
        assertFalse(types().contains(0x0072));
    }
}
