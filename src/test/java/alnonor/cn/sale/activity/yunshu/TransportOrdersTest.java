/*
 * Covers the four transport-firm screens reached from the ys menu. StorageActivity3 and
 * CkbdActivity3 bind trays to an invoice (FH) or a delivery order (SH), while OutKuActivity3 and
 * QrckActivity3 confirm one. Each test scans an order number into edt_edit and trays through
 * btn_sm, presses bind or confirm, and checks the toast, the tray list and the hint. It then reads
 * back server.data: Bound for binds, and IsOver plus the GpsLogs readings for confirms. The bind
 * screens differ, since the invoice bind wants every tray scanned and the delivery bind any one;
 * both confirm screens want all of them.
 */
package alnonor.cn.sale.activity.yunshu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import alnonor.cn.sale.AppTestCase;
import alnonor.cn.sale.R;
import stubserver.StubServer;

/** Transport firm: binding trays to invoices and delivery orders and confirming them. */
public class TransportOrdersTest extends AppTestCase {

    @Test
    public void bindTraysToInvoice() throws Exception {
        Activity screen = open(R.id.tv_ys, "ys", R.id.tv_rkbd);
        // tv_rkbd leads to StorageActivity3 for this login, while StorageActivity1Test reaches
        // StorageActivity1 through the same id with the xs login.
        assertEquals(StorageActivity3.class, screen.getClass());
        press(screen, R.id.btn_bd);
        assertEquals("请先扫发货单号", ShadowToast.getTextOfLatestToast());

        scan(screen, R.id.edt_edit, "FH0001");
        assertEquals("TP0201 未扫描,TP0202 未扫描", trays(screen));
        assertEquals("提示：该单号未完成绑定！", text(screen, R.id.tv_detail));
        // The bind screen moves each scanned tray to the end, so scanning TP0202 and then TP0201
        // reverses the list, and Bound keeps that order.
        scan(screen, R.id.btn_sm, "TP0202", "TP0201");
        assertEquals("TP0202 已扫描,TP0201 已扫描", trays(screen));
        press(screen, R.id.btn_bd);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("TP0202 已绑定,TP0201 已绑定", trays(screen));
        assertEquals("提示：该单号已完成绑定！", text(screen, R.id.tv_detail));
        assertEquals(Arrays.asList("TP0202", "TP0201"), order("FH0001").Bound);
    }

