/*
 * Walks the packaging firm's three packaging binds: single items into a level-one package,
 * level-one packages into a level-two package, and level-two packages into a tray. Each screen
 * takes the parent code in the top field and shows how many children it needs. It takes child
 * codes through the bottom scan button and refuses duplicates, wrong kinds and a wrong count
 * before binding. After bt_ok, the stub server's items carry the parent code.
 */
package alnonor.cn.sale.activity.trank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import alnonor.cn.sale.AppTestCase;
import alnonor.cn.sale.R;
import stubserver.StubServer;

public class PackageBindTest extends AppTestCase {

    @Test
    public void bindsSingleItemsToLevelOnePackage() throws Exception {
        Activity a = open(R.id.tv_sc, "sc", R.id.tv_main_one);
        scan(a, R.id.tv_fahuodanhao, "YJ0001");
        // The detail line states how many children this package needs; here it is 2.
        assertEquals("一级包装需要绑定2个单品包装", text(a, R.id.tv_detail));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll).getVisibility());
        // The revealed header shows the order behind the package: the firm, the order number and
        // the order time.
        assertEquals("订购企业：鲜果销售有限公司,DG0001,下单时间：2024-05-05 08:30",
                text(a, R.id.tv_qiye) + "," + text(a, R.id.tv_dingdan) + "," + text(a, R.id.tv_xiadan));
        scan(a, R.id.bt_scan_bottom, "0106901234000001");
        scan(a, R.id.bt_scan_bottom, "0106901234000001");
        // A code already in the list is refused, so the list still holds one item.
        assertEquals("列表中已有该单品,无法重复添加!", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.bt_ok).performClick();
        // One item of the two needed is refused at once with a count error.
        assertEquals("单品数量错误!", ShadowToast.getTextOfLatestToast());
        scan(a, R.id.bt_scan_bottom, "0106901234000002");
        // Both rows read 未绑定 until the bind succeeds.
        assertEquals("未绑定,未绑定", rows(a, R.id.lv_packageone, R.id.tv_isbind));
        press(a, R.id.bt_ok);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0106901234000001,0106901234000002", rows(a, R.id.lv_packageone, R.id.tv_code));
        assertEquals("已绑定,已绑定", rows(a, R.id.lv_packageone, R.id.tv_isbind));
        // The bind is recorded as each item's Parent on the server.
        assertEquals("YJ0001", item("0106901234000001").Parent);
        assertEquals("YJ0001", item("0106901234000002").Parent);
    }

    @Test
    public void levelOneRefusesBindWithoutPackageAndChildOfWrongKind() throws Exception {
        Activity a = open(R.id.tv_sc, "sc", R.id.tv_main_one);
        a.findViewById(R.id.bt_ok).performClick();
        assertEquals("请扫描一级包装!", ShadowToast.getTextOfLatestToast());
        scan(a, R.id.tv_fahuodanhao, "YJ0002");
        // YJ0004 is a level-one package, not a single item, so it is refused and the list stays
        // empty.
        scan(a, R.id.bt_scan_bottom, "YJ0004");
        assertEquals("该码不是单品", ShadowToast.getTextOfLatestToast());
        assertEquals("", rows(a, R.id.lv_packageone, R.id.tv_code));
        // Clearing drops the scanned package too, so ok asks for a package again.
        a.findViewById(R.id.bt_clean).performClick();
        a.findViewById(R.id.bt_ok).performClick();
        assertEquals("请扫描一级包装!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindsLevelOnePackagesToLevelTwoPackage() throws Exception {
        Activity a = open(R.id.tv_sc, "sc", R.id.tv_main_two);
        scan(a, R.id.tv_fahuodanhao, "EJ0001");
        assertEquals("二级包装需要绑定2个一级包装", text(a, R.id.tv_detail));
        scan(a, R.id.bt_scan_bottom, "YJ0004");
        scan(a, R.id.bt_scan_bottom, "YJ0004");
        assertEquals("列表中已有该一级包装,无法重复添加!", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.bt_ok).performClick();
        assertEquals("一级包装数量错误!", ShadowToast.getTextOfLatestToast());
        scan(a, R.id.bt_scan_bottom, "YJ0005");
        press(a, R.id.bt_ok);
        assertEquals("绑定成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("YJ0004,YJ0005", rows(a, R.id.lv_packageone, R.id.tv_code));
        assertEquals("已绑定,已绑定", rows(a, R.id.lv_packageone, R.id.tv_isbind));
        assertEquals("EJ0001", item("YJ0004").Parent);
        assertEquals("EJ0001", item("YJ0005").Parent);
        a.findViewById(R.id.bt_clean).performClick();
        a.findViewById(R.id.bt_ok).performClick();
        assertEquals("请扫描二级包装!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindsLevelTwoPackagesToTray() throws Exception {
        // The tray is given a firm and an order in the stub data so the header has values to show;
        // on the tray screen the firm is labelled 企业名称.
        StubServer.Item tray = item("TP0901");
        tray.FirmName = "鲜果销售有限公司";
        tray.OrderNumber = "DG0001";
        Activity a = open(R.id.tv_sc, "sc", R.id.tv_main_tuopan_bangding);
        scan(a, R.id.tv_fahuodanhao, "TP0901");
        assertEquals("托盘需要绑定2个二级包装", text(a, R.id.tv_detail));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll).getVisibility());
        assertEquals("企业名称：鲜果销售有限公司,DG0001", text(a, R.id.tv_qiye) + "," + text(a, R.id.tv_dingdan));
        scan(a, R.id.bt_scan_bottom, "EJ0003");
        scan(a, R.id.bt_scan_bottom, "EJ0003");
        assertEquals("列表中已有该二级包装,无法重复添加!", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.bt_ok).performClick();
        assertEquals("二级包装数量错误!", ShadowToast.getTextOfLatestToast());
        scan(a, R.id.bt_scan_bottom, "EJ0004");
        press(a, R.id.bt_ok);
        assertEquals("绑定成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("EJ0003,EJ0004", rows(a, R.id.lv_packageone, R.id.tv_code));
        assertEquals("已绑定,已绑定", rows(a, R.id.lv_packageone, R.id.tv_isbind));
        assertEquals("TP0901", item("EJ0003").Parent);
        assertEquals("TP0901", item("EJ0004").Parent);
        // EJ0001 was never scanned here, so it has no parent.
        assertNull(item("EJ0001").Parent);
        a.findViewById(R.id.bt_clean).performClick();
        a.findViewById(R.id.bt_ok).performClick();
        assertEquals("请扫描托盘!", ShadowToast.getTextOfLatestToast());
    }
}
