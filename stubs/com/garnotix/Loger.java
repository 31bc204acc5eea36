// Stands in for the handheld's RFID/barcode SDK (a device): its disk log, written to the Android log here.
package com.garnotix;

import android.util.Log;

public class Loger {
	public static void disk_log(String tag, String msg, String device) {
		Log.i(tag, device + ": " + msg);
	}
}
