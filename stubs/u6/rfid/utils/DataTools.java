// Stands in for the handheld's RFID/barcode SDK (a device): hex text to bytes.
package u6.rfid.utils;

public class DataTools {
	/** "E280A1" -> {0xE2, 0x80, 0xA1}; an odd last digit stands alone. */
	public static byte[] HexString2Bytes(String hex) {
		byte[] bytes = new byte[(hex.length() + 1) / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, Math.min(i * 2 + 2, hex.length())), 16);
		}
		return bytes;
	}
}
