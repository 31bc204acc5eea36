// Stands in for the handheld's RFID/barcode SDK (a device): the beeps after a tag operation.
package u6.utils;

import android.util.Log;

public class Tools {
	// The device's buzzer is not here; the beeps are only logged.
	public static void playSuccessMedia() {
		Log.i("Tools", "success beep");
	}

	public static void playFailureMedia() {
		Log.i("Tools", "failure beep");
	}
}
