/*
 * Opens the Wi-Fi screens under Robolectric, with the shadow WifiManager supplying scan results
 * and saved networks and recording the last enabled network. setUp clears the static singletons
 * and the ButterKnife click gate and seeds three scan results, two of them sharing one SSID. open
 * records each ActivityController so tearDown can close them newest first. The tests read list
 * rows through texts, which collects every non-empty TextView of a row in layout order.
 */
package com.lorritor.develop.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritor.develop.R;
import com.lorritor.develop.stubs.ControllerDevice;
import com.lorritor.develop.util.ActivityUtil;
import com.lorritor.develop.util.LeWifiProxy;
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
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** List the Wi-Fi networks and join one; Robolectric's WifiManager is the radio. */
@RunWith(RobolectricTestRunner.class)
public class WifiJobsTest {

    private Application app;
    private WifiManager wifi;
    private ShadowWifiManager radio;
    /**
     * Screens in the order they were opened; tearDown walks it backwards.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Static preference handles and singletons are cleared so state from an earlier test does
        // not carry over.
        PreferencesUtil.sharedPreferences = null;
        PreferencesUtil.editor = null;
        ReflectionHelpers.setStaticField(ActivityUtil.class, "instance", null);
        ReflectionHelpers.setStaticField(LeWifiProxy.class, "instance", null);
        // ButterKnife's debouncer keeps clicks off until a posted reset; forcing it on lets the
        // first click of each test land.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        radio = shadowOf(wifi);
        // Cabin appears twice, at -70 and -80, with Garage at -40 between them.
        radio.setScanResults(Arrays.asList(scan("Cabin", "aa:00:00:00:00:01", -70),
                scan("Garage", "aa:00:00:00:00:02", -40), scan("Cabin", "aa:00:00:00:00:03", -80)));
    }

    @After
    public void tearDown() {
        // Newest first, so a screen opened from another is closed before the one that opened it.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).close();
        }
    }

    @Test
    public void theWifiListShowsNetworksBySignalAndAPullScansAgain() {
        new ControllerDevice("LT-0001", "00:11:22:33:44:55").install(app); // the way screen binds the BLE service
        WaySelectActivity way = open(WaySelectActivity.class, new Intent(app, WaySelectActivity.class).putExtra("type", 1));
        // performClick returns true only when a click listener ran.
        assertTrue(way.findViewById(R.id.bt_way_list).performClick());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WifiListActivity.class.getName(), next.getComponent().getClassName());
        WifiListActivity list = open(WifiListActivity.class, next);

        ListView rows = list.findViewById(R.id.lv_wifis);
        // Three results give two rows: Cabin appears once, and Garage, at -40 the strongest, comes
        // first.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(Arrays.asList("Garage", "Signal: -40", "Security: 安全性[WPA2-PSK-CCMP]", "aa:00:00:00:00:02"),
                texts(rows.getAdapter().getView(0, null, rows)));
        assertEquals("Cabin", texts(rows.getAdapter().getView(1, null, rows)).get(0));
        SwipeRefreshLayout refresh = list.findViewById(R.id.srl_wifis);
        // The list is still refreshing right after opening; 5 s of main-looper time ends it.
        assertTrue(refresh.isRefreshing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertFalse(refresh.isRefreshing());

        // A pull scans again and lists what the radio finds now; a scan that fails says so.
        radio.setScanResults(Arrays.asList(scan("Cabin", "aa:00:00:00:00:01", -70), scan("Lobby", "aa:00:00:00:00:04", -30)));
        // The listener is a private field, read so that a pull can run without a swipe gesture.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(refresh, "mListener");
        pull.onRefresh();
        // Still two rows, now Cabin and Lobby, with Lobby at -30 first.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Lobby", texts(rows.getAdapter().getView(0, null, rows)).get(0));
        radio.setStartScanSucceeds(false);
        // Set by hand so the check below shows the failed scan clears it.
        refresh.setRefreshing(true);
        pull.onRefresh();
        assertEquals("No Wi-Fi networks found", ShadowToast.getTextOfLatestToast());
        assertFalse(refresh.isRefreshing());
        // The failed scan leaves the last list in place.
        assertEquals(2, rows.getAdapter().getCount());
    }

    @Test
    public void aNewNetworkIsJoinedWithItsPasswordAndASavedOneDirectly() {
        WifiConfiguration saved = new WifiConfiguration();
        // WifiConfiguration holds the SSID in quotes; the join code matches it in that form.
        saved.SSID = "\"Garage\"";
        // The id the Garage tap is expected to enable.
        int garage = wifi.addNetwork(saved);
        WifiListActivity list = open(WifiListActivity.class, new Intent(app, WifiListActivity.class));
        ListView rows = list.findViewById(R.id.lv_wifis);

        // Cabin is not saved: the dialog asks for its password and refuses an empty one.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 0);
        // Row 1 is Cabin, which has no saved configuration, so tapping it opens the password
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Cabin", ((TextView) dialog.findViewById(R.id.et_wifi_ssid)).getText().toString());
        // An empty password shows a toast and keeps the dialog open, adding no network.
        assertTrue(dialog.findViewById(R.id.bt_ok).performClick());
        assertEquals("Please enter the password", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(1, wifi.getConfiguredNetworks().size());

        ((TextView) dialog.findViewById(R.id.et_wifi_pwd)).setText(" cabin-pass ");
        // Spaces around the password are trimmed before it is saved.
        assertTrue(dialog.findViewById(R.id.bt_ok).performClick());
        assertFalse(dialog.isShowing());
        WifiConfiguration added = null;
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            if (config.SSID.equals("\"Cabin\"")) {
                added = config;
            }
        }
        // Saved trimmed and in quotes, the form WifiConfiguration takes for a WPA key.
        assertEquals("\"cabin-pass\"", added.preSharedKey);
        assertTrue(added.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        // The new network's id is the last one enabled, with the flag true.
        assertEquals(Pair.create(added.networkId, true), radio.getLastEnabledNetwork());

        // Garage is saved: a tap joins it with no dialog.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // The latest dialog is still Cabin's, so no new dialog opened for Garage.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertEquals(Pair.create(garage, true), radio.getLastEnabledNetwork());
    }

    /**
     * Every result has the same capabilities and frequency; only name, BSSID and signal level
     * differ.
     */
    private static ScanResult scan(String ssid, String bssid, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = "[WPA2-PSK-CCMP]";
        result.frequency = 2412;
        result.level = level;
        return result;
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // Recorded before returning so tearDown closes this screen even if the test fails.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /**
     * Walks the view tree depth first; a TextView with text adds that text, and an empty one adds
     * nothing, so a row gives, e.g., name, signal, security and BSSID in layout order.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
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
