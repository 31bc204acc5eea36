// Stands in for the handheld's RFID/barcode SDK (a device): the U6 RFID module, with one simulated tag in
// its field. The serial port and the module always open.
package u6.operation;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import u6.model.Message;
import u6.model.ResponseHandler;
import u6.model.Tag;
import u6.rfid.utils.DataTools;

public class U6Series implements IUSeries {
	private static Context context;
	private static U6Series instance;

	private boolean portOpen;
	private boolean powered;
	private Handler mainHandler;
	private ResponseHandler inventoryHandler;// set while inventorying
	// The tag's memory banks: 0 reserved (kill and access passwords), 1 EPC (CRC, PC, EPC), 2 TID, 3 user.
	private final byte[][] banks = {
			new byte[8],
			DataTools.HexString2Bytes("0000" + "3000" + "E20000000000000000000001"),
			DataTools.HexString2Bytes("E20000000000000000000001"),
			new byte[16] };

	public static void setContext(Context c) {
		context = c;
	}

	public static U6Series getInstance() {
		if (instance == null) {
			instance = new U6Series();
		}
		return instance;
	}

	public Message openSerialPort(String moduleName) {
		portOpen = true;
		return ok("");
	}

	public Message closeSerialPort() {
		stopInventory();
		portOpen = false;
		powered = false;
		return ok("");
	}

	public Message modulePowerOn(String moduleName) {
		if (!portOpen) {
			return fail("serial port not open");
		}
		powered = true;
		return ok("");
	}

	public Message modulePowerOff(String moduleName) {
		stopInventory();
		powered = false;
		return ok("");
	}

	/** Reports the tag to handler on the main thread at once, then every 100 ms until stopInventory. */
	public void startInventory(ResponseHandler handler) {
		if (!powered) {
			handler.onFailure("module not powered");
			return;
		}
		stopInventory();
		inventoryHandler = handler;
		mainHandler = new Handler(context.getMainLooper());
		mainHandler.post(round);
	}

	public void stopInventory() {
		inventoryHandler = null;
		if (mainHandler != null) {
			mainHandler.removeCallbacks(round);
		}
	}

	private final Runnable round = new Runnable() {
		public void run() {
			if (inventoryHandler == null) {
				return;
			}
			List<Tag> tags = new ArrayList<Tag>();
			Tag tag = new Tag();
			tag.epc = hex(epc());
			tags.add(tag);
			inventoryHandler.onSuccess("success", tags, null);
			if (inventoryHandler != null) {
				mainHandler.postDelayed(this, 100);
			}
		}
	};

	/** Returns the words read as upper-case hex text. */
	public Message readTagMemory(byte[] EPC, byte memBank, byte wordCnt, byte wordAdd, byte[] password) {
		Message m = check(EPC, memBank, wordCnt, wordAdd);
		if (m != null) {
			return m;
		}
		return ok(hex(Arrays.copyOfRange(banks[memBank], wordAdd * 2, (wordAdd + wordCnt) * 2)));
	}

	public Message writeTagMemory(byte[] EPC, byte memBank, byte wordCnt, byte wordAdd, byte[] data, byte[] password) {
		Message m = check(EPC, memBank, wordCnt, wordAdd);
		if (m != null) {
			return m;
		}
		if (data == null || data.length != wordCnt * 2) {
			return fail("data length error");
		}
		System.arraycopy(data, 0, banks[memBank], wordAdd * 2, data.length);
		return ok("");
	}

	/**
	 * The EPC given selects the tag; the bytes of "cancel" select none, so the tag in the field is used.
	 * Returns null when the operation may go on.
	 */
	private Message check(byte[] EPC, byte memBank, byte wordCnt, byte wordAdd) {
		if (!powered) {
			return fail("module not powered");
		}
		if (!"cancel".equals(new String(EPC)) && !Arrays.equals(EPC, epc())) {
			return fail("no tag");
		}
		if (memBank < 0 || memBank > 3 || wordAdd < 0 || wordCnt <= 0
				|| (wordAdd + wordCnt) * 2 > banks[memBank].length) {
			return fail("memory address out of range");
		}
		return null;
	}

	// The EPC is the number of words the PC word (EPC bank word 1) gives in its top 5 bits, from word 2.
	private byte[] epc() {
		int words = (banks[1][2] & 0xFF) >> 3;
		return Arrays.copyOfRange(banks[1], 4, 4 + words * 2);
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	private static Message ok(String result) {
		return new Message(0, "success", result);
	}

	private static Message fail(String message) {
		return new Message(1, message, null);
	}
}
