// Stands in for the handheld's RFID/barcode SDK (a device): the U6 RFID module's operations.
package u6.operation;

import u6.model.Message;
import u6.model.ResponseHandler;

public interface IUSeries {
	Message openSerialPort(String moduleName);

	Message closeSerialPort();

	Message modulePowerOn(String moduleName);

	Message modulePowerOff(String moduleName);

	void startInventory(ResponseHandler handler);

	void stopInventory();

	Message readTagMemory(byte[] EPC, byte memBank, byte wordCnt, byte wordAdd, byte[] password);

	Message writeTagMemory(byte[] EPC, byte memBank, byte wordCnt, byte wordAdd, byte[] data, byte[] password);
}
