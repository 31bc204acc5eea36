/*
 * Drives outbound shipping confirmation: the user scans an invoice number, the server returns its
 * trays, and the user scans trays until each one is marked bound before confirming. Both scans
 * open the same CaptureActivity under one request code, so the int field type, set just before
 * launch, tells onActivityResult whether to call getdata or getTrayData. list_chilt is the tray
 * list shown by the adapter: getdata replaces it and stores orderId, getTrayData sets bind flags
 * in it, and screenData checks those flags before delivery posts the status change. A successful
 * confirmation chains getDeviceInfo and then sendDeviceInfo to forward the sensor readings for the
 * returned equipment.
 */
package alnonor.cn.sale.activity.yunshu;

import android.Manifest;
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
 * 出库
 */
public class OutKuActivity3 extends BaseActivity implements View.OnClickListener {

    private TextView tv_return, tv_title, tv_detail;
    private EditText edt_edit;
    private Button btn_sm, btn_qk, btn_qr;
    private ListView listview;

    private Gson gson = new Gson();
    private List<TrayData> dataList = new ArrayList<>();
    private boolean isScan = true;
    private String co;
    private int type = -1;//0是物流码，1是托盘码
    /**
     * Values stored in type. Both scans share REQUEST_CODE_SCAN, so type is the only thing telling
     * onActivityResult which scan came back.
     */
    private final int Numbers_CODE_SCAN = 0x00;
    private final int Tray_CODE_SCAN = 0x01;
    /**
     * Trays of the currently loaded invoice. It is changed in place and each change is followed by
     * notifyDataSetChanged so the adapter built on it in onCreate redraws.
     */
    private ArrayList<TrayData> list_chilt = new ArrayList<>();

    private TrayDataOutAdapter adapter;

    private FhdAdapter fhdAdapter;
    private ProgressDialog progressDialog;
    /**
     * One request code for every scanner launch; onActivityResult ignores results that arrive with
     * any other code.
     */
    private int REQUEST_CODE_SCAN = 311;
    /**
     * Invoice code sent by delivery. It is set only on a successful getdata and is not reset by
     * the clear button.
     */
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_ku3);
        tv_return = (TextView) findViewById(R.id.tv_return);
        tv_title = (TextView) findViewById(R.id.tv_title);
        edt_edit = (EditText) findViewById(R.id.edt_edit);
        btn_sm = (Button) findViewById(R.id.btn_sm);
        btn_qk = (Button) findViewById(R.id.btn_qk);
        btn_qr = (Button) findViewById(R.id.btn_qr);
        tv_detail = findViewById(R.id.tv_detail);

        // A click on the invoice field starts the invoice scan in onClick.
        edt_edit.setOnClickListener(this);
        tv_return.setOnClickListener(this);
        tv_title.setText(DataCache.getCompanyName(getApplicationContext()));
        listview = (ListView) findViewById(R.id.listview);

        btn_sm.setOnClickListener(this);
        btn_qk.setOnClickListener(this);
        btn_qr.setOnClickListener(this);

        MyActivityManager mam = MyActivityManager.getInstance();
        mam.pushOneActivity(this);
        // Shown when confirm starts a request; delivery's callback dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在确认请稍后......");
        progressDialog.setCanceledOnTouchOutside(false);

        // The adapter is created once here; later loads refill list_chilt instead of creating a
        // new adapter.
        adapter = new TrayDataOutAdapter(list_chilt, getApplicationContext());
        listview.setAdapter(adapter);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only our scanner's RESULT_OK with non-empty codedContent is handled; a cancelled or
        // empty scan leaves every field unchanged.
        if (requestCode == REQUEST_CODE_SCAN) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String content = data.getStringExtra("codedContent");
                    if (!TextUtils.isEmpty(content)) {
                        // type was set in onClick before the scanner launched, so it still names
                        // the scan that produced this content.
                        if (type == Numbers_CODE_SCAN) {//物流码
                            isScan = false;
                            getdata(content);
                        } else if (type == Tray_CODE_SCAN) {
                            // Tray scans always send isEPC as false.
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
//            扫瞄物流码
            case R.id.edt_edit:
                // type is set before the permission request because the scan result is read later,
                // in onActivityResult.
                type = Numbers_CODE_SCAN;
                AndPermission.with(OutKuActivity3.this)
                        .permission(Manifest.permission.CAMERA)
                        .callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                // The scanner opens only after camera permission is granted; a
                                // denial shows a toast and starts nothing.
                                Intent intent = new Intent(OutKuActivity3.this, CaptureActivity.class);
                                startActivityForResult(intent, REQUEST_CODE_SCAN);
                            }

                            @Override
                            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                Toast.makeText(OutKuActivity3.this, "您没有给权限，请检查", Toast.LENGTH_LONG).show();
                            }
                        })
                        .start();
                break;
