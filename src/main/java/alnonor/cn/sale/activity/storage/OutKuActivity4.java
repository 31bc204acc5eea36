/*
 * Confirms a warehousing order by camera scans. Scanning into the code field loads the order's
 * tray list from the server, and each tray scan marks the matching entry as bound. Confirming is
 * allowed only once every entry is bound. Both scan kinds share one request code, so the type
 * field, set before the scanner opens, decides in onActivityResult whether the result is an order
 * code or a tray code. After a successful confirm, the equipment codes the server returns are used
 * to fetch current temperature, humidity, GPS and video-image readings, which are then posted back
 * for the equipment code.
 */
package alnonor.cn.sale.activity.storage;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yzq.zxinglibrary.android.CaptureActivity;

import alnonor.cn.sale.R;
import alnonor.cn.sale.activity.OneActivity;
import alnonor.cn.sale.adapter.TrayDataOutAdapter;
import alnonor.cn.sale.base.BaseActivity;
import alnonor.cn.sale.bean.EquipmentData;
import alnonor.cn.sale.bean.TrayData;
import alnonor.cn.sale.bean.TrayInfo;
import alnonor.cn.sale.net.NetWorkManager;
import alnonor.cn.sale.utils.DataCache;
import alnonor.cn.sale.utils.MyActivityManager;
import alnonor.cn.sale.utils.ProgressDialog;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OutKuActivity4 extends BaseActivity implements View.OnClickListener{
    private TextView tv_return, tv_title;
    private ListView listview;
    private EditText edt_edit;
    private Button btn_sm, btn_qk, btn_qr;
    /**
     * Built on dataList, so every callback changes that list in place and then calls
     * notifyDataSetChanged to refresh the ListView.
     */
    private TrayDataOutAdapter adapter;
    private Gson gson = new Gson();
    /**
     * Shared by the adapter, screenData and every network callback; it holds the trays of the
     * order loaded most recently.
     */
    private List<TrayData> dataList = new ArrayList<>();
    private boolean isScan = true;
    /**
     * Starts at -1 and is set to 0 or 1 only by the two scan buttons. Any other value makes
     * onActivityResult ignore the scan result.
     */
    private int type = -1;
    private final int Numbers_CODE_SCAN = 0;
    private final int Tray_CODE_SCAN=1;
    /**
     * The same request code launches both the order-code scan and the tray scan, so it cannot tell
     * them apart; the type field does that.
     */
    private int REQUEST_CODE_SCAN = 411;
    private ProgressDialog progressDialog;
    /**
     * Set only when an order lookup succeeds, and sent by delivery as the code to confirm.
     */
    private String orderId;
    private TextView tv_detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_ku4);
        tv_return = (TextView) findViewById(R.id.tv_return);
        tv_title = (TextView) findViewById(R.id.tv_title);
        edt_edit = (EditText) findViewById(R.id.edt_edit);
        btn_sm = (Button) findViewById(R.id.btn_sm);
        btn_qk = (Button) findViewById(R.id.btn_qk);
        btn_qr = (Button) findViewById(R.id.btn_qr);
        tv_detail = (TextView) findViewById(R.id.tv_detail);
        edt_edit.setOnClickListener(this);
        tv_return.setOnClickListener(this);
        String strTitle = getIntent().getStringExtra("title");
        tv_title.setText(DataCache.getCompanyName(getApplicationContext()));
        listview = (ListView) findViewById(R.id.listview);
        btn_sm.setOnClickListener(this);
        btn_qk.setOnClickListener(this);
        btn_qr.setOnClickListener(this);
        // Registers this screen with the shared activity stack manager.
        MyActivityManager mam = MyActivityManager.getInstance();
        mam.pushOneActivity(this);
        // Shown just before delivery is called and dismissed in its callback. Touching outside
        // does not close it, so it stays up until the confirm response arrives.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在确认请稍后......");
        progressDialog.setCanceledOnTouchOutside(false);
        adapter = new TrayDataOutAdapter(dataList, this);
        listview.setAdapter(adapter);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is used only if it is for our request code, returned RESULT_OK, carries data
        // and has a non-empty "codedContent". Cancelling the scanner leaves the list unchanged.
        if (requestCode == REQUEST_CODE_SCAN) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String content = data.getStringExtra("codedContent");
                    if (!TextUtils.isEmpty(content)) {
                        // type was set when the scan was launched: 0 loads a whole order, 1 binds
                        // one tray in the loaded order.
                        if (type == Numbers_CODE_SCAN) {
                            isScan = false;
                            getdata(content);
                        } else if (type == Tray_CODE_SCAN) {
                            getTrayData(content, false);
                        }
                    }
                }
            }
        }

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edt_edit:
                // type must be set before the scanner starts, because onActivityResult reads it
                // only when the result comes back.
                type = Numbers_CODE_SCAN;
                // Camera permission is checked on every tap. If it is denied, a toast is shown and
                // no scanner opens.
                AndPermission.with(this)
                        .permission(Manifest.permission.CAMERA)
                        .callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                Intent intent = new Intent(OutKuActivity4.this, CaptureActivity.class);
                                startActivityForResult(intent, REQUEST_CODE_SCAN);
                            }

                            @Override
                            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                Toast.makeText(OutKuActivity4.this, "您没有给权限，请检查", Toast.LENGTH_LONG).show();
                            }
                        }).start();
                break;
            case R.id.btn_sm:
                type = Tray_CODE_SCAN;
                AndPermission.with(this)
                        .permission(Manifest.permission.CAMERA)
                        .callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                Intent intent = new Intent(OutKuActivity4.this, CaptureActivity.class);
                                startActivityForResult(intent, REQUEST_CODE_SCAN);
                            }

                            @Override
                            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                Toast.makeText(OutKuActivity4.this, "您没有给权限，请检查", Toast.LENGTH_LONG).show();
                            }
                        }).start();

                break;
            // Clearing empties the tray list, blanks the code field and hides the completion hint.
            case R.id.btn_qk:
                if (dataList != null && dataList.size() > 0) {
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                }
                edt_edit.setText("");
                tv_detail.setVisibility(View.GONE);
                break;
            case R.id.tv_return:
                finish();
                break;
            case R.id.btn_qr:
                // Confirm needs a non-empty list with every tray bound. For example, with 3 trays
                // of which 2 are bound, screenData returns -1 and the user is asked to scan the
                // remaining trays.
                if (dataList != null && dataList.size() > 0) {

                    if (screenData(dataList) == 1) {
                        progressDialog.show();
                        delivery();
                    } else {
                        Toast.makeText(this, "请扫描完对应的托盘", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "请先扫入库单号", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    // 1 = 全都绑定完成    -1 = 有未绑定托盘
    public int screenData(List<TrayData> mDataList) {
        // Starts at 1 and drops to -1 at the first entry whose isBind() is not 1. The loop stops
        // there, so the rest of the list is not checked. An empty list yields 1, which is why
        // onClick checks the size first.
        int IsBind = 1;
        for (int i = 0; i < mDataList.size(); i++) {
            TrayData bean = mDataList.get(i);
            if (bean.isBind() != 1) {
                IsBind = -1;
                break;
            }
        }
        return IsBind;
    }

    /**
     * 扫描托盘后将列表中对应的托盘标记为已绑定
     */
    public void getTrayData(String trayCodeData, boolean isEPC) {
        // IsEPC is sent as the text "true" or "false". Camera scans from onActivityResult always
        // pass false.
        Map<String, Object> params = new HashMap<>();
        params.put("RecallCode", trayCodeData);
        params.put("IsEPC", String.valueOf(isEPC));

        NetWorkManager.getInstance().postStringRequest(
                "ScanCode/ScanCodeByTray", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    try {
                        int status = result.getInt("StatusCode");
                        if (1 == status) {
                            // The response Data is parsed as a TrayInfo. Every list entry with the
                            // same code is marked bound, so duplicate codes are all bound. A code
                            // that is not in the list changes nothing and shows no message.
                            TrayInfo data = gson.fromJson(result.getJSONObject("Data").toString(), TrayInfo.class);
                            for (TrayData trayData : dataList) {
                                if (trayData.getCode().equals(data.getCode())) {
                                    trayData.setBind(1);
                                    adapter.notifyDataSetChanged();
                                }
                            }

                        } else {
                            // Any status other than 1 shows the server's Message and leaves the
                            // list as it was.
                            Toast.makeText(OutKuActivity4.this, result.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null result is treated as having no network connection.
                    Toast.makeText(OutKuActivity4.this, "请连接网络", Toast.LENGTH_LONG).show();
                }

            }
        });
    }


    private void getdata(final String content) {
        Map<String, Object> params = new HashMap<>();
        // Only the scanned code is sent; EPC is left empty.
        params.put("Code", content);
        params.put("EPC", "");

        NetWorkManager.getInstance().postStringRequest(
                "Warehousing/ScanCodeByBind", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    try {
                        int status = result.getInt("StatusCode");
                        // Only a status of 1 replaces the list, orderId and the field text. A
                        // failed lookup keeps the previous order on screen.
                        if (1 == status) {
                            if (dataList != null) {
                                dataList.clear();
                            }
                            orderId = content;
                            edt_edit.setText(content);
                            JSONObject jsonObject = new JSONObject(result.getString("Data"));
                            // This local type is a Gson list type and has nothing to do with the
                            // scan-type field of the same name.
                            Type type = new TypeToken<List<TrayData>>() {}.getType();//类型
                            ArrayList<TrayData> list = gson.fromJson(jsonObject.getString("TrayList"),type);
                            // If the server reports the order as already over, every tray is
                            // marked bound at once. For example, an order with 4 trays comes back
                            // all bound, so screenData returns 1 and confirm can be pressed
                            // without scanning any trays.
                            boolean IsOver = result.getJSONObject("Data").getBoolean("IsOver");
                            if (IsOver) {
                                for (int i = 0; i < list.size(); i++) {
                                    list.get(i).setBind(1);
                                }
                            }
                            dataList.addAll(list);
                            adapter.notifyDataSetChanged();
                            // The hint tells the user whether the loaded order has already been
                            // confirmed.
                            tv_detail.setVisibility(View.VISIBLE);
                            if (IsOver) {
                                tv_detail.setText("提示：该单号已完成确认！");
                            } else {
                                tv_detail.setText("提示：该单号未完成确认！");
                            }
                        }
                        else if (2 == status){
                            // Status 2 with the token-failure message opens a dialog that cannot
                            // be cancelled. Its button clears the stored login flag and firm type,
                            // opens OneActivity and closes this screen. Any other status-2 message
                            // is not shown.
                            if (result.getString("Message").equals("Token验证失败")){
                                new AlertDialog.Builder(OutKuActivity4.this).setTitle("登录失效").setMessage("您需要重新登录！")
                                        .setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SharedPreferences sharedPreferences = getSharedPreferences("IsLogin", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putString("islogin","");
                                        editor.commit();//存入数据

                                        SharedPreferences sharedPreferences1= getSharedPreferences("firmType", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor1 = sharedPreferences1.edit();
                                        editor1.putString("firmType","");
                                        editor1.commit();//存入数据
                                        startActivity(new Intent(OutKuActivity4.this, OneActivity.class));
                                        finish();
                                    }
                                }).show();
                            }

                        }
                        else {
                            Toast.makeText(OutKuActivity4.this, result.getString("Message"), Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(OutKuActivity4.this, "请连接网络", Toast.LENGTH_LONG).show();
                }

            }
        });


    }

    private void delivery() {
        Map<String, Object> params = new HashMap<>();
        // Confirms whichever order code was loaded last, which may differ from the text now in the
        // field.
        params.put("Code", orderId);
        params.put("EPC", "");
        NetWorkManager.getInstance().postStringRequest(
                "Warehousing/ChangeStatus", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                // Dismissed before the result is checked, so the dialog closes for every response,
                // null included.
                progressDialog.dismiss();
                if (result != null) {
                    try {
                        int status = result.getInt("StatusCode");
                        String message =  result.getString("Message");
                        if (1 == status) {
                            Toast.makeText(OutKuActivity4.this, "确认成功！", Toast.LENGTH_SHORT).show();
                            // The hint is updated locally to show the order as confirmed, without
                            // reloading the order.
                            tv_detail.setText("提示：该单号已完成确认！");
                            // The confirm response's Data holds the equipment codes. Its Code goes
                            // on to sendDeviceInfo, and the GPS, humiture and video codes become
                            // the device query parameters.
                            EquipmentData equipmentData = gson.fromJson(result.getString("Data"), EquipmentData.class);
                            //去查设备的信息
                            getDeviceInfo(equipmentData.getCode(), equipmentData.getGPSCode(), equipmentData.getHumitureCode(), equipmentData.getVideoCode());
                        }else {
                            Toast.makeText(OutKuActivity4.this,message,Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }


    protected void getDeviceInfo(final String Code, final String GPSCode, final String HumitureCode, final String VideoCode) {
        // The codes are joined into the query string as they are. The query time already contains
        // a literal %20 in place of the space, so the URL needs no further encoding for that
        // value.
        String url = "DeviceInfo?temperatureNo=" + HumitureCode + "&gpsNo=" + GPSCode + "&cameraNo=" + VideoCode +
                "&client=android" + "&queryTime=" + getNowTime();
        NetWorkManager.getInstance().getStringRequest(url, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                Log.i("zq", "result" + result);
                if (result != null) {
                    try {
                        String state = result.getString("State");
                        // Only the state "success" leads to a post. If any of the three nested
                        // info objects or their fields is missing, a JSONException is thrown and
                        // caught, and nothing is sent.
                        if ("success".equals(state)) {
                            JSONObject obj = result.getJSONObject("Content");
                            String Temperature = obj.getJSONObject("HumitureInfo").getString("Temperature");
                            String Humidity = obj.getJSONObject("HumitureInfo").getString("Humidity");
                            String Longitude = obj.getJSONObject("GpsInfo").getString("Longitude");
                            String Latitude = obj.getJSONObject("GpsInfo").getString("Latitude");
                            String Videoimage = obj.getJSONObject("VideoImageInfo").getString("VideoImagegUrl");
                            // Forwards the readings together with the equipment code from the
                            // confirm response.
                            sendDeviceInfo(Code, Temperature, Humidity, Longitude, Latitude, Videoimage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        });
    }

    private void sendDeviceInfo(String Code, String Temperature, String Humidity, String Longitude, String Latitude, String Videoimage) {
        Map<String, Object> params = new HashMap<>();
        // Sends the equipment code with the latest readings, all passed through as the strings
        // read from the device response.
        params.put("Code", Code);
        params.put("Temperature", Temperature);  //温度
        params.put("Humidity", Humidity);  //湿度
        params.put("Longitude", Longitude);
        params.put("Latitude", Latitude);
        params.put("Videoimage", Videoimage);  //视频截图地址
        NetWorkManager.getInstance().postStringRequest(
                "Warehousing/ModifyDeviceMessage", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    try {
                        // StatusCode is read as text and compared with "1". Success shows nothing;
                        // any other code shows the server's Message.
                        String code = result.getString("StatusCode");
                        String Message = result.getString("Message");
                        if (!"1".equals(code)) {
                            Toast.makeText(OutKuActivity4.this, Message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed response shows a parse-error toast, so the user learns the
                        // device update may not have been saved.
                        Toast.makeText(OutKuActivity4.this, "数据解析异常", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(OutKuActivity4.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 获取当前时间
     */
    private String getNowTime() {
        // The "%20" in the pattern has no pattern letters, so it is printed literally. This gives
        // a time with an already URL-encoded space that getDeviceInfo can place straight into its
        // query string.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss");
        Log.i("zq", "时间戳" + formatter.format(new Date()));
        return formatter.format(new Date());
    }
}
