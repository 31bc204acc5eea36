// Stands in for the handheld's RFID/barcode SDK (a device): only declared by the callers, never used.
package u6.rfid.manager;

public class Manager {
}
