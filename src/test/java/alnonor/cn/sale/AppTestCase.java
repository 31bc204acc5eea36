package alnonor.cn.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.yzq.zxinglibrary.android.CaptureActivity;

import java.lang.reflect.Field;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import alnonor.cn.sale.activity.OneActivity;
import alnonor.cn.sale.net.NetWorkManager;
import stubserver.StubServer;

/**
 * Runs each test against a fresh stand-in server on a free loopback port, which the app's settings
 * point at, with the camera permission granted by the host.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start("stubs/stubserver/sample-data.json", 0);
        String base = "http://127.0.0.1:" + server.port();
        prefs("http").edit().putString("http", base).putString("baseUrl_get", base + "/").commit();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static android.content.SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Runs the main looper until every request the app made, and those their answers made, is done. */
    @SuppressWarnings("unchecked")
    protected static void settle() throws Exception {
        Field field = RequestQueue.class.getDeclaredField("mCurrentRequests");
        field.setAccessible(true);
        Set<?> current = (Set<?>) field.get(NetWorkManager.getInstance().getRequestQueue());
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (current) {
                if (current.isEmpty()) {
                    return;
                }
            }
            Thread.sleep(10);
        }
        fail("requests still open: " + current);
    }

    /** For each code, taps the view that opens the scanner and hands the code in as what the camera read. */
    protected static void scan(Activity activity, int viewId, String... codes) throws Exception {
        for (String code : codes) {
            activity.findViewById(viewId).performClick();
            ShadowActivity shadow = shadowOf(activity);
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
            shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("codedContent", code));
            settle();
        }
    }

    protected static void press(Activity activity, int viewId) throws Exception {
        activity.findViewById(viewId).performClick();
        settle();
    }

    /** Starts the screen that intent names, as the host does, and runs its first requests. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Logs in with password 123, then opens the menu entry menuEntryId of the firm's main screen. */
    protected static <T extends Activity> T open(int firmTypeViewId, String user, int menuEntryId) throws Exception {
        Activity main = start(login(firmTypeViewId, user, "123"));
        main.findViewById(menuEntryId).performClick();
        return start(shadowOf(main).getNextStartedActivity());
    }

    /** Logs in on OneActivity as the user does and returns the screen it opened. */
    protected static Intent login(int firmTypeViewId, String user, String password) throws Exception {
        OneActivity one = Robolectric.setupActivity(OneActivity.class);
        one.findViewById(firmTypeViewId).performClick();
        ((EditText) one.findViewById(R.id.edt_user)).setText(user);
        ((EditText) one.findViewById(R.id.edt_psd)).setText(password);
        one.findViewById(R.id.tv_login).performClick();
        settle();
        return shadowOf(one).getNextStartedActivity();
    }

    protected static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /** The text of view rowViewId in each row of the list, laid out as the user sees it. */
    protected static String rows(Activity activity, int listId, int rowViewId) {
        ListView list = (ListView) activity.findViewById(listId);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView view = (TextView) list.getAdapter().getView(i, null, list).findViewById(rowViewId);
            sb.append(sb.length() == 0 ? "" : ",").append(view.getText());
        }
        return sb.toString();
    }

    /** Each tray listed on an order screen as "code state". */
    protected static String trays(Activity screen) {
        String[] codes = rows(screen, R.id.listview, R.id.tuopan).split(",");
        String[] states = rows(screen, R.id.listview, R.id.saomiao).split(",");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < codes.length; i++) {
            sb.append(i == 0 ? "" : ",").append(codes[i]).append(' ').append(states[i]);
        }
        return sb.toString();
    }

    protected StubServer.Order order(String code) {
        for (StubServer.Order order : server.data.Orders) {
            if (order.Code.equals(code)) {
                return order;
            }
        }
        throw new AssertionError("no order " + code);
    }

    protected StubServer.Item item(String code) {
        for (StubServer.Item item : server.data.Items) {
            if (item.Code.equals(code)) {
                return item;
            }
        }
        throw new AssertionError("no item " + code);
    }
}
