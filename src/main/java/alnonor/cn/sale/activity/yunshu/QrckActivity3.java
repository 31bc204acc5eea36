/*
 * Drives a delivery-order confirmation screen. Scanning an order code loads that order's trays
 * from the server, and scanning each tray marks its matching row as bound. Confirming submits a
 * status change once every tray is bound. Both scan actions open the same camera scanner with one
 * request code, and the shared field type records which scan was asked for so onActivityResult can
 * route the decoded text. dataList is the one list behind the adapter: getdata replaces its
 * contents, getTrayData marks its rows, the clear button empties it, and screenData checks it
 * before delivery. A successful delivery starts getDeviceInfo, whose callback in turn starts
 * sendDeviceInfo.
 */
package alnonor.cn.sale.activity.yunshu;

import android.Manifest;
import android.app.AlertDialog;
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
import alnonor.cn.sale.adapter.FhdAdapter;
import alnonor.cn.sale.adapter.TrayDataOutAdapter;
import alnonor.cn.sale.base.BaseActivity;
import alnonor.cn.sale.bean.EquipmentData;
import alnonor.cn.sale.bean.TrayData;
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

/**
 * One onClick handler serves the five views registered in onCreate, switching on the view id.
 */
public class QrckActivity3 extends BaseActivity implements View.OnClickListener {

    private TextView tv_return;
    /**
     * This is the only request code passed to startActivityForResult, so the order scan and the
     * tray scan return under the same code and are told apart by type.
     */
    private final int REQUEST_CODE_SCAN = 0x12;
    private final int TRAY_REQUEST_CODE_SCAN = 0x0035; 	//扫托盘的

