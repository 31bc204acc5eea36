/*
 * Checks each firm's main screen, its tab pages and the order screens against the local
 * StubServer. Order data on the server is changed between screens to see the lists follow it. Most
 * tests log in through the form only to store a session, then build the screen under test
 * directly. settle waits out the requests, and the main looper is idled after tab taps and dialog
 * buttons so the work they queue runs before the checks. The helpers below check that exactly one
 * tab page shows, answer the latest dialog by button, and confirm every part of the logged-out
 * state.
 */
package alnonor.cn.sale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import alnonor.cn.sale.AppTestCase;
import alnonor.cn.sale.R;
import alnonor.cn.sale.activity.storage.CkbdActivity4;
import alnonor.cn.sale.activity.storage.MainActivity4;
import alnonor.cn.sale.activity.storage.OutKuActivity4;
import alnonor.cn.sale.activity.storage.QrckActivity4;
import alnonor.cn.sale.activity.storage.StorageActivity4;
import alnonor.cn.sale.activity.trank.MainActivity2;
import alnonor.cn.sale.activity.trank.OnePackageActivity2;
import alnonor.cn.sale.activity.trank.OutFactoryActivity2;
import alnonor.cn.sale.activity.trank.OutFactoryCheckActivity2;
import alnonor.cn.sale.activity.trank.ReadAndWriteActivity2;
import alnonor.cn.sale.activity.trank.ThreePackageActivity2;
import alnonor.cn.sale.activity.trank.TwoPackageActivity2;
import alnonor.cn.sale.activity.xiaoshou.MainActivity1;
import alnonor.cn.sale.activity.xiaoshou.OutKuActivity1;
import alnonor.cn.sale.activity.xiaoshou.Salectivity;
import alnonor.cn.sale.activity.xiaoshou.StorageActivity1;
import alnonor.cn.sale.activity.yunshu.CkbdActivity3;
import alnonor.cn.sale.activity.yunshu.MainActivity3;
import alnonor.cn.sale.activity.yunshu.OutKuActivity3;
import alnonor.cn.sale.activity.yunshu.PoliceActivity;
import alnonor.cn.sale.activity.yunshu.QrckActivity3;
import alnonor.cn.sale.activity.yunshu.StorageActivity3;
import alnonor.cn.sale.activity.yunshu.TrajectoryActivity;
import stubserver.StubServer;

/** The firms' main screens, unfinished orders, completed orders, me and logout, login expiry. */
public class MainScreenTest extends AppTestCase {

    @Test
    public void eachFirmsMainScreenShowsItsNameAndOpensEveryMenuEntry() throws Exception {
        // Entries alternate a view id and the screen class that view's tap must start. Type 1 has
        // four pairs, type 2 seven, type 3 six and type 4 five. The trajectory entry starts the
        // same TrajectoryActivity for every firm.
        walkMenu(R.id.tv_xs, "xs", MainActivity1.class, "鲜果销售有限公司", new Object[] {
                R.id.tv_rkbd, StorageActivity1.class, R.id.tv_qrrk, OutKuActivity1.class,
                R.id.tv_sc, Salectivity.class, R.id.tv_trajectory, TrajectoryActivity.class});
        walkMenu(R.id.tv_sc, "sc", MainActivity2.class, "冷链食品加工厂", new Object[] {
                R.id.tv_main_one, OnePackageActivity2.class, R.id.tv_main_two, TwoPackageActivity2.class,
                R.id.tv_main_tuopan_bangding, ThreePackageActivity2.class,
                R.id.tv_main_chuchang_bangding, OutFactoryActivity2.class,
                R.id.tv_main_chuchang_queren, OutFactoryCheckActivity2.class, R.id.tv_trajectory, TrajectoryActivity.class,
                R.id.tv_read_write, ReadAndWriteActivity2.class});
        walkMenu(R.id.tv_ys, "ys", MainActivity3.class, "顺达冷链运输公司", new Object[] {
                R.id.tv_rkbd, StorageActivity3.class, R.id.tv_qrrk, OutKuActivity3.class, R.id.tv_ckbd, CkbdActivity3.class,
                R.id.tv_qrck, QrckActivity3.class, R.id.tv_trajectory, TrajectoryActivity.class,
                R.id.police_message, PoliceActivity.class});
        walkMenu(R.id.tv_cc, "cc", MainActivity4.class, "恒温仓储中心", new Object[] {
                R.id.tv_rkbd, StorageActivity4.class, R.id.tv_qrrk, OutKuActivity4.class, R.id.tv_ckbd, CkbdActivity4.class,
                R.id.tv_qrck, QrckActivity4.class, R.id.tv_trajectory, TrajectoryActivity.class});
    }