//            扫码
            case R.id.btn_sm:
                // Same launch as the invoice scan; only this type value makes the result go to
                // getTrayData.
                type = Tray_CODE_SCAN;
                AndPermission.with(OutKuActivity3.this)
                        .permission(Manifest.permission.CAMERA)
                        .callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                Intent intent = new Intent(OutKuActivity3.this, CaptureActivity.class);
                                startActivityForResult(intent, REQUEST_CODE_SCAN);
                            }

                            @Override
                            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                Toast.makeText(OutKuActivity3.this, "您没有给权限，请检查", Toast.LENGTH_LONG).show();
                            }
                        })
                        .start();
                break;
//            清空
            case R.id.btn_qk:
                if (list_chilt != null && list_chilt.size() > 0) {
                    list_chilt.clear();
                    adapter.notifyDataSetChanged();
                }
                // orderId is not cleared here, but confirm still needs a non-empty list, and only
                // a new successful invoice load refills it.
                edt_edit.setText("");
                type = Numbers_CODE_SCAN;
                tv_detail.setVisibility(View.GONE);
                break;
            case R.id.tv_return:
                finish();
                break;
            case R.id.btn_qr:
                // Confirm needs a loaded order and every tray with bind == 1. orderId is
                // only assigned in getdata's success branch, so it is the last order that loaded
                // successfully.
                if (list_chilt != null && list_chilt.size() > 0) {
                    // screenData returns 1 only when every tray has bind 1. For example, binds 1,
                    // 1, 0 give -1, and the toast asks for the remaining trays.
                    if (screenData(list_chilt) == 1) {
//                        已有绑定的托盘
                        progressDialog.show();
                        delivery();
                    } else {
                        Toast.makeText(this, "请扫描完对应的托盘", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "请先扫发货单号", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Resolves a scanned tray code on the server. On StatusCode 1 it marks as bound each tray in
     * list_chilt whose code equals the code in the response, not the scanned text. A returned tray
     * that is not in the list changes nothing and shows no message. Other status codes show the
     * server message.
     */
    public void getTrayData(final String trayCodeData, boolean isEPC) {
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
                            TrayData data = gson.fromJson(result.getJSONObject("Data").toString(), TrayData.class);
                            for (TrayData trayInfo : list_chilt) {
                                if (trayInfo.getCode().equals(data.getCode())) {
                                    trayInfo.setBind(1);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            Toast.makeText(OutKuActivity3.this, result.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // A null result is treated as no network connection.
                    Toast.makeText(OutKuActivity3.this, "请连接网络", Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    //    获取货运信息
    private void getdata(final String content) {
        // Loads the trays of a scanned invoice. On StatusCode 1 the list is refilled from
        // Data.TrayList, orderId and the input field take the scanned code, and tv_detail shows
        // whether the invoice is already confirmed. If Data.IsOver is true, every tray is marked
        // bound first, so confirm passes screenData without any tray scans.
        Map<String, Object> params = new HashMap<>();
        params.put("Code", content);
        params.put("EPC", "");
        NetWorkManager.getInstance().postStringRequest("Invoice/ScanCodeByBind", params, new NetWorkManager.NetWorkerListener() {

            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    try {
                        int status = result.getInt("StatusCode");
                        if (1 == status) {// 成功
                            list_chilt.clear();
                            // orderId changes only here, after the server accepted the code.
                            orderId = content;
                            edt_edit.setText(content);

                            // Data is parsed here from its string form and read again below as an
                            // object; both reads refer to the same field.
                            JSONObject jsonObject = new JSONObject(result.getString("Data"));

                            // This local Type shadows the int field type inside this block.
                            Type type = new TypeToken<List<TrayData>>() {
                            }.getType();
                            ArrayList<TrayData> list = gson.fromJson(jsonObject.getString("TrayList"), type);

                            boolean IsOver = result.getJSONObject("Data").getBoolean("IsOver");
                            if (IsOver) {
                                for (int i = 0; i < list.size(); i++) {
                                    list.get(i).setBind(1);
                                }

                            }
                            list_chilt.addAll(list);
                            adapter.notifyDataSetChanged();

                            tv_detail.setVisibility(View.VISIBLE);

                            if (IsOver) {
                                tv_detail.setText("提示：该单号已完成确认！");
                            } else {
                                tv_detail.setText("提示：该单号未完成确认！");
                            }

                        } else if (2 == status) {
                            // Only this exact message triggers re-login; any other status-2
                            // message shows nothing.
                            if (result.getString("Message").equals("Token验证失败")) {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(OutKuActivity3.this);
                                dialog.setTitle("登录失效").setMessage("您需要重新登录！")
                                        .setCancelable(false)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                // Blanks the stored login flag and firmType with
                                                // synchronous commits before returning to
                                                // OneActivity; finish then removes this screen.
                                                SharedPreferences sharedPreferences = OutKuActivity3.this.getSharedPreferences("IsLogin", Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                                editor.putString("islogin", "");
                                                editor.commit();

                                                SharedPreferences sharedPreferences1 = OutKuActivity3.this.getSharedPreferences("firmType", Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor11 = sharedPreferences1.edit();
                                                editor11.putString("firmType", "");
                                                editor11.commit();

                                                startActivity(new Intent(OutKuActivity3.this, OneActivity.class));
                                                finish();
                                            }
                                        }).show();
                            }
                        } else {
                            Toast.makeText(OutKuActivity3.this, result.getString("Message"), Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(OutKuActivity3.this, "请连接网络", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    //    货运确认
    private void delivery() {
        // Posts the stored orderId to change the invoice status. The dialog is dismissed before
        // anything else, so it closes on every reply, including null and parse failures. On
        // StatusCode 1 the text switches to confirmed and Data is parsed as EquipmentData to start
        // the device lookup. A null reply shows no message.
        Map<String, Object> params = new HashMap<>();
        params.put("Code", orderId);
        params.put("EPC", "");
        NetWorkManager.getInstance().postStringRequest("Invoice/ChangeStatus", params, new NetWorkManager.NetWorkerListener() {

            @Override
            public void onResult(JSONObject result) {
                progressDialog.dismiss();
                if (result != null) {
                    try {
                        int status = result.getInt("StatusCode");
                        String message = result.getString("Message");
                        if (1 == status) {   //确认成功
                            Toast.makeText(OutKuActivity3.this, "确认成功!", Toast.LENGTH_SHORT).show();
                            tv_detail.setText("提示：该单号已完成确认！");
                            //设备验证
                            EquipmentData equipmentData = gson.fromJson(result.getString("Data"), EquipmentData.class);
                            getDeviceInfo(equipmentData.getCode(), equipmentData.getGPSCode(), equipmentData.getHumitureCode(), equipmentData.getVideoCode());
                        } else {    //确认失败
                            Toast.makeText(OutKuActivity3.this, message, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //获取设备信息
    protected void getDeviceInfo(final String Code, final String GPSCode, final String HumitureCode, final String VideoCode) {
        // Query values are concatenated as they are. The time from getNowTime already contains
        // %20, so the space between date and time survives in the URL.
        String url = "DeviceInfo?temperatureNo=" + HumitureCode +
                "&gpsNo=" + GPSCode +
                "&cameraNo=" +   VideoCode +
                "&client=android" +
                "&queryTime=" + getNowTime();
        NetWorkManager.getInstance().getStringRequest(url,
                new NetWorkManager.NetWorkerListener() {
                    @Override
                    public void onResult(JSONObject result) {
                        Log.i("zq", "result"+result);
                        if (result != null) {
                            try {
                                String state = result.getString("State");
                                // Only a State of "success" continues. HumitureInfo, GpsInfo and
                                // VideoImageInfo must all be present, or getJSONObject throws and
                                // nothing is sent.
                                if ("success".equals(state)){
                                    JSONObject obj = result.getJSONObject("Content");
                                    String Temperature = obj.getJSONObject("HumitureInfo").getString("Temperature");
                                    String Humidity = obj.getJSONObject("HumitureInfo").getString("Humidity");

                                    String Longitude = obj.getJSONObject("GpsInfo").getString("Longitude");
                                    String Latitude = obj.getJSONObject("GpsInfo").getString("Latitude");

                                    String Videoimage = obj.getJSONObject("VideoImageInfo").getString("VideoImagegUrl");
                                    // Passes on the equipment Code from the confirmation together
                                    // with the readings.
                                    sendDeviceInfo(Code,Temperature,Humidity,Longitude,Latitude,Videoimage);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }
    // 发送设备信息
    private void sendDeviceInfo(String Code, String Temperature, String Humidity, String Longitude, String Latitude, String Videoimage) {
        // Posts the device readings under the equipment Code. StatusCode is read as text, and
        // org.json turns a numeric 1 into "1", so numeric and string replies compare alike.
        // Success shows nothing; only a non-1 reply, a parse error or a null result shows a toast.
        Map<String, Object> params = new HashMap<>();
        params.put("Code", Code);
        params.put("Temperature", Temperature);
        params.put("Humidity", Humidity);
        params.put("Longitude", Longitude);
        params.put("Latitude", Latitude);
        params.put("Videoimage", Videoimage);
        NetWorkManager.getInstance().postStringRequest("Invoice/ModifyDeviceMessage", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    try {
                        String code = result.getString("StatusCode");
                        String  Message = result.getString("Message");
                        if (!"1".equals(code)){
                            Toast.makeText(OutKuActivity3.this, Message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(OutKuActivity3.this, "数据解析异常", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(OutKuActivity3.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }



    //遍历集合，托盘全部已绑定时返回1，否则返回-1
    public int screenData(List<TrayData> mDataList) {
        // An empty list returns 1, which is why onClick checks the size first. The loop stops at
        // the first tray whose bind is not 1.
        int IsBind = 1;
        for (TrayData data : mDataList) {
            if (data.isBind() != 1) {
                IsBind = -1;
                break;
            }
        }
        return IsBind;
    }


    private String getNowTime() {
        // Digits and % are not pattern letters, so %20 is copied literally. For example, 9:05:07
        // renders as ...%2009:05:07, which is a URL-encoded space before the time.
        SimpleDateFormat   formatter    =   new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss");
        Log.i("zq", "时间戳"+formatter.format(new Date()));
        return formatter.format(new Date());

    }
}
