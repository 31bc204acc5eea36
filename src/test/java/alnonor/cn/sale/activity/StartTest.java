/*
 * Drives launch and exit through Robolectric. The splash screen is built from the package's
 * launcher intent, and its countdown is stepped by idling the main looper. The login screen is
 * then built from the intent the splash started. The back-key test checks the two-press exit.
 */
package alnonor.cn.sale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import alnonor.cn.sale.AppTestCase;
import alnonor.cn.sale.R;
import alnonor.cn.sale.utils.DataCache;
import cn.jpush.android.api.JPushInterface;

/** Launch and leaving the app. */
public class StartTest extends AppTestCase {

    @Test
    public void launcherCountsDownThenOpensLoginWithThePushId() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        assertEquals("2秒", text(splash.get(), R.id.textView));
        // Each second of looper time takes the label down by one, from 2秒 to 1秒; at zero the next
        // screen is started and the splash screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1秒", text(splash.get(), R.id.textView));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(OneActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        // Even after the screen is finishing, two more seconds of idling still update its label to
        // 0秒.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("0秒", text(splash.get(), R.id.textView));

        // The push ID is checked once OneActivity has been built from the captured intent; it must
        // match the ID JPush reports for the app.
        Robolectric.buildActivity(OneActivity.class, next).setup();
        assertFalse(DataCache.GetRegisterID().isEmpty());
        assertEquals(JPushInterface.getRegistrationID(app()), DataCache.GetRegisterID());
    }

    @Test
    public void backTwiceClosesTheHeldScreensThenLeaves() throws Exception {
        Userctivity held = Robolectric.setupActivity(Userctivity.class);
        OneActivity one = Robolectric.setupActivity(OneActivity.class);

        // The first back press only shows the warning toast and finishes the other open screen,
        // leaving the login screen up.
        one.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(held.isFinishing());
        assertFalse(one.isFinishing());

        // A second press then closes the login screen too.
        one.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(one.isFinishing());
    }
}