    @Test
    public void unfinishedOrdersAreListedInTheTabAndOnTheirScreen() throws Exception {
        // Only the stored session is needed here. The intent login returned is dropped, and
        // MainActivity1 is built fresh.
        login(R.id.tv_xs, "xs", "123");
        MainActivity1 main = Robolectric.setupActivity(MainActivity1.class);
        settle();
        main.findViewById(R.id.rb_not_complete_order).performClick();
        // Runs the work queued by the tab tap before the pages are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(main, R.id.lv_not_completed_order);
        // Row i of each column belongs to the same order, so JD0001 is the 未绑定 one and JD0002 the
        // 已绑定 one.
        assertEquals("JD0001,JD0002", rows(main, R.id.lv_not_completed_order, R.id.tv_djh));
        assertEquals("进店单,进店单", rows(main, R.id.lv_not_completed_order, R.id.tv_djlx));
        assertEquals("未绑定,已绑定", rows(main, R.id.lv_not_completed_order, R.id.tv_ddlx));

        // Marking an order over on the server must drop it from the unfinished screen built next.
        order("JD0002").IsOver = true;
        Activity screen = Robolectric.setupActivity(UnFinshedActivity.class);
        settle();
        assertEquals("JD0001", rows(screen, R.id.listview, R.id.tv_djh));
        // With one row left the hint stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.tv_tishi).getVisibility());

        order("JD0001").IsOver = true;
        screen = Robolectric.setupActivity(UnFinshedActivity.class);
        settle();
        // With no rows left the hint replaces the list.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_tishi).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.listview).getVisibility());
    }

