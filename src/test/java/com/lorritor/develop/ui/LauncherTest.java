/*
 * Drives the launch path under Robolectric. EnterActivity either forwards a plain launch to
 * MainActivity and finishes, or, when opened with a file, stores the file's path in
 * DeviceApplication and sends MainActivity on to WaySelectActivity. Two more tests check
 * DeviceApplication's lookups: command types found by four hex digits in either case, and issue
 * codes mapped to a module id and a text resource.
 */
package com.lorritor.develop.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.lorritor.develop.R;
import com.lorritor.develop.model.IssueModel;
import com.lorritor.develop.ui.activity.EnterActivity;
import com.lorritor.develop.ui.activity.MainActivity;
import com.lorritor.develop.ui.activity.WaySelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherShowsMainActivity() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs create, start and resume, so a screen started from any of them is recorded
        // by the shadow.
        EnterActivity enter = Robolectric.buildActivity(EnterActivity.class, launch).setup().get();

        Intent next = shadowOf(enter).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // EnterActivity has called finish, so Back does not return to it.
        assertTrue(enter.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Opened from the plain launch intent, MainActivity starts no further screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void openedWithFileGoesOnToBluetooth() throws Exception {
        // A real temporary file, so Uri.fromFile gives a file Uri with a usable path.
        File pac = File.createTempFile("firmware", ".pac");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(pac));
        EnterActivity enter = Robolectric.buildActivity(EnterActivity.class, view).setup().get();

        // fromFile holds the plain path taken from the Uri.
        assertEquals(pac.getPath(), DeviceApplication.getInstantce().fromFile);
        Intent next = shadowOf(enter).getNextStartedActivity();
        // The "autOpen" extra, spelled as the app reads it, tells MainActivity to move on by
        // itself.
        assertTrue(next.getBooleanExtra("autOpen", false));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Intent way = shadowOf(main).getNextStartedActivity();
        assertEquals(WaySelectActivity.class.getName(), way.getComponent().getClassName());
        // Type 0 is the value the connection tests use to open WaySelectActivity for Bluetooth.
        assertEquals(0, way.getIntExtra("type", -1));
    }

    @Test
    public void commendTypesComeFromTheAsset() {
        DeviceApplication app = (DeviceApplication) RuntimeEnvironment.getApplication();
        assertEquals(".OKNTC.ACTION_COMMEND_CONNECT_RESPONSE", app.getCommendTypeByType("0011").getAction());
        assertEquals(".OKNTC.ACTION_COMMEND_QUERY_RESPONSE", app.getCommendTypeByType("0051").getAction());
        assertEquals(".OKNTC.ACTION_COMMEND_UPDATE_RESPONSE", app.getCommendTypeByType("0073").getAction());
        // Lower-case and upper-case hex give the same entry, so the lookup ignores case.
        assertEquals(app.getCommendTypeByType("00A1").getAction(), app.getCommendTypeByType("00a1").getAction());
        // An empty or unknown code gives null rather than throwing.
        assertNull(app.getCommendTypeByType(""));
        assertNull(app.getCommendTypeByType("0099"));
    }

    @Test
    public void issueCodesGiveTextOrRangeType() {
        DeviceApplication app = (DeviceApplication) RuntimeEnvironment.getApplication();
        // 8101 is listed on its own, with both a module id and its own text resource.
        IssueModel listed = app.getIssueByCode((short) 8101);
        assertEquals("RS32", listed.getModuleId());
        assertEquals(R.string.issue_8101, listed.getTextId());

        // Codes that are not listed get only a module from the range they fall in, with text id 0;
        // 42 falls under COMBI and 8050 under OTHER.
        assertEquals("LCM", app.getIssueByCode((short) 8250).getModuleId());
        assertEquals(0, app.getIssueByCode((short) 8250).getTextId());
        assertEquals("COMBI", app.getIssueByCode((short) 42).getModuleId());
        assertEquals("OTHER", app.getIssueByCode((short) 8050).getModuleId());
        // Code 0 falls in no range and gives null.
        assertNull(app.getIssueByCode((short) 0));
    }
}
