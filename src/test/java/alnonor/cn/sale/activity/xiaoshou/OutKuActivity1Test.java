/*
 * Tests the sale firm's store confirm screen. An entry order code fills the list with its trays,
 * and scanned trays turn 已扫描. Confirming calls the server, after which the order is over; when the
 * order's device is known, one reading is logged under the order code. A token the server does not
 * know raises a non-cancelable dialog that logs the user out and returns to the login screen.
 */
package alnonor.cn.sale.activity.xiaoshou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import alnonor.cn.sale.AppTestCase;
import alnonor.cn.sale.R;
import alnonor.cn.sale.activity.OneActivity;
import stubserver.StubServer;

/** Confirming a store order, then fetching the device readings and uploading them. */
public class OutKuActivity1Test extends AppTestCase {

    @Test
    public void confirmsTheOrderAndStoresTheDeviceReading() throws Exception {
        OutKuActivity1 screen = open(R.id.tv_xs, "xs", R.id.tv_qrrk);
        scan(screen, R.id.edt_edit, "JD0002");
        // Both trays start as bound but not yet scanned.
        assertEquals("TP0104,TP0105", rows(screen, R.id.listview, R.id.tuopan));
        assertEquals("已绑定,已绑定", rows(screen, R.id.listview, R.id.saomiao));
        assertEquals("提示：该单号未完成确认！", text(screen, R.id.tv_detail));

        // The trays are scanned in reverse, yet the rows keep the server's order; only their state
        // changes.
        scan(screen, R.id.btn_sm, "TP0105");
        scan(screen, R.id.btn_sm, "TP0104");
        assertEquals("TP0104,TP0105", rows(screen, R.id.listview, R.id.tuopan));
        assertEquals("已扫描,已扫描", rows(screen, R.id.listview, R.id.saomiao));

        // ChangeStatus, then DeviceInfo for the order's devices, then ModifyDeviceMessage
        press(screen, R.id.btn_qr);
        assertEquals("确认成功", ShadowToast.getTextOfLatestToast());
        assertEquals("提示：该单号已完成确认！", text(screen, R.id.tv_detail));
        assertTrue(order("JD0002").IsOver);
        StubServer.Point reading = server.data.GpsLogs.get("JD0002").get(0);
        assertEquals(1, server.data.GpsLogs.get("JD0002").size());
        // The logged reading, in the order temperature, humidity, latitude, longitude and snapshot
        // path.
        assertEquals("4.2 61 30.2741 120.1551 /snapshots/CAM01.jpg", reading.Temperature + " " + reading.Humidity + " "
                + reading.Latitude + " " + reading.Longitude + " " + reading.Videoimage);
    }

    @Test
    public void confirmNeedsAnOrderAndEveryTrayScanned() throws Exception {
        login(R.id.tv_xs, "xs", "123");
        // The user logs in first, then the screen is built directly rather than opened from the
        // menu.
        OutKuActivity1 screen = Robolectric.buildActivity(OutKuActivity1.class).setup().get();
        screen.findViewById(R.id.btn_qr).performClick();
        // Confirming before any order is scanned is refused.
        assertEquals("请先扫进店单号", ShadowToast.getTextOfLatestToast());

        scan(screen, R.id.edt_edit, "JD0002");
        screen.findViewById(R.id.btn_qr).performClick();
        assertEquals("请扫描完对应的托盘", ShadowToast.getTextOfLatestToast());

        // TP0101 is not a tray of this order, so no row changes.
        scan(screen, R.id.btn_sm, "TP0101");
        assertEquals("已绑定,已绑定", rows(screen, R.id.listview, R.id.saomiao));

        // one tray of the two is not enough; a device the platform does not know ends the chain quietly
        order("JD0002").HumitureCode = "WSD99";
        scan(screen, R.id.btn_sm, "TP0104");
        // Only the scanned tray's row changes.
        assertEquals("已扫描,已绑定", rows(screen, R.id.listview, R.id.saomiao));
        press(screen, R.id.btn_qr);
        assertEquals("请扫描完对应的托盘", ShadowToast.getTextOfLatestToast());
        assertFalse(order("JD0002").IsOver);
        scan(screen, R.id.btn_sm, "TP0105");
        press(screen, R.id.btn_qr);
        assertEquals("确认成功", ShadowToast.getTextOfLatestToast());
        assertTrue(order("JD0002").IsOver);
        // The confirm still succeeds, but with the unknown device no reading is logged.
        assertNull(server.data.GpsLogs.get("JD0002"));
    }

    @Test
    public void unknownTokenAsksToLogInAgain() throws Exception {
        login(R.id.tv_xs, "xs", "123");
        // Replaces the saved token with one the server does not recognise.
        prefs("IsLogin").edit().putString("islogin", "expired").commit();
        OutKuActivity1 screen = Robolectric.buildActivity(OutKuActivity1.class).setup().get();
        scan(screen, R.id.edt_edit, "JD0002");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录失效", shadowOf(dialog).getTitle());
        assertEquals("您需要重新登录！", shadowOf(dialog).getMessage());
        assertFalse(shadowOf(dialog).isCancelable());
        // Clears the activities started so far, so the next check sees only what the button
        // starts.
        shadowOf(screen).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(OneActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // Logging out leaves empty strings, not removed keys, in both preferences.
        assertEquals("", prefs("IsLogin").getString("islogin", null));
        assertEquals("", prefs("firmType").getString("firmType", null));
    }
}
