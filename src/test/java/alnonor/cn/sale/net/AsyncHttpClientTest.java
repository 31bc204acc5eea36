/*
 * Runs AsyncHttpClient against the StubServer's port the way the app calls it: form fields and an
 * optional header map go to execute, and the parsed JSON reply arrives through PostRunnable on the
 * main thread. A login yields a token that the server records, and that token sent as a header
 * then authorises a list query. A stopped server gives the callback null.
 */
package alnonor.cn.sale.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import alnonor.cn.sale.AppTestCase;

/** Asynchronous form post through HttpUtils.post. */
public class AsyncHttpClientTest extends AppTestCase {

    /**
     * Collects callback results; post() takes each one out, so the list holds at most one between
     * calls.
     */
    private final List<JSONObject> answers = new ArrayList<>();

    @Test
    public void formAndHeadersReachTheServerAndTheAnswerComesBackOnTheMainThread() throws Exception {
        String api = "http://127.0.0.1:" + server.port() + "/api/";
        Map<String, String> form = new HashMap<>();
        form.put("LoginName", "ys");
        form.put("Password", "123");
        form.put("FirmType", "3");
        JSONObject login = post(api + "app/Login/Login", form);
        assertEquals("顺达冷链运输公司", login.getJSONObject("Data").getString("FirmName"));
        String token = login.getJSONObject("Data").getString("Token");
        assertEquals("ys", server.tokens.get(token).LoginName);

        Map<String, String> headers = new HashMap<>();
        headers.put("Token", token);
        JSONObject bills = post(api + "BillManager/QueryNewOrderList", new HashMap<String, String>(), headers);
        assertEquals(1, bills.getInt("StatusCode"));
        assertEquals("FH0001", bills.getJSONArray("Data").getJSONObject(0).getString("OrderNumber"));

        server.stop();
        assertNull(post(api + "app/Login/Login", form));
    }

    /** Runs the client as its callers do and returns what its PostRunnable got on the main thread. */
    @SafeVarargs
    private final JSONObject post(String url, Map<String, String>... maps) throws Exception {
        final Thread main = Thread.currentThread();
        AsyncHttpClient client = new AsyncHttpClient(url, new AsyncHttpClient.PostRunnable() {
            @Override
            public void run(JSONObject json) {
                assertSame(main, Thread.currentThread());
                answers.add(json);
            }
        });
        // get() blocks until the background request ends; the main-thread callback then waits in
        // the main looper until idle() on the next line runs it.
        client.execute(maps).get();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one callback per request, including the failed one after server.stop().
        assertEquals(1, answers.size());
        return answers.remove(0);
    }
}
