// Stands in for the handheld's RFID/barcode SDK (a device): the barcode scanner's serial port.
package garnotix.io.service;

import android.os.Handler;

import java.nio.charset.StandardCharsets;

public enum IOManager {
	INSTANCE;

	private Handler handler;// set while the port is open

	public void InitComm(Handler handler) {
		this.handler = handler;
	}

	public void DeInitComm() {
		handler = null;
	}

	// The routines the device uses on another Android release; the same port here.
	public void InitCommA(Handler handler) {
		InitComm(handler);
	}

	public void DeInitCommA() {
		DeInitComm();
	}

	/**
	 * What the scan key reads: the barcode goes to the open port's handler as what 0 with its UTF-8 bytes
	 * as obj. With the port closed it is lost.
	 */
	public static void scan(String barcode) {
		Handler h = INSTANCE.handler;
		if (h != null) {
			h.obtainMessage(0, barcode.getBytes(StandardCharsets.UTF_8)).sendToTarget();
		}
	}
}
