/*
 * Drives a scan-to-confirm stock-out screen. Scanning an order code asks the server for that
 * order's trays and fills `dataList`, which the list view shows through `TrayDataOutAdapter`.
 * Scanning a tray marks the matching list entries as bound. Confirmation posts a status change for
 * `orderId`, but only once every tray is bound. It then reads the order's device codes from the
 * reply, fetches their readings with a GET request and posts those readings back. Both scan
 * buttons open the same scanner with the same request code, so the shared `type` field is what
 * decides which handler gets the scanned text.
 */
package alnonor.cn.sale.activity.storage;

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

/**
 *
 * 扫码确认出库
 */
public class QrckActivity4 extends BaseActivity implements View.OnClickListener {

    private TextView tv_return,tv_title;
    private EditText edt_edit;
    private Button btn_sm;
    private Button btn_qk,btn_qr;
    private FhdAdapter fhdAdapter;
    /**
     * Both scan buttons start `CaptureActivity` with this code, so `onActivityResult` can only
     * tell the two scans apart through `type`.
     */
    private final int REQUEST_CODE_SCAN = 18;
    private final int TRAY_REQUEST_CODE_SCAN = 53;
    private final int RFID_REQUEST_CODE_SCAN = 36;
    private ListView listview;
    private TextView tv_detail;
    /**
     * Set only when an order lookup succeeds, and sent by `delivery`. Confirm goes ahead only
     * while `dataList` has entries, and only `getdata` fills it, so by then this holds the code of
     * the last order that loaded. Clearing the screen does not reset it.
     */
    private String orderId;
    private TrayDataOutAdapter adapter;
    private Gson gson = new Gson();

    /**
     * This same list instance is handed to the adapter at creation. The code only clears and
     * refills it in place, then calls `notifyDataSetChanged`, and never assigns a new list.
     */
    private List<TrayData> dataList = new ArrayList<>();
    private ProgressDialog progressDialog;//等待框

    private boolean isScan = true;

    /**
     * Starts at -1, which matches neither scan mode, so a scan result that arrives before either
     * button was pressed is dropped. Each button sets this before asking for the camera
     * permission.
     */
    private int type = -1;
    private final int Numbers_CODE_SCAN = 0;
    private final int Tray_CODE_SCAN = 1;

