/*
 * Sends MyReceiver cn.jpush.android broadcast actions, idles the main looper, and checks what
 * follows. Custom messages turn into the app's own broadcasts, chosen by the Flag in their extra
 * JSON. An opened notification starts TestActivity, which shows either the alert text or the rl
 * layout.
 */
package alnonor.cn.sale.tuisong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import alnonor.cn.sale.AppTestCase;
import alnonor.cn.sale.R;

/** Push messages: what MyReceiver does with the push broadcasts it gets. */
public class MyReceiverTest extends AppTestCase {

    @Test
    public void customMessagesAreRebroadcastByTheirFlag() {
        // Flag 1 with a BillID sends two broadcasts, all and product, with empty content; Flag 2
        // sends product with the message JSON as its content.
        assertEquals("[com.gxhy.lenglian.all=, com.gxhy.lenglian.product=]", push("{\"Flag\":\"1\"}", "{\"BillID\":\"JD0001\"}"));
        assertEquals("[com.gxhy.lenglian.product={\"BillID\":\"FH0001\"}]", push("{\"Flag\":\"2\"}", "{\"BillID\":\"FH0001\"}"));
        // A message with no BillID, an unhandled Flag or no Flag at all leads to no broadcast.
        assertEquals("[]", push("{\"Flag\":\"1\"}", "{\"Other\":\"JD0001\"}"));
        assertEquals("[]", push("{\"Flag\":\"3\"}", "{\"BillID\":\"JD0001\"}"));
        assertEquals("[]", push("{}", "{\"BillID\":\"JD0001\"}"));
    }

    @Test
    public void openedNotificationShowsItsAlertOnTestActivity() {
        TestActivity shown = open(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .putExtra("cn.jpush.android.ALERT", "进店单JD0001已确认"));
        assertEquals("进店单JD0001已确认", text(shown, R.id.tv_text));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.tv_text).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.rl).getVisibility());

        shown = open(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "通知"));
        // With only a title and no alert, the text view is hidden and rl shows instead.
        assertEquals(View.GONE, shown.findViewById(R.id.tv_text).getVisibility());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.rl).getVisibility());
    }

    /** Sends a custom message and returns the app's own broadcasts it led to, as action=content. */
    private static String push(String extra, String message) {
        // The recorded broadcasts include the one sent next, so index before is that intent, and
        // the app's own broadcasts start at before + 1.
        int before = shadowOf(app()).getBroadcastIntents().size();
        app().sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .putExtra("cn.jpush.android.EXTRA", extra).putExtra("cn.jpush.android.MESSAGE", message));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> sent = new ArrayList<>();
        List<Intent> all = shadowOf(app()).getBroadcastIntents();
        for (Intent i : all.subList(before + 1, all.size())) {
            sent.add(i.getAction() + "=" + i.getStringExtra("content"));
        }
        return sent.toString();
    }

    /** Sends the notification broadcast and starts the screen it asked for. */
    private static TestActivity open(Intent opened) {
        app().sendBroadcast(opened);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), started.getComponent().getClassName());
        // A receiver has no activity task, and Android needs this flag to start an activity from
        // such a context.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return Robolectric.buildActivity(TestActivity.class, started).setup().get();
    }
}
