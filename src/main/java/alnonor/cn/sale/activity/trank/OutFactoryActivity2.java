/*
 * Runs a scan-driven outbound check: scan an order code, get its tray list, confirm each tray by
 * scanning it, then submit the binding. Both scan buttons ask for the camera permission and start
 * CaptureActivity with the same request code. onActivityResult then uses isTopScanner to send the
 * decoded text either to getPackageMessageByCode, which replaces list_chilt, or to
 * getProductMessageByCode, which marks one entry through checkChilt. bind posts the order and
 * list_chilt only after every tray is marked. The order must be scanned first, since tray scans
 * can only match entries it loaded.
 */
package alnonor.cn.sale.activity.trank;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yzq.zxinglibrary.android.CaptureActivity;

import alnonor.cn.sale.R;
import alnonor.cn.sale.activity.OneActivity;
import alnonor.cn.sale.adapter.AdapterForTray;
import alnonor.cn.sale.base.BaseActivity;
import alnonor.cn.sale.bean.TrayData;
import alnonor.cn.sale.bean.TrayInfo;
import alnonor.cn.sale.net.NetWorkManager;
import alnonor.cn.sale.utils.DataCache;
import alnonor.cn.sale.utils.MyActivityManager;
import alnonor.cn.sale.utils.ProgressDialog;
import alnonor.cn.sale.utils.Toast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OutFactoryActivity2 extends BaseActivity implements View.OnClickListener {

	private TextView tv_title, tv_detail, tv_fahuodanhao,
					 tv_left_scan, bt_clean, bt_ok;
	private ImageButton ib_title_left;

	private ListView lv_packageone;
	private AdapterForTray adapter;
	private EditText et_ruku_danhao;
	private ImageView iv_scan;
	private TextView bt_scan_bottom;
	/**
	 * Set by whichever scan button was tapped and read when the scan result comes back, because
	 * both scans share one request code; true sends the result to the order lookup, false to the
	 * tray lookup, and clearing resets it to true.
	 */
	private boolean isTopScanner = true;
	private ProgressDialog progressDialog;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan or any other request code is ignored, and an empty decoded string is
		// dropped before any request.
		if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
			if (data != null) {
				String content = data.getStringExtra("codedContent");
				if (!TextUtils.isEmpty(content)) {
					if (isTopScanner) {
						getPackageMessageByCode(false, content);
					} else {
						getProductMessageByCode(false, content);
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_out_factory);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_detail = (TextView) findViewById(R.id.tv_detail);
		tv_fahuodanhao = (TextView) findViewById(R.id.tv_fahuodanhao);
		tv_left_scan = (TextView) findViewById(R.id.tv_left_scan);
		ib_title_left = (ImageButton) findViewById(R.id.ib_title_left);
		et_ruku_danhao = (EditText) findViewById(R.id.et_ruku_danhao);
		iv_scan = (ImageView) findViewById(R.id.iv_scan);
		lv_packageone = (ListView) findViewById(R.id.lv_packageone);
		bt_scan_bottom = (TextView) findViewById(R.id.bt_scan_bottom);
		bt_clean = (TextView) findViewById(R.id.bt_clean);
		bt_ok = (TextView) findViewById(R.id.bt_ok);
		// The adapter is built over list_chilt itself, so every later clear, addAll or setBind
		// must be followed by notifyDataSetChanged to show up. list_chilt already exists here
		// because field initializers run before onCreate.
		adapter = new AdapterForTray(list_chilt, getApplicationContext());
		lv_packageone.setAdapter(adapter);
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(OutFactoryActivity2.this);
		initEvent();
	}


	private void initEvent() {
		tv_title.setText(DataCache.getCompanyName(getApplicationContext()));
		bt_ok.setOnClickListener(this);
		bt_clean.setOnClickListener(this);
		bt_scan_bottom.setOnClickListener(this);
		iv_scan.setOnClickListener(this);
		ib_title_left.setOnClickListener(this);
		tv_fahuodanhao.setOnClickListener(this);

		// Every request shows this dialog and dismisses it first thing in its callback, so it has
		// to exist before any button can be tapped.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在获取数据请稍后......");
		progressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_fahuodanhao:
				isTopScanner = true;
				AndPermission.with(this).permission(Manifest.permission.CAMERA).callback(new PermissionListener() {
					@Override
					public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
						Intent intent = new Intent(OutFactoryActivity2.this, CaptureActivity.class);
						startActivityForResult(intent, REQUEST_CODE_SCAN);
					}

					@Override
					public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
						Toast.show(OutFactoryActivity2.this, "您没有给权限，请检查");
					}
				}).start();

				// The highlight moves to the order field right after the permission request
				// starts, whether or not the permission is then granted.
				tv_fahuodanhao.setBackgroundResource(R.drawable.toast_background_select);
				bt_scan_bottom.setBackgroundResource(R.drawable.toast_background);
				break;
			case R.id.bt_scan_bottom:
				isTopScanner = false;
				AndPermission.with(this).permission(Manifest.permission.CAMERA).callback(new PermissionListener() {
					@Override
					public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
						Intent intent = new Intent(OutFactoryActivity2.this, CaptureActivity.class);
						startActivityForResult(intent, REQUEST_CODE_SCAN);
					}

					@Override
					public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
						Toast.show(OutFactoryActivity2.this, "您没有给权限，请检查");
					}
				}).start();

				tv_fahuodanhao.setBackgroundResource(R.drawable.toast_background);
				bt_scan_bottom.setBackgroundResource(R.drawable.toast_background_select);
				break;
			case R.id.bt_clean:
				// Clearing hides the hint and empties the order code. Because bind needs a
				// non-empty order code, OK can't submit again until a new order is scanned.
				tv_detail.setVisibility(View.GONE);
				tv_fahuodanhao.setText("");
				list_chilt.clear();
				isTopScanner = true;
				adapter.notifyDataSetChanged();
				break;
			case R.id.bt_ok:
				bind();
				break;
			case R.id.ib_title_left:
				finish();
				break;
		}
	}

	private Gson gson = new Gson();
	private void getPackageMessageByCode(boolean isEPC, final String scanCode) {
		progressDialog.show();
		Map<String, Object> params = new HashMap<>();
		params.put("Code", scanCode);
		params.put("EPC", "");
		// The order lookup sends the scanned text as Code with an empty EPC; StatusCode "1" means
		// success, and "2" is checked for an expired login.
		NetWorkManager.getInstance().postStringRequest("OutFactoryOrder/ScanCode", params, new NetWorkManager.NetWorkerListener() {
			@Override
			public void onResult(JSONObject result) {
				progressDialog.dismiss();
				if (result != null) {
					try {
						String code = result.getString("StatusCode");
						String Message = result.getString("Message");
						if ("1".equals(code)) {
							// The order code is shown only on success, and the old trays are
							// dropped before the new list is added, so a failed lookup keeps the
							// previous order on screen.
							tv_fahuodanhao.setText(scanCode);
							list_chilt.clear();
							Type type = new TypeToken<List<TrayData>>(){}.getType();
							// TrayList is read as a JSON string nested inside Data and turned into
							// TrayData objects through the TypeToken's generic type.
							ArrayList<TrayData> list = gson.fromJson(result.getJSONObject("Data").getString("TrayList"), type);
							list_chilt.addAll(list);
							adapter.notifyDataSetChanged();

							// IsBind arrives as a string; any non-empty value shows the hint view,
							// but only "true" or "false" changes its text.
							String isBind = result.getJSONObject("Data").getString("IsBind");
							if (!TextUtils.isEmpty(isBind)) {
								tv_detail.setVisibility(View.VISIBLE);
								if (isBind.equals("false")){
									tv_detail.setText("提示：该单号未完成绑定！");
								} else if (isBind.equals("true")){
									tv_detail.setText("提示：该单号已完成绑定！");
								}
							}

						} else if ("2".equals(code)) {
							// Only this exact message counts as an expired login; other code-2
							// responses give no feedback.
							if(result.getString("Message").equals("Token验证失败")){
								new AlertDialog.Builder(OutFactoryActivity2.this)
										.setTitle("登录失效")
										.setMessage("您需要重新登录！")
										.setCancelable(false)
										.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Both saved login values are set to empty strings
												// and written synchronously with commit before the
												// login screen opens and this activity finishes.
												SharedPreferences sharedPreferences = getSharedPreferences("IsLogin", MODE_PRIVATE);
												SharedPreferences.Editor editor = sharedPreferences.edit();
												editor.putString("islogin", "");
												editor.commit();

												sharedPreferences = getSharedPreferences("firmType", MODE_PRIVATE);
												editor = sharedPreferences.edit();
												editor.putString("firmType", "");
												editor.commit();
												startActivity(new Intent(OutFactoryActivity2.this,OneActivity.class));
												finish();
											}
										}).show();
							}
						} else {
							Toast.show(getApplicationContext(), Message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.show(getApplicationContext(), "数据解析异常");
					}
				} else {
					// A null result from NetWorkManager is reported as a network failure.
					Toast.show(getApplicationContext(), "网络连接失败");
				}
			}
		});
	}

	private void getProductMessageByCode(boolean isEPC, final String barcodeStr) {
		progressDialog.show();
		Map<String, Object> params = new HashMap<>();
		// The tray lookup sends the scanned text as RecallCode with IsEPC; on success Data is
		// parsed into one TrayInfo and matched locally, and on failure list_chilt is left as it
		// was.
		params.put("RecallCode", barcodeStr);
		params.put("IsEPC", isEPC);
		NetWorkManager.getInstance().postStringRequest("ScanCode/ScanCodeByTray", params, new NetWorkManager.NetWorkerListener() {
			@Override
			public void onResult(JSONObject result) {
				progressDialog.dismiss();
				if (result != null) {
					try {
						String code = result.getString("StatusCode");
						String Message = result.getString("Message");
						if ("1".equals(code)) {
							TrayInfo trayInfo = gson.fromJson(result.getString("Data"), TrayInfo.class);
							checkChilt(trayInfo);
						} else {
							Toast.show(getApplicationContext(), Message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.show(getApplicationContext(), "数据解析异常");
					}
				} else {
					Toast.show(getApplicationContext(), "网络连接失败");
				}
			}
		});
	}

	/**
	 * 绑定按钮
	 */
	private void bind(){

		// The displayed order code serves as the OrderID, so it has to be non-empty, which holds
		// only after a successful order lookup.
		if (!TextUtils.isEmpty(tv_fahuodanhao.getText().toString().trim())) {
			// Every tray must have bind state 1, which only checkChilt sets. For example, with
			// states 1, 1, 0 the third tray stops the submit and no request is sent. An empty list
			// passes and is posted as is.
			for (TrayData tray : list_chilt) {
				if (tray.isBind() != 1) {
					Toast.show(getApplicationContext(), "有未扫描的托盘!");
					return;
				}
			}
			progressDialog.show();
			Map<String, Object> params = new HashMap<>();
			params.put("OrderID", tv_fahuodanhao.getText().toString().trim());
			params.put("TrayList", list_chilt);
			NetWorkManager.getInstance().postStringRequest("OutFactoryOrder/Bind", params, new NetWorkManager.NetWorkerListener() {
				@Override
				public void onResult(JSONObject result) {
					progressDialog.dismiss();
					if (result != null) {
						try {
							String code = result.getString("StatusCode");
							String Message = result.getString("Message");
							if ("1".equals(code)) {
								// On success every tray is set to 3. A second OK press is then
								// refused by the check above, since 3 is not 1.
								for (int i = 0; i < list_chilt.size(); i++) {
									list_chilt.get(i).setBind(3);
								}
								adapter.notifyDataSetChanged();
								Toast.show(getApplicationContext(), "绑定成功");
								// Only the hint text is changed here; the hint view's visibility
								// is left as it was.
								tv_detail.setText("提示：该单号已完成绑定！");
							} else {
								Toast.show(getApplicationContext(), Message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.show(getApplicationContext(), "数据解析异常");
						}
					} else {
						Toast.show(getApplicationContext(), "网络连接失败");
					}
				}
			});
		} else {
			Toast.show(getApplicationContext(), "请扫描出厂单!");
		}
	}

	/**
	 * 绑定检查
	 */
	public void checkChilt(TrayInfo trayInfo) {
		// The scan is linear over the current order's trays, so a tray can only be confirmed after
		// its order has been loaded.
		for (int x = 0; x < list_chilt.size(); x++) {
			TrayData c = list_chilt.get(x);

			// A tray matches by code or by a non-empty EPC. Only the first match is marked, and a
			// tray that is already marked can be marked again with no warning.
			if (c.getCode().equals(trayInfo.getCode()) || !TextUtils.isEmpty(trayInfo.getEPC()) && trayInfo.getEPC().equals(c.getEPC())) {
				list_chilt.get(x).setBind(1);
				adapter.notifyDataSetChanged();
				return;
			}
		}
		// Reached when nothing matches, which includes an empty list when no order has been
		// scanned yet.
		Toast.show(getApplicationContext(), "该托盘不属于此单号");
	}

	/**
	 * 扫码的请求码
	 **/
	private int REQUEST_CODE_SCAN = 211;
	/**
	 * Trays of the current order shown by the adapter. A state of 1 marks a tray confirmed by scan
	 * and 3 one submitted by a successful bind; any other value counts as not yet scanned for the
	 * bind check.
	 */
	private ArrayList<TrayData> list_chilt = new ArrayList<>();

}
