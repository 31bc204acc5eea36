/*
 * Exercises StorageActivity1, which loads an order's trays from the StubServer once its number is
 * scanned into edt_edit, marks trays as they are scanned through btn_sm, and binds them with
 * btn_bd. The first run binds all three trays. The second shows each refusal before a bind, and
 * that one scanned tray is enough. In both, the server's Bound list holds just the trays sent, in
 * the order the list shows them.
 */
package alnonor.cn.sale.activity.xiaoshou;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import alnonor.cn.sale.AppTestCase;
import alnonor.cn.sale.R;
import stubserver.StubServer;

/** Binding trays to a store order. */
public class StorageActivity1Test extends AppTestCase {

    @Test
    public void bindsTheScannedTraysToTheOrder() throws Exception {
        StorageActivity1 screen = open(R.id.tv_xs, "xs", R.id.tv_rkbd);
        scan(screen, R.id.edt_edit, "JD0001");
        // Before any tray scan, the list keeps the order's tray sequence as the server gives it.
        assertEquals("TP0101,TP0102,TP0103", rows(screen, R.id.listview, R.id.tuopan));
        assertEquals("未扫描,未扫描,未扫描", rows(screen, R.id.listview, R.id.saomiao));
        assertEquals("提示：该单号未完成绑定！", text(screen, R.id.tv_detail));

        // a scanned tray is marked and moved to the end of the list
        scan(screen, R.id.btn_sm, "TP0103");
        scan(screen, R.id.btn_sm, "TP0101");
        scan(screen, R.id.btn_sm, "TP0102");
        assertEquals("TP0103,TP0101,TP0102", rows(screen, R.id.listview, R.id.tuopan));
        assertEquals("已扫描,已扫描,已扫描", rows(screen, R.id.listview, R.id.saomiao));

        press(screen, R.id.btn_bd);
        assertEquals("绑定成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("已绑定,已绑定,已绑定", rows(screen, R.id.listview, R.id.saomiao));
        assertEquals("提示：该单号已完成绑定！", text(screen, R.id.tv_detail));
        // Bound follows the reordered list, TP0103, TP0101, TP0102, not the server's original
        // sequence.
        assertEquals(Arrays.asList("TP0103", "TP0101", "TP0102"), order("JD0001").Bound);
    }

    @Test
    public void bindNeedsAnOrderAndOneOfItsTraysScanned() throws Exception {
        login(R.id.tv_xs, "xs", "123");
        StorageActivity1 screen = Robolectric.buildActivity(StorageActivity1.class).setup().get();
        // Bind pressed with no order scanned gives the first refusal; once the order is scanned
        // but no tray, it gives the second.
        screen.findViewById(R.id.btn_bd).performClick();
        assertEquals("请先扫进店单号", ShadowToast.getTextOfLatestToast());

        scan(screen, R.id.edt_edit, "JD0001");
        screen.findViewById(R.id.btn_bd).performClick();
        assertEquals("请扫描完对应的托盘", ShadowToast.getTextOfLatestToast());

        // TP0901 and TP0104 are not among JD0001's trays, so the list and its marks stay
        // unchanged.
        scan(screen, R.id.btn_sm, "TP0901");
        scan(screen, R.id.btn_sm, "TP0104");
        assertEquals("TP0101,TP0102,TP0103", rows(screen, R.id.listview, R.id.tuopan));
        assertEquals("未扫描,未扫描,未扫描", rows(screen, R.id.listview, R.id.saomiao));
        scan(screen, R.id.btn_sm, "XX0001");
        assertEquals("托盘不存在", ShadowToast.getTextOfLatestToast());

        // one tray of the three is enough for the bind to go out; the server binds just that one
        scan(screen, R.id.btn_sm, "TP0102");
        press(screen, R.id.btn_bd);
        assertEquals("绑定成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("TP0102"), order("JD0001").Bound);
        // TP0102 moved to the end when it was scanned, and only it shows bound; the other two stay
        // unscanned.
        assertEquals("TP0101 未扫描,TP0103 未扫描,TP0102 已绑定", trays(screen));
    }
}
