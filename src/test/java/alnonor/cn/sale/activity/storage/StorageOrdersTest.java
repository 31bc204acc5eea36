/*
 * Covers the storage firm's four order screens, each reached through the storage menu with login
 * name cc. A screen takes an order code in the edit box and lists that order's trays with their
 * state. It takes tray codes through the scan button and then binds or confirms. Assertions read
 * back both the screen (toasts, tray list, hint) and the order record on the stub server. Each
 * test starts from the same stub data: RK0001 and CK0001 begin unbound, and RK0002 and CK0002
 * begin bound but unconfirmed.
 */
package alnonor.cn.sale.activity.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import alnonor.cn.sale.AppTestCase;
import alnonor.cn.sale.R;
import stubserver.StubServer;

/** Storage firm: binding trays to warehousing and out-library orders and confirming them. */
public class StorageOrdersTest extends AppTestCase {

    @Test
    public void bindTraysToWarehousingOrder() throws Exception {
        Activity screen = open(R.id.tv_cc, "cc", R.id.tv_rkbd);
        assertEquals(StorageActivity4.class, screen.getClass());
        press(screen, R.id.btn_bd);
        // Binding is refused until an order code has been scanned.
        assertEquals("请先扫入库单号", ShadowToast.getTextOfLatestToast());

        scan(screen, R.id.edt_edit, "RK0001");
        assertEquals("TP0401 未扫描,TP0402 未扫描", trays(screen));
        assertEquals("提示：该单号未完成绑定！", text(screen, R.id.tv_detail));
        // The trays are scanned in reverse order; from here on the binding screen lists them in
        // scan order, and the server records them in that order.
        scan(screen, R.id.btn_sm, "TP0402", "TP0401");
        assertEquals("TP0402 已扫描,TP0401 已扫描", trays(screen));
        press(screen, R.id.btn_bd);
        assertEquals("绑定成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("TP0402 已绑定,TP0401 已绑定", trays(screen));
        assertEquals("提示：该单号已完成绑定！", text(screen, R.id.tv_detail));
        assertEquals(Arrays.asList("TP0402", "TP0401"), order("RK0001").Bound);
    }

    @Test
    public void confirmWarehousingOrder() throws Exception {
        Activity screen = open(R.id.tv_cc, "cc", R.id.tv_qrrk);
        assertEquals(OutKuActivity4.class, screen.getClass());
        scan(screen, R.id.edt_edit, "RK0001");
        // RK0001 has no trays bound yet, so the confirm screen refuses it.
        assertEquals("该单号未绑定托盘", ShadowToast.getTextOfLatestToast());

        scan(screen, R.id.edt_edit, "RK0002");
        assertEquals("TP0403 已绑定,TP0404 已绑定", trays(screen));
        assertEquals("提示：该单号未完成确认！", text(screen, R.id.tv_detail));
        // Unlike the binding screen, the confirm screen keeps the server's tray order whatever
        // order the trays are scanned in.
        scan(screen, R.id.btn_sm, "TP0404", "TP0403");
        assertEquals("TP0403 已扫描,TP0404 已扫描", trays(screen));
        press(screen, R.id.btn_qr);
        assertEquals("确认成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("提示：该单号已完成确认！", text(screen, R.id.tv_detail));
        assertConfirmedWithReading("RK0002");
    }

    @Test
    public void bindTraysToOutLibraryOrder() throws Exception {
        Activity screen = open(R.id.tv_cc, "cc", R.id.tv_ckbd);
        assertEquals(CkbdActivity4.class, screen.getClass());
        press(screen, R.id.btn_bd);
        assertEquals("请先扫出库单号", ShadowToast.getTextOfLatestToast());
        scan(screen, R.id.edt_edit, "FH0001");
        // FH0001 is not an order this screen knows, so it is rejected.
        assertEquals("单号不存在", ShadowToast.getTextOfLatestToast());

        scan(screen, R.id.edt_edit, "CK0001");
        assertEquals("TP0501 未扫描,TP0502 未扫描", trays(screen));
        scan(screen, R.id.btn_sm, "TP0501", "TP0502");
        assertEquals("TP0501 已扫描,TP0502 已扫描", trays(screen));
        press(screen, R.id.btn_bd);
        assertEquals("绑定成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("TP0501 已绑定,TP0502 已绑定", trays(screen));
        assertEquals("提示：该单号已完成绑定！", text(screen, R.id.tv_detail));
        assertEquals(Arrays.asList("TP0501", "TP0502"), order("CK0001").Bound);
    }

    @Test
    public void confirmOutLibraryOrder() throws Exception {
        Activity screen = open(R.id.tv_cc, "cc", R.id.tv_qrck);
        assertEquals(QrckActivity4.class, screen.getClass());
        press(screen, R.id.btn_qr);
        assertEquals("请先扫出库单号", ShadowToast.getTextOfLatestToast());

        scan(screen, R.id.edt_edit, "CK0002");
        assertEquals("TP0503 已绑定,TP0504 已绑定", trays(screen));
        scan(screen, R.id.btn_sm, "TP0503", "TP0504");
        assertEquals("TP0503 已扫描,TP0504 已扫描", trays(screen));
        press(screen, R.id.btn_qr);
        assertEquals("确认成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("提示：该单号已完成确认！", text(screen, R.id.tv_detail));
        assertConfirmedWithReading("CK0002");
    }

    /** All four screens go on only when every tray of the order is scanned; a tray of no order counts for none. */
    @Test
    public void everyScreenDemandsEveryTray() throws Exception {
        // Each row pairs a menu item with the button that binds or confirms on that screen; codes
        // holds the order opened on the matching screen.
        int[][] screens = {{R.id.tv_rkbd, R.id.btn_bd}, {R.id.tv_qrrk, R.id.btn_qr}, {R.id.tv_ckbd, R.id.btn_bd}, {R.id.tv_qrck, R.id.btn_qr}};
        String[] codes = {"RK0001", "RK0002", "CK0001", "CK0002"};
        for (int i = 0; i < screens.length; i++) {
            StubServer.Order order = order(codes[i]);
            // The copy is taken before the attempt, so the later comparison shows that the refused
            // action changed nothing.
            List<String> bound = new ArrayList<>(order.Bound);
            Activity screen = open(R.id.tv_cc, "cc", screens[i][0]);
            scan(screen, R.id.edt_edit, codes[i]);
            // One stray tray plus only the first real tray: the stray counts for nothing, so the
            // order is still incomplete.
            scan(screen, R.id.btn_sm, "TP0901", order.Trays.get(0));
            press(screen, screens[i][1]);
            // The order code is the assertion message, naming which screen failed.
            assertEquals(codes[i], "请扫描完对应的托盘", ShadowToast.getTextOfLatestToast());
            assertEquals(codes[i], bound, order.Bound);
            assertFalse(codes[i], order.IsOver);
        }
    }

    /** A confirmed order reopens with every tray counted as scanned and the confirmed hint. */
    @Test
    public void confirmedOrderReopensAsConfirmed() throws Exception {
        // Marks the order confirmed on the server before the screen loads it.
        order("CK0002").IsOver = true;
        Activity screen = open(R.id.tv_cc, "cc", R.id.tv_qrck);
        scan(screen, R.id.edt_edit, "CK0002");
        assertEquals("TP0503 已扫描,TP0504 已扫描", trays(screen));
        assertEquals("提示：该单号已完成确认！", text(screen, R.id.tv_detail));
    }

    /**
     * Checks that the order is over and that exactly one device reading was logged under its code,
     * with the expected temperature, humidity, longitude, latitude and snapshot path.
     */
    private void assertConfirmedWithReading(String code) {
        assertTrue(order(code).IsOver);
        List<StubServer.Point> log = server.data.GpsLogs.get(code);
        assertEquals(1, log.size());
        StubServer.Point reading = log.get(0);
        assertEquals(Arrays.asList("5.1", "64", "120.3010", "30.3120", "/snapshots/CAM03.jpg"),
                Arrays.asList(reading.Temperature, reading.Humidity, reading.Longitude, reading.Latitude, reading.Videoimage));
    }
}
