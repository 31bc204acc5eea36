/*
 * Drives the login screens through their views against the local StubServer. Each test checks both
 * the screen started next and what login left in the preference files and in SPF. The requests
 * finish inside press and scan, so each assertion sees the server's answer already handled.
 * Several tests blank the saved address or firm type first, because OneActivity's behaviour
 * depends on what those preferences hold.
 */
package alnonor.cn.sale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import alnonor.cn.sale.AppTestCase;
import alnonor.cn.sale.R;
import alnonor.cn.sale.activity.storage.MainActivity4;
import alnonor.cn.sale.activity.xiaoshou.MainActivity1;
import alnonor.cn.sale.activity.yunshu.MainActivity3;
import alnonor.cn.sale.net.SPF;

/** Server address, log in and its checks, QR login, coming back logged in, LoginActivity. */
public class LoginTest extends AppTestCase {

    @Test
    public void loginStoresTheSessionAndOpensTheFirmsMainScreen() throws Exception {
        Intent next = login(R.id.tv_xs, "xs", "123");
        assertEquals(MainActivity1.class.getName(), next.getComponent().getClassName());
        // The stored token must be one the server issued to this user, so looking it up in
        // server.tokens ties the session to the reply.
        String token = prefs("IsLogin").getString("islogin", "");
        assertEquals("xs", server.tokens.get(token).LoginName);
        assertEquals("销售员小王", prefs("UserName").getString("UserName", ""));
        // FirmType and firmType are separate preference files, and both must hold "1"; the
        // lower-case one is what a later start reads, as savedFirmTypeOpensItsMainScreenAtOnce
        // shows.
        assertEquals("1", prefs("FirmType").getString("FirmType", ""));
        assertEquals("鲜果销售有限公司", prefs("FirmName").getString("FirmName", ""));
        assertEquals("6901234000028", prefs("FirmGLN").getString("FirmGLN", ""));
        assertEquals("1", prefs("firmType").getString("firmType", ""));
        // SPF's getters must report the same session as the preference files.
        assertEquals("1", SPF.getId());
        assertEquals("销售员小王", SPF.getUserName());
        assertEquals("鲜果销售有限公司", SPF.getFirmName());
        assertEquals("1", SPF.getFirmType());
    }

    @Test
    public void loginChecksItsFieldsAndShowsWhyItFailed() throws Exception {
        OneActivity one = Robolectric.setupActivity(OneActivity.class);
        // The checks run in the order empty user, empty password, then no firm type chosen, so
        // each call here trips only the first check that fails: "xs"/"123" with no firm gives the
        // firm-type message.
        assertEquals("用户名不能为空", tapLogin(one, "", "123"));
        assertEquals("密码不能为空", tapLogin(one, "xs", ""));
        assertEquals("请选择企业类型！", tapLogin(one, "xs", "123"));
        one.findViewById(R.id.tv_xs).performClick();
        // A wrong password must be refused and reported as a bad user name or password.
        assertEquals("用户名或密码错误", tapLogin(one, "xs", "456"));
        // With the server stopped the request fails and the no-network message is shown instead.
        server.stop();
        assertEquals("请链接网络！", tapLogin(one, "xs", "123"));
        // None of the failed attempts may have started a screen or stored a token.
        assertNull(shadowOf(one).getNextStartedActivity());
        assertEquals("", prefs("IsLogin").getString("islogin", ""));
    }

    @Test
    public void scannedServerAddressIsSavedAndUsed() throws Exception {
        prefs("http").edit().putString("http", "").commit();
        OneActivity one = Robolectric.setupActivity(OneActivity.class);
        // An empty scan result is ignored: the saved address stays empty.
        scan(one, R.id.tv_scan, "");
        assertEquals("", prefs("http").getString("http", ""));
        String address = "http://127.0.0.1:" + server.port();
        scan(one, R.id.tv_scan, address);
        assertEquals("网络端口配置成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(address, prefs("http").getString("http", ""));

        // Login with the scanned address in place must still open the type-3 screen.
        one.findViewById(R.id.tv_ys).performClick();
        tapLogin(one, "ys", "123");
        assertEquals(MainActivity3.class.getName(), shadowOf(one).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void qrLoginNeedsTheAddressAndAWellFormedCode() throws Exception {
        prefs("http").edit().putString("http", "").commit();
        OneActivity one = Robolectric.setupActivity(OneActivity.class);
        // Without a saved address the QR-login button only shows a toast and never starts the
        // scanner.
        one.findViewById(R.id.tv_scan_login).performClick();
        assertEquals("请先配置网络端口！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(one).getNextStartedActivityForResult());

        prefs("http").edit().putString("http", "http://127.0.0.1:" + server.port()).commit();
        // A two-part code is refused. The working form used below has three parts: firm type,
        // user, password.
        scan(one, R.id.tv_scan_login, "xs,123");
        assertEquals("扫码登录操作有误，请重新扫码！", ShadowToast.getTextOfLatestToast());
        // the address scanned next is an address again, not a login code
        scan(one, R.id.tv_scan, "http://127.0.0.1:" + server.port());
        assertEquals("网络端口配置成功！", ShadowToast.getTextOfLatestToast());
        // "4,cc,123" is split as type 4, user cc, password 123, so MainActivity4 opens and the
        // session belongs to cc.
        scan(one, R.id.tv_scan_login, "4,cc,123");
        assertEquals(MainActivity4.class.getName(), shadowOf(one).getNextStartedActivity().getComponent().getClassName());
        assertEquals("cc", server.tokens.get(prefs("IsLogin").getString("islogin", "")).LoginName);
        assertEquals("4", prefs("firmType").getString("firmType", ""));
    }

    @Test
    public void savedFirmTypeOpensItsMainScreenAtOnce() throws Exception {
        // With "3" saved, OneActivity must skip the form, start MainActivity3 and finish itself.
        prefs("firmType").edit().putString("firmType", "3").commit();
        OneActivity one = Robolectric.setupActivity(OneActivity.class);
        assertEquals(MainActivity3.class.getName(), shadowOf(one).getNextStartedActivity().getComponent().getClassName());
        assertTrue(one.isFinishing());
    }

    @Test
    public void loginActivityLogsInForTheFirmTypeOfItsIntent() throws Exception {
        // The firm type comes from the FirmType extra, so no firm button is tapped before logging
        // in.
        Intent intent = new Intent(app(), LoginActivity.class).putExtra("FirmType", "4");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // The empty-password check applies here too.
        assertEquals("密码不能为空", tapLogin(login, "cc", ""));
        tapLogin(login, "cc", "123");
        assertEquals(MainActivity4.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("cc", server.tokens.get(prefs("IsLogin").getString("islogin", "")).LoginName);
        assertEquals("库管小赵", prefs("UserName").getString("UserName", ""));
        assertEquals("4", prefs("FirmType").getString("FirmType", ""));
        assertEquals("恒温仓储中心", prefs("FirmName").getString("FirmName", ""));
        assertEquals("4", prefs("firmType").getString("firmType", ""));
    }

    /** Fills in the fields, taps 登录, lets the answer arrive and returns the latest toast. */
    private static String tapLogin(android.app.Activity screen, String user, String password) throws Exception {
        // Clears earlier toasts so the result can only be a toast shown by this tap.
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.edt_user)).setText(user);
        ((EditText) screen.findViewById(R.id.edt_psd)).setText(password);
        // press settles the request queue, so the server's answer has been handled before the
        // toast is read.
        press(screen, R.id.tv_login);
        return ShadowToast.getTextOfLatestToast();
    }
}