    @Test
    public void confirmInvoice() throws Exception {
        Activity screen = open(R.id.tv_ys, "ys", R.id.tv_qrrk);
        assertEquals(OutKuActivity3.class, screen.getClass());
        scan(screen, R.id.edt_edit, "FH0001");
        // FH0001 has no bound trays, so the confirm screen refuses it; FH0002's trays come in
        // already bound.
        assertEquals("该单号未绑定托盘", ShadowToast.getTextOfLatestToast());

        scan(screen, R.id.edt_edit, "FH0002");
        assertEquals("TP0203 已绑定,TP0204 已绑定", trays(screen));
        assertEquals("提示：该单号未完成确认！", text(screen, R.id.tv_detail));
        scan(screen, R.id.btn_sm, "TP0204", "TP0203");
        // Unlike the bind screens, the confirm screen keeps the list order when trays are scanned
        // out of order.
        assertEquals("TP0203 已扫描,TP0204 已扫描", trays(screen));
        press(screen, R.id.btn_qr);
        assertEquals("确认成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("提示：该单号已完成确认！", text(screen, R.id.tv_detail));
        // FH0002 ends with four log entries and SH0002 below with one; in both, the last entry is
        // checked against the same reading.
        assertConfirmedWithReading("FH0002", 4);
    }

    @Test
    public void bindTraysToDeliveryOrder() throws Exception {
        // tv_ckbd leads to CkbdActivity3, whose bind toast ends in "!" where StorageActivity3's
        // has none.
        Activity screen = open(R.id.tv_ys, "ys", R.id.tv_ckbd);
        assertEquals(CkbdActivity3.class, screen.getClass());
        scan(screen, R.id.edt_edit, "SH0001");
        assertEquals("TP0301 未扫描,TP0302 未扫描", trays(screen));
        scan(screen, R.id.btn_sm, "TP0301", "TP0302");
        assertEquals("TP0301 已扫描,TP0302 已扫描", trays(screen));
        press(screen, R.id.btn_bd);
        assertEquals("绑定成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("TP0301 已绑定,TP0302 已绑定", trays(screen));
        assertEquals("提示：该单号已完成绑定！", text(screen, R.id.tv_detail));
        assertEquals(Arrays.asList("TP0301", "TP0302"), order("SH0001").Bound);

        // pressed again with nothing newly scanned
        press(screen, R.id.btn_bd);
        assertEquals("请扫描完对应的托盘", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmDeliveryOrder() throws Exception {
        Activity screen = open(R.id.tv_ys, "ys", R.id.tv_qrck);
        assertEquals(QrckActivity3.class, screen.getClass());
        press(screen, R.id.btn_qr);
        assertEquals("请先扫送货单号", ShadowToast.getTextOfLatestToast());

        scan(screen, R.id.edt_edit, "SH0002");
        assertEquals("TP0303 已绑定,TP0304 已绑定", trays(screen));
        scan(screen, R.id.btn_sm, "TP0303", "TP0304");
        assertEquals("TP0303 已扫描,TP0304 已扫描", trays(screen));
        press(screen, R.id.btn_qr);
        assertEquals("确认成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("提示：该单号已完成确认！", text(screen, R.id.tv_detail));
        assertConfirmedWithReading("SH0002", 1);
    }

    /** StorageActivity3 binds only when every tray is scanned; a tray of no order or none at all changes nothing. */
    @Test
    public void invoiceBindDemandsEveryTray() throws Exception {
        Activity screen = open(R.id.tv_ys, "ys", R.id.tv_rkbd);
        scan(screen, R.id.edt_edit, "FH0001");
        // TP0901 is no tray of FH0001 and changes nothing, while TP0201 is marked and moved to the
        // end.
        scan(screen, R.id.btn_sm, "TP0901", "TP0201");
        assertEquals("TP0202 未扫描,TP0201 已扫描", trays(screen));
        press(screen, R.id.btn_bd);
        assertEquals("请扫描完对应的托盘", ShadowToast.getTextOfLatestToast());

        scan(screen, R.id.btn_sm, "XX0001");
        // XX0001 draws a different toast from TP0901, and neither scan touches the list.
        assertEquals("托盘不存在", ShadowToast.getTextOfLatestToast());
        assertEquals("TP0202 未扫描,TP0201 已扫描", trays(screen));
        assertTrue(order("FH0001").Bound.isEmpty());
    }

    /** CkbdActivity3 binds as soon as any tray is scanned; the server then holds, and the list marks, that tray alone. */
    @Test
    public void deliveryBindTakesAnyScannedTray() throws Exception {
        Activity screen = open(R.id.tv_ys, "ys", R.id.tv_ckbd);
        scan(screen, R.id.edt_edit, "SH0001");
        scan(screen, R.id.btn_sm, "TP0901");
        assertEquals("TP0301 未扫描,TP0302 未扫描", trays(screen));
        press(screen, R.id.btn_bd);
        assertEquals("请扫描完对应的托盘", ShadowToast.getTextOfLatestToast());

        scan(screen, R.id.btn_sm, "TP0302");
        press(screen, R.id.btn_bd);
        assertEquals("绑定成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("TP0302"), order("SH0001").Bound);
        // TP0302 moves behind TP0301 and alone shows bound; TP0301 stays unscanned.
        assertEquals("TP0301 未扫描,TP0302 已绑定", trays(screen));
    }

    /** Both confirm screens demand every tray of the order scanned, and take no tray of no order. */
    @Test
    public void confirmScreensDemandEveryTray() throws Exception {
        // Both confirm screens go through one loop: tv_qrrk with invoice FH0002, and tv_qrck with
        // delivery order SH0002.
        for (int menu : new int[] {R.id.tv_qrrk, R.id.tv_qrck}) {
            String code = menu == R.id.tv_qrrk ? "FH0002" : "SH0002";
            Activity screen = open(R.id.tv_ys, "ys", menu);
            scan(screen, R.id.edt_edit, code);
            scan(screen, R.id.btn_sm, "TP0901");
            press(screen, R.id.btn_qr);
            assertEquals("请扫描完对应的托盘", ShadowToast.getTextOfLatestToast());
            assertFalse(order(code).IsOver);

            // The second tray is scanned first; with one of the two scanned the confirm is still
            // refused, and it goes through only after both.
            scan(screen, R.id.btn_sm, order(code).Trays.get(1));
            press(screen, R.id.btn_qr);
            assertEquals("请扫描完对应的托盘", ShadowToast.getTextOfLatestToast());
            assertFalse(order(code).IsOver);
            scan(screen, R.id.btn_sm, order(code).Trays.get(0));
            press(screen, R.id.btn_qr);
            // startsWith covers both screens, whose success toasts differ in their final
            // exclamation mark.
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("确认成功"));
            assertTrue(order(code).IsOver);
        }
    }

    /** A confirmed order reopens with every tray counted as scanned and the confirmed hint. */
    @Test
    public void confirmedOrderReopensAsConfirmed() throws Exception {
        // Only server state is changed here; no tray is scanned before the list is read.
        order("FH0002").IsOver = true;
        Activity screen = open(R.id.tv_ys, "ys", R.id.tv_qrrk);
        scan(screen, R.id.edt_edit, "FH0002");
        assertEquals("TP0203 已扫描,TP0204 已扫描", trays(screen));
        assertEquals("提示：该单号已完成确认！", text(screen, R.id.tv_detail));
    }

    /** When the device platform knows no such sensor, the order is still confirmed but no reading is sent. */
    @Test
    public void confirmWithUnknownSensorStoresNoReading() throws Exception {
        order("SH0002").HumitureCode = "WSD99";
        Activity screen = open(R.id.tv_ys, "ys", R.id.tv_qrck);
        scan(screen, R.id.edt_edit, "SH0002");
        scan(screen, R.id.btn_sm, "TP0303", "TP0304");
        press(screen, R.id.btn_qr);
        assertEquals("确认成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(order("SH0002").IsOver);
        // No GpsLogs entry is made at all for SH0002, while confirmDeliveryOrder, with the known
        // sensor code, ends with one.
        assertNull(server.data.GpsLogs.get("SH0002"));
    }

    /**
     * readings is the expected length of the order's GpsLogs list; the last entry, at index
     * readings - 1, must hold the temperature, humidity, longitude, latitude and snapshot path
     * asserted below.
     */
    private void assertConfirmedWithReading(String code, int readings) {
        assertTrue(order(code).IsOver);
        List<StubServer.Point> log = server.data.GpsLogs.get(code);
        assertEquals(readings, log.size());
        StubServer.Point last = log.get(readings - 1);
        assertEquals(Arrays.asList("3.8", "58", "120.2120", "30.2905", "/snapshots/CAM02.jpg"),
                Arrays.asList(last.Temperature, last.Humidity, last.Longitude, last.Latitude, last.Videoimage));
    }
}
