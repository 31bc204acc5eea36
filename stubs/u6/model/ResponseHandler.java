// Stands in for the handheld's RFID/barcode SDK (a device): callback of an inventory.
package u6.model;

public class ResponseHandler {
	/** data is a List<Tag> of the tags seen in one round. */
	public void onSuccess(String msg, Object data, byte[] parameters) {
	}

	public void onFailure(String msg) {
	}
}