    @Test
    public void completedOrdersShowTheHintUntilAnOrderIsConfirmed() throws Exception {
        login(R.id.tv_xs, "xs", "123");
        Activity screen = Robolectric.setupActivity(CompletedActivity.class);
        settle();
        // Before any order is over, the completed screen shows only its hint.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_tishi).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.listview_com).getVisibility());

        order("JD0002").IsOver = true;
        // A controller is kept so the same screen can later be recreated, paused and resumed.
        ActivityController<MainActivity1> controller = Robolectric.buildActivity(MainActivity1.class).setup();
        settle();
        controller.get().findViewById(R.id.rb_complete_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation the completed page must still be the one shown, with its list reloaded
        // from the server.
        controller.recreate();
        settle();
        MainActivity1 main = controller.get();
        assertShown(main, R.id.lv_completed_order);
        assertEquals("JD0002", rows(main, R.id.lv_completed_order, R.id.tv_djh));
        assertEquals("已确认", rows(main, R.id.lv_completed_order, R.id.tv_ddlx));
        // The prompt stays hidden once the completed list has a row.
        assertEquals(View.GONE, main.findViewById(R.id.tv_prompt).getVisibility());

        // Swaps in a token the server did not issue. After pause and resume both lists must be
        // empty, not keep their old rows.
        prefs("IsLogin").edit().putString("islogin", "expired").commit();
        controller.pause().resume();
        settle();
        assertEquals(0, ((ListView) main.findViewById(R.id.lv_completed_order)).getCount());
        assertEquals(0, ((ListView) main.findViewById(R.id.lv_not_completed_order)).getCount());
    }

    @Test
    public void meTabShowsTheUserAndLogsOutAfterAsking() throws Exception {
        login(R.id.tv_ys, "ys", "123");
        FragmentActivity main = Robolectric.setupActivity(MainActivity3.class);
        settle();
        main.findViewById(R.id.rb_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(main, R.id.tv_exit);
        // The me page shows the stored user and firm name, and the firm type as the raw number
        // "3".
        assertEquals("司机小张", text(main, R.id.tv_user_name));
        assertEquals("顺达冷链运输公司", text(main, R.id.tv_company_name));
        assertEquals("3", text(main, R.id.tv_company_tpye));

        main.findViewById(R.id.tv_exit).performClick();
        // Cancelling must keep the token and start nothing.
        answer("确定注销吗？", DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prefs("IsLogin").getString("islogin", "").isEmpty());
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.tv_exit).performClick();
        // Confirming must log out fully, as assertLoggedOut checks.
        answer("确定注销吗？", DialogInterface.BUTTON_POSITIVE);
        assertLoggedOut(main);
    }

    @Test
    public void userScreenShowsTheUserAndLogsOut() throws Exception {
        login(R.id.tv_cc, "cc", "123");
        Userctivity user = Robolectric.setupActivity(Userctivity.class);
        assertEquals("4", text(user, R.id.type));
        // The name shows with four leading spaces, and the comparison includes them.
        assertEquals("    库管小赵", text(user, R.id.name));
        assertEquals("恒温仓储中心", text(user, R.id.company));
        user.findViewById(R.id.tv_zx).performClick();
        answer("确定注销吗？", DialogInterface.BUTTON_POSITIVE);
        assertLoggedOut(user);
        assertTrue(user.isFinishing());
    }

    @Test
    public void expiredLoginAsksToLogInAgainAndBlanksTheSession() throws Exception {
        login(R.id.tv_xs, "xs", "123");
        prefs("IsLogin").edit().putString("islogin", "expired").commit();
        Robolectric.setupActivity(MainActivity1.class);
        settle();
        // The main screen only shows a toast for the expired login. The two order screens below
        // must instead ask in a dialog and log out once it is confirmed.
        assertEquals("登录失效,您需要重新登录", ShadowToast.getTextOfLatestToast());

        for (Class<? extends Activity> screenClass : Arrays.asList(UnFinshedActivity.class, CompletedActivity.class)) {
            // Each pass sets the expired token and firm type 1 again, because the previous pass's
            // logout blanked both.
            prefs("IsLogin").edit().putString("islogin", "expired").commit();
            prefs("firmType").edit().putString("firmType", "1").commit();
            Activity screen = Robolectric.setupActivity(screenClass);
            settle();
            answer("登录失效", DialogInterface.BUTTON_POSITIVE);
            assertLoggedOut(screen);
        }
    }

    /** Logs in as user, checks the main screen login opened and taps each menu entry in turn. */
    private void walkMenu(int firmTypeViewId, String user, Class<? extends FragmentActivity> mainClass, String firmName,
            Object[] entries) throws Exception {
        // Clears the firm type saved by the previous walk, such as "1" after the xs pass.
        // Otherwise OneActivity would jump to that main screen instead of showing the form.
        prefs("firmType").edit().putString("firmType", "").commit();
        Intent next = login(firmTypeViewId, user, "123");
        assertEquals(mainClass.getName(), next.getComponent().getClassName());
        // The main screen is built from the very intent login returned, so any extras it carries
        // reach it.
        FragmentActivity main = Robolectric.buildActivity(mainClass, next).setup().get();
        settle();
        assertEquals(firmName, text(main, R.id.tv_header));
        // On a main screen the header's back button must be hidden.
        assertEquals(View.GONE, main.findViewById(R.id.btn_back).getVisibility());
        // The first entry's view must be on the visible page, so the home page is the one shown at
        // start.
        assertShown(main, (Integer) entries[0]);
        // Steps through the pairs two at a time; i / 2 numbers the entry in the failure message,
        // so i = 4 is entry 2.
        for (int i = 0; i < entries.length; i += 2) {
            main.findViewById((Integer) entries[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen its own tap started.
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(user + " entry " + i / 2, ((Class<?>) entries[i + 1]).getName(), opened.getComponent().getClassName());
        }
    }

    /** Of the tabs' pages, only the one holding viewId is shown. */
    private static void assertShown(FragmentActivity main, int viewId) {
        ViewGroup pages = (ViewGroup) main.findViewById(R.id.frameLayout);
        // The container must hold exactly four pages.
        assertEquals(4, pages.getChildCount());
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i);
            // A page must be visible exactly when it contains viewId. For tv_exit only the page
            // holding it may be visible, and each other page must be hidden.
            assertEquals("page " + i, page.findViewById(viewId) != null, page.getVisibility() == View.VISIBLE);
        }
    }

    /** Taps the button of the dialog on screen, which must have the given title. */
    private static void answer(String title, int button) {
        // Only the latest dialog is checked, so the dialog to answer must be the most recent one
        // shown.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        // Runs the work the button's handler queued, such as starting a screen, before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The session flags are blank, the screen closes and OneActivity opened, staying on the login form. */
    private static void assertLoggedOut(Activity from) {
        assertTrue(from.isFinishing());
        assertEquals("", prefs("IsLogin").getString("islogin", ""));
        // Both the token and the firm type must be blank; a firm type left behind would make the
        // next OneActivity skip the form.
        assertEquals("", prefs("firmType").getString("firmType", ""));
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(OneActivity.class.getName(), next.getComponent().getClassName());
        // A OneActivity built from that intent must start nothing, since with firmType blank it
        // stays on the form.
        OneActivity one = Robolectric.buildActivity(OneActivity.class, next).setup().get();
        assertNull(shadowOf(one).getNextStartedActivity());
    }
}
