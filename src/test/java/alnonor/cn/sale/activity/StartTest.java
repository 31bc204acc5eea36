package alnonor.cn.sale.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import alnonor.cn.sale.AppTestCase;
import alnonor.cn.sale.R;
import alnonor.cn.sale.activity.xiaoshou.MainActivity1;

public class StartTest extends AppTestCase {

    @Test
    public void launcherCountsDownThenOpensLogin() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1秒", text(splash.get(), R.id.textView));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(OneActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginOpensTheFirmsMainScreen() throws Exception {
        Intent next = login(R.id.tv_xs, "xs", "123");
        assertEquals(MainActivity1.class.getName(), next.getComponent().getClassName());
        assertEquals("1", prefs("firmType").getString("firmType", ""));
    }
}
