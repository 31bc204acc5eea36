// Stands in for the handheld's RFID/barcode SDK (a device): its device setup screen. It saves the serial
// port and baud rate for the extra "modelName" and then opens the screen named by "packageName" and
// "activityName" again.
package synodex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import synodex.entry.Device;
import synodex.model.DeviceModel;

import java.util.List;

public class SetAndSaveActivity extends Activity {
	private EditText et_port;
	private EditText et_baud;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		et_port = new EditText(this);
		et_port.setHint("串口");
		et_baud = new EditText(this);
		et_baud.setHint("波特率");
		et_baud.setInputType(InputType.TYPE_CLASS_NUMBER);
		Button bt_save = new Button(this);
		bt_save.setText("保存");
		bt_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		layout.addView(et_port);
		layout.addView(et_baud);
		layout.addView(bt_save);
		setContentView(layout);
	}

	private void save() {
		String model = getIntent().getStringExtra("modelName");
		String port = et_port.getText().toString().trim();
		int baud;
		try {
			baud = Integer.parseInt(et_baud.getText().toString().trim());
		} catch (NumberFormatException e) {
			Toast.makeText(this, "波特率错误", Toast.LENGTH_SHORT).show();
			return;
		}
		if (model == null || port.length() == 0) {
			Toast.makeText(this, "串口错误", Toast.LENGTH_SHORT).show();
			return;
		}
		DeviceModel deviceModel = new DeviceModel(this);
		List<Device> devices = deviceModel.readXML();
		for (int i = devices.size() - 1; i >= 0; i--) {
			if (model.equals(devices.get(i).getModel())) {
				devices.remove(i);
			}
		}
		devices.add(new Device(model, port, baud));
		deviceModel.writeXML(devices, 0);
		String packageName = getIntent().getStringExtra("packageName");
		String activityName = getIntent().getStringExtra("activityName");
		if (packageName != null && activityName != null) {
			startActivity(new Intent().setClassName(packageName, activityName));
		}
		finish();
	}
}
