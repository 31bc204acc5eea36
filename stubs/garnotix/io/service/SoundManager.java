// Stands in for the handheld's RFID/barcode SDK (a device): the beep after a barcode read.
package garnotix.io.service;

import android.content.Context;
import android.util.Log;

public class SoundManager {
	public void initSounds(Context context) {
	}

	// The device's speaker is not here; the beep is only logged.
	public void playSound() {
		Log.i("SoundManager", "beep");
	}
}
