/*
 * Drives the Salectivity sale screen through AppTestCase helpers against the StubServer: scanned
 * product codes collect in the list, btn_qd sends them, and the server's item records show which
 * became Sold. A second run checks what the screen turns away before sending, and that a refusal
 * from the server reaches the user as a toast.
 */
package alnonor.cn.sale.activity.xiaoshou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import alnonor.cn.sale.AppTestCase;
import alnonor.cn.sale.R;
import stubserver.StubServer;

/** Selling single products. */
public class SalectivityTest extends AppTestCase {

    @Test
    public void sellsTheScannedProducts() throws Exception {
        Salectivity screen = open(R.id.tv_xs, "xs", R.id.tv_sc);
        scan(screen, R.id.edt_edit, "0106901234000011");
        scan(screen, R.id.edt_edit, "0106901234000012");
        // Rows appear in scan order, and the bianhao column numbers them from 1.
        assertEquals("0106901234000011,0106901234000012", rows(screen, R.id.listview, R.id.tuopan));
        assertEquals("1,2", rows(screen, R.id.listview, R.id.bianhao));

        press(screen, R.id.btn_qd);
        assertEquals("商品售出成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(item("0106901234000011").Sold);
        assertTrue(item("0106901234000012").Sold);
        // 0106901234000013 was never scanned, so it stays unsold: only listed products are sent.
        assertFalse(item("0106901234000013").Sold);
    }

    @Test
    public void refusesRepeatsOtherCodesAndSoldProducts() throws Exception {
        login(R.id.tv_xs, "xs", "123");
        Salectivity screen = Robolectric.buildActivity(Salectivity.class).setup().get();
        scan(screen, R.id.edt_edit, "0106901234000019");
        scan(screen, R.id.edt_edit, "0106901234000019");
        assertEquals("请勿重复添加", ShadowToast.getTextOfLatestToast());
        // A 13-digit code is refused as not a single product; it stays in the edit box and is not
        // added to the list.
        scan(screen, R.id.edt_edit, "6901234000019");
        assertEquals("您扫描的不是单品", ShadowToast.getTextOfLatestToast());
        assertEquals("6901234000019", text(screen, R.id.edt_edit));
        assertEquals("0106901234000019", rows(screen, R.id.listview, R.id.tuopan));

        // the server refuses a product already sold, and the screen shows its message
        press(screen, R.id.btn_qd);
        assertEquals("单品0106901234000019已售出", ShadowToast.getTextOfLatestToast());
    }
}
