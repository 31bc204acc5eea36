/*
 * Runs the out-of-factory confirmation screen. The user scans a shipping order code, the server
 * returns that order's trays, and each tray scanned afterwards is ticked off in the list. Both
 * scan buttons open the same camera capture screen under one request code. The isTopScanner flag
 * is set before launching, and onActivityResult uses it to tell whether the result is an order
 * code or a tray code. Confirming runs a chain of three requests: the order status change, a
 * device-info lookup built from codes in that reply, and an upload of the readings.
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
import alnonor.cn.sale.adapter.AdapterForTrayCheck;
import alnonor.cn.sale.base.BaseActivity;
import alnonor.cn.sale.bean.TrayData;
import alnonor.cn.sale.bean.TrayInfo;
import alnonor.cn.sale.net.NetWorkManager;
import alnonor.cn.sale.utils.DataCache;
import alnonor.cn.sale.utils.MyActivityManager;
import alnonor.cn.sale.utils.ProgressDialog;
import alnonor.cn.sale.utils.Toast;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OutFactoryCheckActivity2 extends BaseActivity implements View.OnClickListener {
    private TextView tv_title;
    private TextView tv_detail;
    private TextView tv_fahuodanhao;
    private EditText et_ruku_danhao;
    private ImageView iv_scan;
    private ListView lv_packageone;
    private TextView bt_clean, bt_ok, bt_scan_bottom, tv_left_scan;
    private ImageButton ib_title_left;
    /**
     * Selects the handler for the next scan result: true routes it to the order lookup, false to
     * the tray check. It starts true and the clear button sets it back to true.
     */
    private boolean isTopScanner = true;
    private Gson gson = new Gson();
    /**
     * Trays of the currently loaded order. The adapter renders this same list object, so it is
     * cleared and refilled in place rather than replaced, and each change is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<TrayData> list_chilt = new ArrayList<>();
    private AdapterForTrayCheck adapter;
    private ProgressDialog progressDialog;
    /**
     * Request code shared by both scan buttons; the two kinds of scan are told apart only by
     * isTopScanner.
     */
    private int REQUEST_CODE_SCAN = 212;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (null != data) {
                // The capture activity returns the decoded text under the codedContent extra.
                // Cancelled scans and empty results are dropped without any message.
                String content = data.getStringExtra("codedContent");
                if (!TextUtils.isEmpty(content)) {
                    // isTopScanner still holds the value set when the scan button was pressed,
                    // because this result only arrives after the capture screen closes.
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

        adapter = new AdapterForTrayCheck(list_chilt, getApplicationContext());
        lv_packageone.setAdapter(adapter);

        MyActivityManager mam = MyActivityManager.getInstance();
        mam.pushOneActivity(OutFactoryCheckActivity2.this);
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

        // One progress dialog is shared by the order lookup, the tray lookup and the confirmation;
        // each of their callbacks dismisses it whatever the outcome.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在获取数据请稍后......");
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_fahuodanhao:
                // The flag is set before the permission request so that it is already in place
                // when the scan result comes back.
                isTopScanner = true;
                AndPermission.with(this)
                        .permission(Manifest.permission.CAMERA)
                        .callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                Intent intent = new Intent(OutFactoryCheckActivity2.this, CaptureActivity.class);
                                startActivityForResult(intent, REQUEST_CODE_SCAN);
                            }

                            @Override
                            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                Toast.show(OutFactoryCheckActivity2.this, "您没有给权限，请检查");
                            }
                        })
                        .start();
                // Highlights the order-code field and unhighlights the tray button to show which
                // scan mode is active; the bottom-scan case swaps the two backgrounds.
                tv_fahuodanhao.setBackgroundResource(R.drawable.toast_background_select);
                bt_scan_bottom.setBackgroundResource(R.drawable.toast_background);
                break;
            case R.id.bt_scan_bottom:
                isTopScanner = false;
                AndPermission.with(this)
                        .permission(Manifest.permission.CAMERA)
                        .callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                Intent intent = new Intent(OutFactoryCheckActivity2.this, CaptureActivity.class);
                                startActivityForResult(intent, REQUEST_CODE_SCAN);
                            }

                            @Override
                            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                Toast.show(OutFactoryCheckActivity2.this, "您没有给权限，请检查");
                            }
                        })
                        .start();
                tv_fahuodanhao.setBackgroundResource(R.drawable.toast_background);
                bt_scan_bottom.setBackgroundResource(R.drawable.toast_background_select);
                break;
            // Resets the screen to its starting state. With the order code blank, bind() refuses
            // to submit until a new order is scanned.
            case R.id.bt_clean:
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

    /**
     * Looks up a shipping order by its scanned code and replaces the tray list with that order's
     * trays. On status 1 the code is written into tv_fahuodanhao, which is the value bind() later
     * submits.
     */
    private void getPackageMessageByCode(boolean isEPC,String scanCode) {
        progressDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("Code", scanCode);
        params.put("EPC","");
        NetWorkManager.getInstance().postStringRequest("OutFactoryOrder/ScanCodeByBind", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                progressDialog.dismiss();
                if (result != null) {
                    try {
                        String code = result.getString("StatusCode");
                        String Message = result.getString("Message");
                        if ("1".equals(code)) {
                            tv_fahuodanhao.setText(scanCode);
                            // The previous order's trays are cleared first, so scanning a second
                            // order never mixes two lists.
                            list_chilt.clear();

                            /**
                             * 获取到托盘集合，并转换成TrayData集合
                             */
                            JSONObject jsonObject = new JSONObject(result.getString("Data"));
                            Type type = new TypeToken<List<TrayData>>() {
                            }.getType();
                            ArrayList<TrayData> list = gson.fromJson(jsonObject.getString("TrayList"), type);
                            boolean isOver = result.getJSONObject("Data").getBoolean("IsOver");
                            // When the server reports the order as already finished, every tray is
                            // pre-marked with bind value 1. The list then shows them as confirmed,
                            // and bind() will not stop on them.
                            if (isOver) {
                                for (int i = 0; i < list.size(); i++) {
                                    list.get(i).setBind(1);
                                }
                            }
                            list_chilt.addAll(list);

                            adapter.notifyDataSetChanged();

                            tv_detail.setVisibility(View.VISIBLE);
                            if (isOver) {
                                tv_detail.setText("提示：该单号已完成确认！");
                            } else {
                                tv_detail.setText("提示：该单号未完成确认！");
                            }
                        } else if ("2".equals(code)) {
                            // token验证失败，提示重新登录
                            if (result.getString("Message").equals("Token验证失败")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(OutFactoryCheckActivity2.this);
                                builder.setTitle("登录失效").setMessage("您需要重新登录！").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Uses commit, so both blanked values are written
                                        // synchronously before OneActivity is started and this
                                        // screen finishes.
                                        SharedPreferences sharedPreferences = getSharedPreferences("IsLogin", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putString("islogin", "");

                                        editor.commit();

                                        SharedPreferences sharedPreferences1 = getSharedPreferences("firmType", MODE_PRIVATE);
                                        SharedPreferences.Editor editor11 = sharedPreferences1.edit();
                                        editor11.putString("firmType", "");

                                        editor11.commit();

                                        startActivity(new Intent(OutFactoryCheckActivity2.this, OneActivity.class));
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
                    Toast.show(getApplicationContext(), "网络连接失败");
                }
            }
        });
    }

    /**
     * Checks one scanned tray code against the server; this screen always passes false for isEPC.
     * A status-1 reply is parsed as a TrayInfo and matched against the loaded list by checkChilt;
     * nothing is ever added to the list here.
     */
    private void getProductMessageByCode(boolean isEPC,String scanCode) {

        progressDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("RecallCode", scanCode);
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
     * Submits the loaded order as confirmed, but only when an order code is showing and every tray
     * in list_chilt has bind value 1. An empty tray list passes the check. Example: three trays
     * with bind values 1, 1 and 0 stop at the third with a warning, and no request is sent.
     */
    private void bind() {

        if (!TextUtils.isEmpty(tv_fahuodanhao.getText().toString().trim())) {
            for (TrayData tray : list_chilt) {
                if(tray.isBind()!=1){
                    Toast.show(getApplicationContext(), "有未确认的托盘!");
                    return;
                }
            }


        } else {
            Toast.show(getApplicationContext(), "请扫描出厂单!");
            return;
        }


        Map<String, Object> params = new HashMap<>();
        params.put("Code", tv_fahuodanhao.getText().toString().trim());
        params.put("EPC", "");
        // On success, the reply's Data holds the order code and the GPS, humiture and video device
        // codes, which start the device-info lookup.
        NetWorkManager.getInstance().postStringRequest("OutFactoryOrder/ChangeStatus", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                progressDialog.dismiss();
                if (result != null) {
                    try {
                        String code = result.getString("StatusCode");
                        String Message = result.getString("Message");
                        if ("1".equals(code)) {

                            Toast.show(getApplicationContext(), "确认成功！");
                            tv_detail.setText("提示：该单号已完成确认！");

                            String Code = result
                                    .getJSONObject("Data")
                                    .getString("Code");
                            String GPSCode = result
                                    .getJSONObject("Data")
                                    .getString("GPSCode");
                            String HumitureCode = result
                                    .getJSONObject("Data")
                                    .getString("HumitureCode");
                            String VideoCode = result
                                    .getJSONObject("Data")
                                    .getString("VideoCode");

                            // Device readings are fetched only after the status change has
                            // succeeded, so a failed confirmation never uploads readings.
                            getDeviceInfo(Code, GPSCode, HumitureCode, VideoCode);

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
     * Marks the first tray whose Code or EPC equals the scanned one; an empty scanned EPC matches
     * no tray by EPC. Scanning the same tray twice just sets it to 1 again. A tray that is not in
     * the list leaves everything unchanged.
     */
    public void checkChilt(TrayInfo trayInfo) {
        boolean flag = false;
        for (int x = 0; x < list_chilt.size(); x++) {
            TrayData item = list_chilt.get(x);
            // && binds tighter than ||, so this reads: the codes are equal, or the scanned EPC is
            // non-empty and equal to the tray's EPC. A Code match alone is enough even when the
            // EPCs differ.
            if (item.getCode().equals(trayInfo.getCode()) || !TextUtils.isEmpty(trayInfo.getEPC()) && trayInfo.getEPC().equals(item.getEPC())) {
                flag = true;
                list_chilt.get(x).setBind(1);
                adapter.notifyDataSetChanged();
                return;
            }
        }


        // Reached only when no tray matched, because a match returns from inside the loop.
        if (!flag) {
            Toast.show(getApplicationContext(), "该托盘不属于此单号");
        }
    }

    //    读取设备信息
    protected void getDeviceInfo(final String Code, String GPSCode, String HumitureCode, String VideoCode) {

        // The three device codes and the current time are concatenated into the query string as
        // they are. getNowTime supplies the time with its space already written as %20.
        String url = "DeviceInfo?temperatureNo=" + HumitureCode + "&gpsNo=" + GPSCode + "&cameraNo=" + VideoCode + "&client=android&queryTime=" + getNowTime();
        NetWorkManager.getInstance().getStringRequest(url, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    try {
                        String state = result.getString("State");

                        // Any state other than success, and any parse error, ends the chain
                        // silently: no toast is shown and nothing is uploaded.
                        if ("success".equals(state)) {


                            JSONObject obj = result.getJSONObject("Content");

                            String Temperature = obj.getJSONObject("HumitureInfo").getString("Temperature");
                            String Humidity = obj.getJSONObject("HumitureInfo").getString("Humidity");
                            String Longitude = obj.getJSONObject("GpsInfo").getString("Longitude");
                            String Latitude = obj.getJSONObject("GpsInfo").getString("Latitude");
                            String Videoimage = obj.getJSONObject("VideoImageInfo").getString("VideoImagegUrl");

                            // Code is the order code from the ChangeStatus reply, which ties the
                            // uploaded readings to that order.
                            sendDeviceInfo(Code, Temperature, Humidity, Longitude, Latitude, Videoimage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    private String getNowTime() {
        // SimpleDateFormat copies the % sign and the digits literally, so the separator between
        // date and time comes out as %20, a URL-encoded space, ready for the query string.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);

        return str;
    }

    //向网站发送出仓设备信息
    private void sendDeviceInfo(String Code, String Temperature, String Humidity,
                                String Longitude, String Latitude, String Videoimage) {
        // Posts the readings against the order. Only a status other than 1 produces a message, so
        // a successful upload gives no feedback.
        Map<String, Object> params = new HashMap<>();
        params.put("Code", Code);
        params.put("Temperature", Temperature);
        params.put("Humidity", Humidity);
        params.put("Longitude", Longitude);
        params.put("Latitude", Latitude);
        params.put("Videoimage", Videoimage);
        NetWorkManager.getInstance().postStringRequest("OutFactoryOrder/ModifyDeviceMessage", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    try {
                        String code = result.getString("StatusCode");
                        String Message = result.getString("Message");
                        if (!"1".equals(code)) {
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
}
