// Stands in for the handheld's RFID/barcode SDK (a device): a tag seen by an inventory.
package u6.model;

public class Tag {
	public String epc;// hex text
}
