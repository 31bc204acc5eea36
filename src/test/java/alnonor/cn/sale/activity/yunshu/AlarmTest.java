/*
 * Checks the alarm badge (police_number) on MainActivity3 and the PoliceActivity list opened from
 * it, for the ys login, against the alarms in server.data. The menu and the list are driven as two
 * activities. The list is built from the intent the menu started, and the menu is stopped; back()
 * brings the menu back whenever its badge must be read, so each read follows a resume. Tapping a
 * row accepts that alarm on the server, and the list reloads without it.
 */
package alnonor.cn.sale.activity.yunshu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import alnonor.cn.sale.AppTestCase;
import alnonor.cn.sale.R;
import stubserver.StubServer;

/** Transport firm: the alarm count badge on the menu and the alarm list. */
public class AlarmTest extends AppTestCase {

    @Test
    public void badgeShowsAlarmCount() throws Exception {
        ActivityController<MainActivity3> home = home();
        assertBadge(home, View.VISIBLE, "3");
    }

    @Test
    public void acceptAlarmFromList() throws Exception {
        Activity list = openList(home());
        assertEquals("1,2,3", rows(list, R.id.listview, R.id.tv_code));
        assertEquals("温度超过上限,温度低于下限,温度超过上限", rows(list, R.id.listview, R.id.tv_alarmContent));

        // Row 1 of "1,2,3" is alarm 2; after it is accepted, the list reads "1,3".
        tap(list, 1);
        View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
        assertEquals("2 -3.2 温度低于下限", text(popup, R.id.tv_code) + " " + text(popup, R.id.tv_RealTemperature)
                + " " + text(popup, R.id.tv_alarmContent));
        assertTrue(alarm(2).AbnormalIsAccept);
        assertEquals("1,3", rows(list, R.id.listview, R.id.tv_code));
    }

    /** The badge falls as alarms are accepted, hides at 0 and shows again for a new alarm; the list gives way to the hint. */
    @Test
    public void badgeAndListFollowAcceptedAlarms() throws Exception {
        ActivityController<MainActivity3> home = home();
        Activity list = openList(home);
        // Each tap takes row 0, so the list goes from 1,2,3 to 2,3 here, then to 3 and to empty on
        // the two taps below, while the badge reads 3, then 2, then is hidden.
        tap(list, 0);
        back(home);
        assertBadge(home, View.VISIBLE, "2");

        tap(list, 0);
        tap(list, 0);
        assertEquals(View.GONE, list.findViewById(R.id.listview).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.police_tishi).getVisibility());
        back(home);
        assertEquals(View.GONE, home.get().findViewById(R.id.police_number).getVisibility());

        StubServer.Alarm fresh = new StubServer.Alarm();
        fresh.Code = 4;
        // Copying alarm 1's FirmGln gives the new alarm the same firm as the three accepted ones,
        // so it is counted on the next resume.
        fresh.FirmGln = alarm(1).FirmGln;
        server.data.Alarms.add(fresh);
        back(home);
        assertBadge(home, View.VISIBLE, "1");
    }

    private ActivityController<MainActivity3> home() throws Exception {
        ActivityController<MainActivity3> home = Robolectric.buildActivity(MainActivity3.class,
                login(R.id.tv_ys, "ys", "123")).setup();
        settle();
        return home;
    }

    /** Opens the alarm list from police_message on the menu; the menu goes to the background. */
    private static Activity openList(ActivityController<MainActivity3> home) throws Exception {
        home.get().findViewById(R.id.police_message).performClick();
        Activity list = Robolectric.buildActivity(PoliceActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
        // Stopping the menu leaves the list in front until back() resumes the menu.
        home.pause().stop();
        settle();
        return list;
    }

    /** The menu comes to the front again. */
    private static void back(ActivityController<MainActivity3> home) throws Exception {
        home.restart().start().resume();
        settle();
        // The menu is stopped again after the read, so later taps still act on the list with the
        // menu in the background.
        home.pause().stop();
    }

    private static void tap(Activity list, int position) throws Exception {
        ListView view = (ListView) list.findViewById(R.id.listview);
        // The row view comes from the adapter itself, and the position doubles as the item id.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
        settle();
    }

    private static void assertBadge(ActivityController<MainActivity3> home, int visibility, String count) {
        assertEquals(visibility, home.get().findViewById(R.id.police_number).getVisibility());
        assertEquals(count, text(home.get(), R.id.police_number));
    }

    private static String text(View view, int id) {
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }

    private StubServer.Alarm alarm(int code) {
        for (StubServer.Alarm a : server.data.Alarms) {
            if (a.Code == code) {
                return a;
            }
        }
        // A missing code fails the test with a message instead of returning null.
        throw new AssertionError("no alarm " + code);
    }
}
