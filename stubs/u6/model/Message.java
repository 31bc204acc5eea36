// Stands in for the handheld's RFID/barcode SDK (a device): the result of one U6 module call.
package u6.model;

public class Message {
	private int code;// 0 = success
	private String message;
	private String result;

	public Message(int code, String message, String result) {
		this.code = code;
		this.message = message;
		this.result = result;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getResult() {
		return result;
	}
}