    private TextView tv_title;
    private final int RFID_REQUEST_CODE_SCAN = 0x24; 	//扫RFID的
    private EditText edt_edit;
    private Gson gson = new Gson();
    private Button btn_sm;
    private List<TrayData> dataList = new ArrayList<>();
    private ListView listview;
    private TrayDataOutAdapter adapter;
    private ProgressDialog progressDialog;
    private boolean isScan = true;
    private FhdAdapter fhdAdapter;
    /**
     * Stays -1 until a scan view is tapped, then holds Numbers_CODE_SCAN (0) or Tray_CODE_SCAN
     * (1). A scan result arriving while it is still -1 matches neither branch and is dropped.
     */
    private int type = -1;
    /**
     * Set only after an order lookup succeeds, and delivery() submits this value rather than
     * reading edt_edit.
     */
    private String orderId;
    private TextView tv_detail;
    private Button btn_qk, btn_qr;
    private final int Numbers_CODE_SCAN = 0x0; 	//扫单据号的
    private String co;
    private final int Tray_CODE_SCAN = 0x0001; 	//扫托盘的

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrck3);
        tv_return= (TextView) findViewById(R.id.tv_return);
        tv_title= (TextView) findViewById(R.id.tv_title);
        edt_edit= (EditText) findViewById(R.id.edt_edit);
        btn_sm= (Button) findViewById(R.id.btn_sm);
        btn_qk= (Button) findViewById(R.id.btn_qk);
        btn_qr= (Button) findViewById(R.id.btn_qr);
        tv_detail = (TextView) findViewById(R.id.tv_detail);
        edt_edit.setOnClickListener(this);
        tv_return.setOnClickListener(this);
        tv_title.setText(DataCache.getCompanyName(getApplicationContext()));
        listview = (ListView) findViewById(R.id.listview);
        btn_sm.setOnClickListener(this);
        btn_qk.setOnClickListener(this);
        btn_qr.setOnClickListener(this);
        MyActivityManager mam = MyActivityManager.getInstance();
        mam.pushOneActivity(this);
        // The dialog is shown by the confirm button just before delivery() and dismissed at the
        // start of delivery's callback; touches outside it do not close it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在确认请稍后......");
        progressDialog.setCanceledOnTouchOutside(false);
        // The adapter holds this same dataList instance, so every change must mutate the list in
        // place and then call notifyDataSetChanged; assigning a new list to the field would leave
        // the adapter showing the old one.
        adapter = new TrayDataOutAdapter(dataList, this);
        listview.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans, other request codes and empty decoded text all fall through with no
        // effect.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra("codedContent");
                if (!TextUtils.isEmpty(content)) {
                    if (type == Numbers_CODE_SCAN) {
                        isScan = false;
                        getdata(content);
                    } else if (type == Tray_CODE_SCAN) {
                        // false is sent as the IsEPC flag, so the server treats the scanned text
                        // as a plain tray code.
                        getTrayData(content, false);
                    }
                }

            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edt_edit:
                type = Numbers_CODE_SCAN;
                // Tapping the order field opens the scanner rather than relying on typing. The
                // camera permission is requested first; on grant CaptureActivity opens, and on
                // denial only a toast is shown.
                AndPermission.with(QrckActivity3.this).permission(Manifest.permission.CAMERA)
                        .callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode,@NonNull List<String> grantPermissions) {
                                Intent intent = new Intent(QrckActivity3.this, CaptureActivity.class);
                                startActivityForResult(intent, REQUEST_CODE_SCAN);
                            }

                            @Override
                            public void onFailed(int requestCode,@NonNull List<String> deniedPermissions) {
                                Toast.makeText(QrckActivity3.this, "您没有给权限，请检查", Toast.LENGTH_LONG).show();
                            }
                        }).start();
                break;
            case R.id.btn_sm:
                // Same permission and scanner flow as the order scan; only the value stored in
                // type differs, which changes how the result is handled.
                type = Tray_CODE_SCAN;
                AndPermission.with(QrckActivity3.this).permission(Manifest.permission.CAMERA)
                        .callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                Intent intent = new Intent(QrckActivity3.this, CaptureActivity.class);
                                startActivityForResult(intent, REQUEST_CODE_SCAN);
                            }

                            @Override
                            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                Toast.makeText(QrckActivity3.this, "您没有给权限，请检查", Toast.LENGTH_LONG).show();
                            }
                        }).start();
                break;
            case R.id.btn_qk:
                // clear() keeps the same list object, so the adapter stays attached and just
                // redraws empty.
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
                // Confirming needs a non-empty tray list and screenData returning 1. An empty list
                // gets the "scan the order first" toast, and any unbound tray gets the "scan the
                // matching trays" toast.
                if (dataList!=null&&dataList.size()>0){
                    if (screenData(dataList)==1){
                        progressDialog.show();
                        delivery();
                    }else {
                        Toast.makeText(QrckActivity3.this,"请扫描完对应的托盘",Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(QrckActivity3.this,"请先扫送货单号",Toast.LENGTH_LONG).show();
                }
                break;
        }
    }


    /**
     * Posts the scanned tray code. On StatusCode 1 it parses Data as one TrayData and sets bind to
     * 1 on each row of dataList with the same code. A code that matches no row changes nothing and
     * shows no message, and rescanning a bound tray leaves it at 1. isEPC is sent as the string
     * "true" or "false".
     */
    public void getTrayData(String trayCodeData, boolean isEPC) {
        Map<String, Object> params = new HashMap<>();
        params.put("RecallCode", trayCodeData);    //整车二维码
        params.put("IsEPC", String.valueOf(isEPC));    //是否是EPC码标识
        NetWorkManager.getInstance().postStringRequest("ScanCode/ScanCodeByTray", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    try {
                        int status = result.getInt("StatusCode");
                        if (1 == status) {
                            TrayData data = gson.fromJson(result.getJSONObject("Data").toString(), TrayData.class);
                            // Each matching row is marked, so duplicate codes in the list are all
                            // bound by one scan, and the adapter is refreshed once per match.
                            for (TrayData trayData : dataList) {//遍历刷选出扫到的托盘 标记已绑定
                                if (trayData.getCode().equals(data.getCode())) {
                                    trayData.setBind(1);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            Toast.makeText(QrckActivity3.this, result.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // A malformed response is only printed to the log; the user sees nothing.
                        e.printStackTrace();
                    }
                } else {
                    // A null result is treated as a lost connection.
                    Toast.makeText(QrckActivity3.this, "请连接网络", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Posts the scanned order code and, on StatusCode 1, replaces the tray list with the order's
     * trays and shows whether the order is already confirmed. StatusCode 2 with a token failure
     * forces a new login; any other status shows the server message.
     */
    private void getdata(final String content) {
        Map<String, Object> params = new HashMap<>();
        params.put("Code", content);
        params.put("EPC", "");    //是否是EPC码标识
        NetWorkManager.getInstance().postStringRequest("DeliveryOrder/ScanCodeByBind", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    try {
                        int status = result.getInt("StatusCode");
                        if (1 == status) {
                            // The list is cleared only after a successful lookup, so a failed scan
                            // leaves the previous order's trays on screen.
                            dataList.clear();//开始扫新单号前清空集合
                            orderId = content;
                            edt_edit.setText(content);
                            JSONObject jsonObject = new JSONObject(result.getString("Data"));
                            // The TypeToken keeps the generic element type, so Gson builds
                            // TrayData objects rather than generic maps.
                            Type type = new TypeToken<List<TrayData>>() {
                            }.getType();
                            ArrayList<TrayData> list = gson.fromJson(jsonObject.getString("TrayList"), type);
                            boolean IsOver = result.getJSONObject("Data").getBoolean("IsOver");
                            // For a finished order every tray is pre-marked bound, so a later
                            // confirm passes screenData without any tray scans.
                            if (IsOver) {
                                for (int i = 0; i < list.size(); i++) {
                                    list.get(i).setBind(1);
                                }
                            }
                            dataList.addAll(list);
                            adapter.notifyDataSetChanged();
                            tv_detail.setVisibility(View.VISIBLE);
                            if (IsOver) {
                                tv_detail.setText("提示：该单号已完成确认！");
                            } else {
                                tv_detail.setText("提示：该单号未完成确认！");
                            }
                        } else if (2 == status) {
                            if (result.getString("Message").equals("Token验证失败")) {
                                // The dialog cannot be cancelled, so the only way out is its
                                // button, which wipes the stored login flags, opens OneActivity
                                // and finishes this screen.
                                new AlertDialog.Builder(QrckActivity3.this).setTitle("登录失效").setMessage("您需要重新登录！").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // commit() writes each preference file synchronously, so
                                        // both values are already blank before OneActivity starts.
                                        SharedPreferences sharedPreferences = getSharedPreferences("IsLogin", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putString("islogin", "");   //用editor使islogn重新为空。
                                        editor.commit();
                                        SharedPreferences sharedPreferences1 = getSharedPreferences("firmType", MODE_PRIVATE);
                                        SharedPreferences.Editor editor1 = sharedPreferences1.edit();
                                        editor1.putString("firmType", "");   //用editor使firmType重新为空。
                                        editor1.commit();
                                        startActivity(new Intent(QrckActivity3.this, OneActivity.class));
                                        finish();
                                    }
                                }).show();
                            }
                        } else {
                            Toast.makeText(QrckActivity3.this, result.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(QrckActivity3.this, "请连接网络", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Posts orderId to change the order's status. On success it updates the hint, parses Data as
     * EquipmentData and passes its four codes to getDeviceInfo. A null result only dismisses the
     * dialog, with no message.
     */
    private void delivery() {
        Map<String, Object> params = new HashMap<>();
        params.put("Code", orderId);    //送货单号
        params.put("EPC", "");
        NetWorkManager.getInstance().postStringRequest("DeliveryOrder/ChangeStatus", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                // Dismissing before any parsing means the dialog closes on every response,
                // including null and malformed ones.
                progressDialog.dismiss();
                if (result != null) {
                    try {
                        int status = result.getInt("StatusCode");
                        String message = result.getString("Message");
                        if (1 == status) {
                            Toast.makeText(QrckActivity3.this, "确认成功！", Toast.LENGTH_SHORT).show();
                            tv_detail.setText("提示：该单号已完成确认！");
                            // The device codes come from the server's reply, so the device lookup
                            // runs only after a confirmed delivery.
                            EquipmentData equipmentData = gson.fromJson(result.getString("Data"), EquipmentData.class);
                            getDeviceInfo(equipmentData.getCode(), equipmentData.getGPSCode(), equipmentData.getHumitureCode(), equipmentData.getVideoCode());
                        } else {
                            Toast.makeText(QrckActivity3.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * 获取设备的信息
     *
     * @param Code         关联码
     * @param GPSCode      定位设备编码
     * @param HumitureCode 温湿度设备编码
     * @param VideoCode    视频设备编码
     */
    protected void getDeviceInfo(String Code, final String GPSCode, final String HumitureCode, final String VideoCode) {
        // The query string is built by plain concatenation. getNowTime already puts %20 where the
        // timestamp's space would be, because the time is inserted into the URL as is.
        final String url = "DeviceInfo?temperatureNo=" + HumitureCode + "&gpsNo=" + GPSCode + "&cameraNo=" + VideoCode + "&client=android&queryTime=" + getNowTime();
        // The parameter Code is not final, so it is copied to a final local that the anonymous
        // listener can capture.
        final String code = Code;
                NetWorkManager.getInstance().getStringRequest(url, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                Log.i("zq", "result" + result);
                if (result != null) {
                    try {
                        String state = result.getString("State");
                        // Only State "success" goes on. If any nested object is missing,
                        // getJSONObject throws JSONException, which is only logged, and nothing is
                        // sent.
                        if ("success".equals(state)) {
                            JSONObject obj = result.getJSONObject("Content");
                            String Temperature = obj.getJSONObject("HumitureInfo").getString("Temperature");
                            String Humidity = obj.getJSONObject("HumitureInfo").getString("Humidity");
                            String Longitude = obj.getJSONObject("GpsInfo").getString("Longitude");
                            String Latitude = obj.getJSONObject("GpsInfo").getString("Latitude");
                            String Videoimage = obj.getJSONObject("VideoImageInfo").getString("VideoImagegUrl");
                            sendDeviceInfo(code, Temperature, Humidity, Longitude, Latitude, Videoimage);//将收集到的设备信息数据提交到服务器
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Posts the collected temperature, humidity, position and image URL under the association
     * code. A successful reply is silent; a failure status shows the server message, a parse error
     * shows a parse toast, and a null result shows a connection toast.
     */
    private void sendDeviceInfo(String Code, String Temperature, String Humidity, String Longitude, String Latitude, String Videoimage) {
        Map<String, Object> params = new HashMap<>();
        params.put("Code", Code);
        params.put("Temperature", Temperature);
        params.put("Humidity", Humidity);
        params.put("Longitude", Longitude);
        params.put("Latitude", Latitude);
        params.put("Videoimage", Videoimage);
        NetWorkManager.getInstance().postStringRequest("DeliveryOrder/ModifyDeviceMessage", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    try {
                        // getString turns a numeric StatusCode into text, so a numeric 1 from the
                        // server still equals "1".
                        String code = result.getString("StatusCode");
                        String Message = result.getString("Message");
                        if ("1".equals(code)) {
                        } else {
                            Toast.makeText(QrckActivity3.this, Message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(QrckActivity3.this, "数据解析异常", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(QrckActivity3.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * 筛选
     *
     * @param mDataList
     */
    public int screenData(List<TrayData> mDataList) {
        // Returns 1 only when every tray in the list is bound, and -1 at the first unbound one;
        // btn_qr checks the list is not empty and only submits on 1.
        int IsBind = 1;
        for (TrayData data : mDataList) {
            if (data.isBind() != 1) {
                IsBind = -1;
                break;
            }
        }
        return IsBind;
    }

    /**
     * The digits and % are not pattern letters, so SimpleDateFormat copies "%20" literally. The
     * result has the form yyyy-MM-dd%20HH:mm:ss in the device's default time zone, ready to append
     * to a URL.
     */
    private String getNowTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss");
        Log.i("zq", "时间戳" + formatter.format(new Date()));
        return formatter.format(new Date());
    }
}
