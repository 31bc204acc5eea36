/*
 * Keeps a cached device list that the constructor loads from the XML file. Only writeXML, after a
 * write that completes, and reLoadDevice replace the cache; readXML on its own just returns a
 * fresh list. Lookups by model use the cache, so a change another instance writes to the file is
 * seen here only after reLoadDevice rereads it.
 */
package synodex.model;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import synodex.entry.Device;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the devices set up on this handheld in devices.xml in the app's files dir:
 * {@code <devices><device model="BH" serialPort="/dev/ttyS1" baudRate="9600"/></devices>}.
 */
public class DeviceModel implements DeviceModelImp {
	private File file;
	/**
	 * Used by getDeviceFromModel. It is never null, because readXML always returns a list, empty
	 * on failure.
	 */
	private List<Device> devices;

	public DeviceModel(Context context) {
		file = new File(context.getFilesDir(), "devices.xml");
		devices = readXML();
	}

	// No file yet, or one that cannot be read, gives an empty list.
	@Override
	public List<Device> readXML() {
		List<Device> list = new ArrayList<Device>();
		if (!file.exists()) {
			return list;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				// Every device start tag adds an entry, at any depth. A missing or non-numeric
				// baudRate throws and ends the parse, so the list returned holds only the devices
				// read before it.
				for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
					if (type == XmlPullParser.START_TAG && "device".equals(parser.getName())) {
						list.add(new Device(parser.getAttributeValue(null, "model"),
								parser.getAttributeValue(null, "serialPort"),
								Integer.parseInt(parser.getAttributeValue(null, "baudRate"))));
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	// Writes the whole list over the file; iType is not used here.
	@Override
	public void writeXML(List<Device> listDevices, int iType) {
		try {
			// Opening the stream empties the file first. A failure mid-write leaves a partial
			// file, and the cache keeps the old list because the assignment below is skipped.
			FileOutputStream out = new FileOutputStream(file);
			try {
				XmlSerializer serializer = Xml.newSerializer();
				serializer.setOutput(out, "UTF-8");
				serializer.startDocument("UTF-8", true);
				serializer.startTag(null, "devices");
				for (Device device : listDevices) {
					serializer.startTag(null, "device");
					serializer.attribute(null, "model", device.getModel());
					serializer.attribute(null, "serialPort", device.getSerialPort());
					serializer.attribute(null, "baudRate", String.valueOf(device.getBaudRate()));
					serializer.endTag(null, "device");
				}
				serializer.endTag(null, "devices");
				serializer.endDocument();
			} finally {
				out.close();
			}
			devices = listDevices;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Device getDeviceFromModel(String scanData) {
		for (Device device : devices) {
			// Matching is exact and case-sensitive, and the first match wins. A device with a null
			// model throws here, and a null scanData simply finds nothing.
			if (device.getModel().equals(scanData)) {
				return device;
			}
		}
		return null;
	}

	@Override
	public Device reLoadDevice(String scanData) {
		devices = readXML();
		return getDeviceFromModel(scanData);
	}
}