    private String co;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrck4);
        tv_return = findViewById(R.id.tv_return);//返回
        tv_title = findViewById(R.id.tv_title);//标题
        edt_edit = findViewById(R.id.edt_edit);
        btn_sm = findViewById(R.id.btn_sm);
        btn_qk = findViewById(R.id.btn_qk);
        btn_qr = findViewById(R.id.btn_qr);
        tv_detail = findViewById(R.id.tv_detail);

        edt_edit.setOnClickListener(this);
        tv_return.setOnClickListener(this);

        //接收数据
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        tv_title.setText(DataCache.getCompanyName(getApplicationContext()));
        listview = findViewById(R.id.listview);
        btn_sm.setOnClickListener(this);
        btn_qk.setOnClickListener(this);
        btn_qr.setOnClickListener(this);
        MyActivityManager mam = MyActivityManager.getInstance();
        mam.pushOneActivity(this);

        // Shown only just before `delivery` posts, and dismissed at the start of that request's
        // callback. Because it cannot be cancelled by an outside touch, it blocks the screen while
        // the confirm request is in flight.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在确认请稍后......");
        progressDialog.setCanceledOnTouchOutside(false);

        // Binds the list view to `dataList`, so every later change to the list must be followed by
        // `notifyDataSetChanged` before the rows update.
        adapter = new TrayDataOutAdapter(dataList,this);
        listview.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //扫描回传
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                //返回的文本内容
                String content = data.getStringExtra("codedContent");
                if (!TextUtils.isEmpty(content)) {
                    if (type == Numbers_CODE_SCAN) {
                        isScan = false;
                        getdata(content);
                    } else if (type == Tray_CODE_SCAN) {

                        // Camera scans always pass `false` as `isEPC`, because the scanned text is
                        // the tray's own code.
                        getTrayData(content, false);
                    }
                }
            }
        }
    }


    @Override
    public void onClick(View view) {
        // Routes taps on the back link, the order-code field (which starts a scan instead of
        // taking typed input), the tray-scan button, the clear button and the confirm button.
        switch (view.getId()) {
            case R.id.tv_return:
                finish();
                break;
            case R.id.edt_edit:
                type = Numbers_CODE_SCAN;
                //扫描条形码二维码
                AndPermission.with(this).permission(Manifest.permission.CAMERA).callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        Intent intent = new Intent(QrckActivity4.this, CaptureActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_SCAN);

                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        Toast.makeText(QrckActivity4.this, "您没有给权限，请检查", Toast.LENGTH_LONG).show();
                    }
                }).start();

                break;
            case R.id.btn_sm:
                //托盘扫描
                type = Tray_CODE_SCAN;
                // Works the same way as the order-code scan, except that `type` is now the tray
                // mode, so the result goes to `getTrayData`.
                AndPermission.with(this).permission(Manifest.permission.CAMERA).callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        Intent intent = new Intent(QrckActivity4.this, CaptureActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_SCAN);
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        Toast.makeText(QrckActivity4.this, "您没有给权限，请检查", Toast.LENGTH_LONG).show();
                    }
                }).start();
                break;
            case R.id.btn_qk:
                //清空
                if (dataList!=null) {
                    if (dataList.size()>0) {
                        dataList.clear();
                        adapter.notifyDataSetChanged();
                    }
                }
                edt_edit.setText("");
                tv_detail.setVisibility(View.GONE);
                break;
            case R.id.btn_qr:
                //确认出库
                if (dataList!=null && dataList.size()>0){
                    //判断是否绑定了全部的托盘
                    if (screenData(dataList) == 1) {
                        progressDialog.show();
                        delivery();
                    } else {
                        Toast.makeText(this, "请扫描完对应的托盘", Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(this, "请先扫出库单号", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }


    //托盘绑定
    public void getTrayData(String trayCodeData, boolean isEPC) {
        Map<String, Object> params = new HashMap<>();
        params.put("RecallCode", trayCodeData);
        params.put("IsEPC", String.valueOf(isEPC));
        NetWorkManager.getInstance().postStringRequest("ScanCode/ScanCodeByTray", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    try {
                        int status = result.getInt("StatusCode");
                        if (1 == status) {
                            TrayInfo data = gson.fromJson(result.getJSONObject("Data").toString(), TrayInfo.class);

                            // The loop does not stop at the first match, so duplicate tray codes
                            // in the order are all marked bound. `notifyDataSetChanged` runs once
                            // for each match.
                            for (TrayData trayData : dataList) {
                                if (trayData.getCode().equals(data.getCode())) {
                                    trayData.setBind(1);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }else{
                            Toast.makeText(QrckActivity4.this, result.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(QrckActivity4.this, "请连接网络", Toast.LENGTH_LONG).show();
                }

            }
        });
    }


    //出库单确认
    private void getdata(String content) {

        Map<String, Object> params = new HashMap<>();
        params.put("Code", content);
        params.put("EPC", "");
        NetWorkManager.getInstance().postStringRequest("OutLibrary/ScanCodeByBind", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    try {
                        int status = result.getInt("StatusCode");
                        if (1 == status) {
                            // The old list is cleared only inside the success branch, so a failed
                            // lookup leaves the previous order, and `orderId`, on screen.
                            if (dataList!=null){
                                dataList.clear();
                            }
                            // The order code is stored and shown only after the server accepts it.
                            // The field is filled in by scanning, not by typing.
                            orderId = content;
                            edt_edit.setText(content);
                            JSONObject jsonObject = new JSONObject(result.getString("Data"));
                            // A Gson `TypeToken` is needed because TrayList is a JSON array. A
                            // plain class literal could not express `List<TrayData>` to Gson.
                            Type type = new TypeToken<List<TrayData>>() {
                            }.getType();
                            ArrayList<TrayData> list = gson.fromJson(jsonObject.getString("TrayList"), type);
                           // When the order is already finished, every tray is marked bound. That
                           // way `screenData` lets the confirm button through without any tray
                           // scans.
                           boolean IsOver = result.getJSONObject("Data").getBoolean("IsOver");
                           if (IsOver){
                               //如果是true全部设置成绑定状态
                               for (int i=0;i<list.size();i++){
                                   list.get(i).setBind(1);
                               }
                           }
                            dataList.addAll(list);
                            adapter.notifyDataSetChanged();
                            tv_detail.setVisibility(View.VISIBLE);
                            if (IsOver){
                                tv_detail.setText("提示：该单号已完成确认！");
                            }else{
                                tv_detail.setText("提示：该单号未完成确认！");
                            }
                        } else if (2 == status) {
                            if (result.getString("Message").equals("Token验证失败")) {
                                new AlertDialog.Builder(QrckActivity4.this)
                                        .setTitle("登录失效")
                                        .setMessage("您需要重新登录！")
                                        .setCancelable(false)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                //清除登录状态和企业类型
                                                SharedPreferences sharedPreferences = getSharedPreferences("IsLogin",
                                                        MODE_PRIVATE);
                                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                                editor.putString("islogin","");
                                                editor.commit();
                                                SharedPreferences sharedPreferences1 = getSharedPreferences("firmType",
                                                        MODE_PRIVATE);
                                                SharedPreferences.Editor editor11 = sharedPreferences1.edit();
                                                editor11.putString("firmType","");
                                                editor11.commit();

                                                startActivity(new Intent(QrckActivity4.this, OneActivity.class));
                                                finish();
                                            }
                                        }).show();
                            }
                        } else {
                            Toast.makeText(QrckActivity4.this, result.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(QrckActivity4.this, "请连接网络", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    //确认出库
    private void delivery() {
        Map<String, Object> params = new HashMap<>();
        params.put("Code", orderId);
        params.put("EPC", "");
        NetWorkManager.getInstance().postStringRequest("OutLibrary/ChangeStatus", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                // The dialog is dismissed before the result is checked, so it also closes when the
                // result is null. In that case no message is shown.
                progressDialog.dismiss();
                if (result != null) {
                    try {
                        int status = result.getInt("StatusCode");
                        String message = result.getString("Message");
                        if (1 == status) {
                            Toast.makeText(QrckActivity4.this, "确认成功！", Toast.LENGTH_SHORT).show();
                            tv_detail.setText("提示：该单号已完成确认！");

                            // Data is parsed into `EquipmentData`, whose order code and GPS,
                            // temperature-humidity and video codes feed the device-readings
                            // request.
                            EquipmentData equipmentData = gson.fromJson(result.getString("Data"), EquipmentData.class);
                             getDeviceInfo(equipmentData.getCode(), equipmentData.getGPSCode(), equipmentData.getHumitureCode(),equipmentData.getVideoCode());
                        } else {
                            Toast.makeText(QrckActivity4.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Builds a GET query from the three device codes, a client tag and the current time. The
     * values are joined into the URL as they are, with no extra encoding. `Code` is passed through
     * so that `sendDeviceInfo` can tag the readings with it.
     */
    protected void getDeviceInfo(final String Code,String GPSCode, String HumitureCode, String VideoCode) {

        String url = "DeviceInfo?temperatureNo=" + HumitureCode +
                "&gpsNo=" + GPSCode
                + "&cameraNo=" + VideoCode + "&client=android" + "&queryTime=" + getNowTime();
        NetWorkManager.getInstance().getStringRequest(url, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                Log.i("zq", "result" + result);
                if (result != null) {
                    try {
                        String state = result.getString("State");
                            // Only the State "success" leads to `sendDeviceInfo`. Any other state
                            // does nothing. If HumitureInfo, GpsInfo or VideoImageInfo is missing
                            // from Content, a `JSONException` is thrown and only logged, so
                            // nothing is sent.
                            if ("success".equals(state)) {
                                //如果success 就发送给服务器
                                JSONObject obj=result.getJSONObject("Content");
                                String Temperature = obj.getJSONObject("HumitureInfo").getString("Temperature");
                                String Humidity = obj.getJSONObject("HumitureInfo").getString("Humidity");
                                String Longitude = obj.getJSONObject("GpsInfo").getString("Longitude");
                                String Latitude = obj.getJSONObject("GpsInfo").getString("Latitude");
                                String Videoimage = obj.getJSONObject("VideoImageInfo").getString("VideoImagegUrl");
                                sendDeviceInfo(Code,Temperature,Humidity,Longitude,Latitude,Videoimage);
                            }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Posts the readings for the order code. Only a failure is reported to the user. A success is
     * silent, because the success toast was already shown in `delivery`.
     */
    private void sendDeviceInfo(String Code, String Temperature, String Humidity,
                                String Longitude, String Latitude, String Videoimage) {
        Map<String, Object> params = new HashMap<>();
        params.put("Code", Code);
        params.put("Temperature", Temperature);
        params.put("Humidity", Humidity);
        params.put("Longitude", Longitude);
        params.put("Latitude", Latitude);
        params.put("Videoimage", Videoimage);
        NetWorkManager.getInstance().postStringRequest("OutLibrary/ModifyDeviceMessage", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    try {
                        // StatusCode is read as a string. org.json turns a numeric 1 into "1", so
                        // the comparison below also works when the server sends a number.
                        String code = result.getString("StatusCode");
                        String Message = result.getString("Message");
                        if (!"1".equals(code)) {
                            Toast.makeText(QrckActivity4.this, Message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(QrckActivity4.this, "数据解析异常", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(QrckActivity4.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }


    /**
     * Returns 1 when every entry has a bind flag of exactly 1, and -1 as soon as it finds one that
     * does not. An empty list returns 1, which is why the confirm handler checks the size first.
     */
    public int screenData(List<TrayData> mDataList) {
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
     * The pattern keeps '%', '2' and '0' as literal text, so the output has the form date%20time.
     * The space between date and time is already escaped for the query string. The current time is
     * read with the device's default time zone.
     */
    private String getNowTime() {
        // 获取现在时间
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss");
        Log.i("zq", "时间戳" + formatter.format(new Date()));
        return formatter.format(new Date());
    }

}
