// Stands in for the handheld's RFID/barcode SDK (a device): a device set up for a model.
package synodex.entry;

public class Device {
	private String model;
	private String serialPort;
	private int baudRate;

	public Device(String model, String serialPort, int baudRate) {
		this.model = model;
		this.serialPort = serialPort;
		this.baudRate = baudRate;
	}

	public String getModel() {
		return model;
	}

	public String getSerialPort() {
		return serialPort;
	}

	public int getBaudRate() {
		return baudRate;
	}

	// No power switch here.
	public void powerOn() {
	}

	public void powerOff() {
	}
}
