// Stands in for the handheld's RFID/barcode SDK (a device): hex text helpers.
package u6.utils;

public class StringTool {
	/** Cuts text into pieces of len characters; the last piece may be shorter. */
	public static String[] stringToStringArray(String text, int len) {
		String[] pieces = new String[(text.length() + len - 1) / len];
		for (int i = 0; i < pieces.length; i++) {
			pieces[i] = text.substring(i * len, Math.min(i * len + len, text.length()));
		}
		return pieces;
	}

	/** Parses the first count pieces as hex bytes; a piece that is not hex throws NumberFormatException. */
	public static byte[] stringArrayToByteArray(String[] pieces, int count) {
		byte[] bytes = new byte[count];
		for (int i = 0; i < count; i++) {
			bytes[i] = (byte) Integer.parseInt(pieces[i], 16);
		}
		return bytes;
	}
}
