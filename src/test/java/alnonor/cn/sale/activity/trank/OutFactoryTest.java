/*
 * Drives the packaging firm's out-factory bind and confirm screens. An order code goes into the
 * top field, and the tray list is checked through its row views. Trays are scanned at the bottom
 * button, and bt_ok binds or confirms. Results are read back from the stub server's order and its
 * device log.
 */
package alnonor.cn.sale.activity.trank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import alnonor.cn.sale.AppTestCase;
import alnonor.cn.sale.R;
import stubserver.StubServer;

public class OutFactoryTest extends AppTestCase {

    @Test
    public void bindsTraysToOutFactoryOrder() throws Exception {
        Activity a = open(R.id.tv_sc, "sc", R.id.tv_main_chuchang_bangding);
        // The check answers at once with a toast, before any order is loaded.
        a.findViewById(R.id.bt_ok).performClick();
        assertEquals("请扫描出厂单!", ShadowToast.getTextOfLatestToast());
        item("TP0601").EPC = item("TP0602").EPC = "";
        scan(a, R.id.tv_fahuodanhao, "CC0001");
        assertEquals("提示：该单号未完成绑定！", text(a, R.id.tv_detail));
        assertEquals("TP0601,TP0602", rows(a, R.id.lv_packageone, R.id.tv_code));
        scan(a, R.id.bt_scan_bottom, "TP0901");
        // TP0901 is not one of the order's trays, so it is refused.
        assertEquals("该托盘不属于此单号", ShadowToast.getTextOfLatestToast());
        scan(a, R.id.bt_scan_bottom, "TP0602");
        // Row states follow the server's tray order, not scan order, so only the second row reads
        // 已扫描.
        assertEquals("未扫描,已扫描", rows(a, R.id.lv_packageone, R.id.tv_isbind));
        a.findViewById(R.id.bt_ok).performClick();
        // With one tray unscanned, the bind is refused straight away.
        assertEquals("有未扫描的托盘!", ShadowToast.getTextOfLatestToast());
        scan(a, R.id.bt_scan_bottom, "TP0601");
        press(a, R.id.bt_ok);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("提示：该单号已完成绑定！", text(a, R.id.tv_detail));
        assertEquals("已绑定,已绑定", rows(a, R.id.lv_packageone, R.id.tv_isbind));
        assertEquals(Arrays.asList("TP0601", "TP0602"), order("CC0001").Bound);
    }

    @Test
    public void confirmsOutFactoryOrderAndStoresDeviceReading() throws Exception {
        Activity a = open(R.id.tv_sc, "sc", R.id.tv_main_chuchang_queren);
        a.findViewById(R.id.bt_ok).performClick();
        assertEquals("请扫描出厂单!", ShadowToast.getTextOfLatestToast());
        scan(a, R.id.tv_fahuodanhao, "CC0001");
        // CC0001 is still unbound in this test's data, so confirming it is refused.
        assertEquals("该单号未绑定托盘", ShadowToast.getTextOfLatestToast());
        item("TP0603").EPC = item("TP0604").EPC = "";
        scan(a, R.id.tv_fahuodanhao, "CC0002");
        assertEquals("提示：该单号未完成确认！", text(a, R.id.tv_detail));
        assertEquals("TP0603,TP0604", rows(a, R.id.lv_packageone, R.id.tv_code));
        scan(a, R.id.bt_scan_bottom, "TP0603");
        a.findViewById(R.id.bt_ok).performClick();
        // The confirm screen words its refusal differently from the bind screen.
        assertEquals("有未确认的托盘!", ShadowToast.getTextOfLatestToast());
        // TP0601 belongs to CC0001, not CC0002.
        scan(a, R.id.bt_scan_bottom, "TP0601");
        assertEquals("该托盘不属于此单号", ShadowToast.getTextOfLatestToast());
        scan(a, R.id.bt_scan_bottom, "TP0604");
        assertEquals("已扫描,已扫描", rows(a, R.id.lv_packageone, R.id.tv_isbind));
        press(a, R.id.bt_ok);
        assertEquals("确认成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("提示：该单号已完成确认！", text(a, R.id.tv_detail));
        assertTrue(order("CC0002").IsOver);
        List<StubServer.Point> log = server.data.GpsLogs.get("CC0002");
        assertEquals(1, log.size());
        // The single logged reading, joined as temperature, humidity, longitude, latitude and
        // snapshot path.
        assertEquals("4.2,61,120.1551,30.2741,/snapshots/CAM01.jpg", log.get(0).Temperature + "," + log.get(0).Humidity
                + "," + log.get(0).Longitude + "," + log.get(0).Latitude + "," + log.get(0).Videoimage);
        // After clearing, rescanning the confirmed order reloads it as confirmed, with both trays
        // shown as scanned.
        a.findViewById(R.id.bt_clean).performClick();
        scan(a, R.id.tv_fahuodanhao, "CC0002");
        assertEquals("提示：该单号已完成确认！", text(a, R.id.tv_detail));
        assertEquals("已扫描,已扫描", rows(a, R.id.lv_packageone, R.id.tv_isbind));
    }
}
