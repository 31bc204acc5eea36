/*
 * Covers the packaging firm's tag read and write screen. A scanned barcode is looked up, and its
 * EPC fills the write field. tv_write writes that field to the tag, and tv_read reads the tag back
 * into et_data. With no saved device setup, whether at start or after the serial port closes while
 * the screen is paused, the screen opens the setup screen and finishes.
 */
package alnonor.cn.sale.activity.trank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import java.util.Arrays;

import garnotix.io.service.IOManager;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import synodex.activity.SetAndSaveActivity;
import synodex.entry.Device;
import synodex.model.DeviceModel;
import u6.operation.U6Series;

import alnonor.cn.sale.AppTestCase;
import alnonor.cn.sale.R;

public class ReadAndWriteTest extends AppTestCase {

    @Test
    public void barcodeEpcIsWrittenToTagAndReadBack() throws Exception {
        Activity a = open(true);
        IOManager.scan("XX0000");
        settle();
        // An unknown code gives a toast and leaves the write field empty.
        assertEquals("编码不存在", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(a, R.id.et_write_data));
        IOManager.scan("TP0901");
        settle();
        assertEquals("E28011700000000000010901", text(a, R.id.et_write_data));
        // Writing reports success with a toast at once; reading posts its result to the main
        // looper, so the looper is idled before the check.
        a.findViewById(R.id.tv_write).performClick();
        assertEquals("写入标签成功", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.tv_read).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("E28011700000000000010901", text(a, R.id.et_data));
    }

    @Test
    public void writeRefusesWrongLengthAndNonHexData() throws Exception {
        Activity a = open(true);
        a.findViewById(R.id.tv_read).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String before = text(a, R.id.et_data);
        // An EPC read from the tag is 24 hex digits, which is 96 bits.
        assertEquals(24, before.length());
        ((TextView) a.findViewById(R.id.et_write_data)).setText("E280117000000000000109");
        a.findViewById(R.id.tv_write).performClick();
        assertEquals("数据长度错误", ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.et_write_data)).setText("E28011700000000000010G01");
        a.findViewById(R.id.tv_write).performClick();
        assertEquals("数据格式错误", ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.et_data)).setText("");
        a.findViewById(R.id.tv_read).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, text(a, R.id.et_data));
    }

    @Test
    public void withoutDeviceSetupOpensSetupScreen() throws Exception {
        Activity a = open(false);
        assertEquals(SetAndSaveActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void portClosedWhileAwayOpensSetupScreenOnReturn() throws Exception {
        // Saves one device entry on /dev/ttyS1 at 9600, so the screen starts normally.
        new DeviceModel(app()).writeXML(Arrays.asList(new Device("BH", "/dev/ttyS1", 9600)), 0);
        ActivityController<ReadAndWriteActivity2> screen = Robolectric.buildActivity(ReadAndWriteActivity2.class).setup();
        screen.pause();
        // Closing the port while the screen is paused makes resume send the user to the setup
        // screen.
        U6Series.getInstance().closeSerialPort();
        screen.resume();
        assertEquals(SetAndSaveActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.get().isFinishing());
    }

    /** With or without the handheld set up, logs in as the packaging firm and opens the screen from its menu. */
    private Activity open(boolean deviceSetUp) throws Exception {
        if (deviceSetUp) {
            new DeviceModel(app()).writeXML(Arrays.asList(new Device("BH", "/dev/ttyS1", 9600)), 0);
        }
        return open(R.id.tv_sc, "sc", R.id.tv_read_write);
    }
}
