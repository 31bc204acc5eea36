/*
 * Opens the shared track screen from the sale menu, scans a shipment code and reads the AMap map
 * back. The map holds one polyline through every logged point, in log order. Each point that
 * carries a reading gets one marker, titled with its temperature and humidity. An unknown code
 * shows the server's message and draws nothing.
 */
package alnonor.cn.sale.activity.xiaoshou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import alnonor.cn.sale.AppTestCase;
import alnonor.cn.sale.R;
import alnonor.cn.sale.activity.yunshu.TrajectoryActivity;
import stubserver.StubServer;

/** A shipment's track on the map, opened from the sale menu. */
public class SaleTrajectoryTest extends AppTestCase {

    @Test
    public void drawsTheShipmentTrackWithReadings() throws Exception {
        TrajectoryActivity screen = open(R.id.tv_xs, "xs", R.id.tv_trajectory);
        scan(screen, R.id.tv_fahuodanhao, "FH0002");
        assertEquals("FH0002", text(screen, R.id.tv_fahuodanhao));

        // The map is taken from the screen's MapView so the test can inspect what was drawn.
        AMap map = ((MapView) screen.findViewById(R.id.map)).getMap();
        assertEquals(1, map.getPolylines().size());
        StringBuilder line = new StringBuilder();
        for (LatLng point : map.getPolylines().get(0).getPoints()) {
            // Each point is written as latitude, a space, longitude and a semicolon.
            line.append(point.latitude).append(' ').append(point.longitude).append(';');
        }
        assertEquals("30.2741 120.1551;30.281 120.1803;30.2905 120.212;", line.toString());
        StringBuilder markers = new StringBuilder();
        for (Marker marker : map.getMarkers()) {
            markers.append(marker.getPosition().latitude).append(' ').append(marker.getPosition().longitude)
                    .append(' ').append(marker.getTitle()).append(';');
        }
        // Each title is 温度: with the temperature, then a line break, then 湿度: with the humidity.
        assertEquals("30.2741 120.1551 温度:4.1\n湿度:60;30.281 120.1803 温度:4.4\n湿度:59;30.2905 120.212 温度:3.9\n湿度:58;",
                markers.toString());

        StubServer.Point withoutReading = new StubServer.Point();
        withoutReading.Latitude = "30.2";
        withoutReading.Longitude = "120.1";
        // FH0001's log is replaced with a point that has no readings, followed by FH0002's third
        // point.
        server.data.GpsLogs.put("FH0001", Arrays.asList(withoutReading, server.data.GpsLogs.get("FH0002").get(2)));
        scan(screen, R.id.tv_fahuodanhao, "FH0001");
        // Scanning a new code replaces the old track rather than adding to it: there is still one
        // line, now of two points, and only the point with readings gets a marker.
        assertEquals(1, map.getPolylines().size());
        assertEquals(2, map.getPolylines().get(0).getPoints().size());
        assertEquals("温度:3.9\n湿度:58", map.getMarkers().get(0).getTitle());
        assertEquals(1, map.getMarkers().size());
    }

    @Test
    public void unknownShipmentShowsTheServerMessage() throws Exception {
        TrajectoryActivity screen = open(R.id.tv_xs, "xs", R.id.tv_trajectory);
        scan(screen, R.id.tv_fahuodanhao, "FH9999");
        assertEquals("未找到该单号的轨迹", ShadowToast.getTextOfLatestToast());
        AMap map = ((MapView) screen.findViewById(R.id.map)).getMap();
        assertTrue(map.getPolylines().isEmpty());
        assertTrue(map.getMarkers().isEmpty());
    }
}
