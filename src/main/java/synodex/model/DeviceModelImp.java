/*
 * Declares reading and writing a Device list as XML, and finding or reloading one Device by scan
 * data.
 */
package synodex.model;

import synodex.entry.Device;

import java.util.List;

public interface DeviceModelImp {
	List<Device> readXML();
	void writeXML(List<Device> listDevices, int iType);
	Device getDeviceFromModel(String scanData);//根据扫描数据获取model
	Device reLoadDevice(String scanData);//根据扫描数据重新获取对应的设备并刷新model
}
