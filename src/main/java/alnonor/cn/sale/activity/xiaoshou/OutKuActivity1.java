/*
 * Runs an outbound check for one store order: scanning an order code loads its trays from the
 * server, scanning tray codes marks matching trays as bound, and confirming posts the order's
 * status change. Both scans use the same camera activity and request code, so the type field set
 * just before launching decides whether onActivityResult treats the result as an order code or a
 * tray code. dataList is shared by the adapter, the scan callbacks and screenData. Confirmation
 * runs only after getdata has filled dataList and every tray is marked. A successful confirmation
 * chains three requests: the status change returns device codes, those fetch sensor readings, and
 * the readings are posted back against the returned code.
 */
package alnonor.cn.sale.activity.xiaoshou;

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
import android.widget.PopupWindow;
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

public class OutKuActivity1 extends BaseActivity implements View.OnClickListener {
    private TextView tv_return, tv_title;
    private Button btn_sm, btn_qk, btn_qr;
    private EditText edt_edit;
    private ListView listview;
    private TrayDataOutAdapter adapter;
    private Gson gson = new Gson();
    /**
     * Set only when the server accepts an order scan, and sent as the Code of the confirmation
     * request; getdata fills it together with dataList.
     */
    private String orderId;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<TrayData> dataList = new ArrayList<>();
    private ProgressDialog progressDialog;
    private TextView tv_detail;


    private boolean isScan = true;
    private int type = -1;//type 0代表扫进店单号   1代表扫托盘二维码


    /**
     * These values are stored in type before a scan starts; both scans return under
     * REQUEST_CODE_SCAN, so type is the only way onActivityResult tells them apart.
     */
    private final int Numbers_CODE_SCAN = 0;
    private final int Tray_CODE_SCAN = 1;
    private int REQUEST_CODE_SCAN = 112;
    private PopupWindow mPopupWindow;  //弹框
    private FhdAdapter fhdAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_ku1);
        tv_return = (TextView) findViewById(R.id.tv_return);
        tv_title = (TextView) findViewById(R.id.tv_title);
        edt_edit = (EditText) findViewById(R.id.edt_edit);
        btn_sm = (Button) findViewById(R.id.btn_sm);
        btn_qk = (Button) findViewById(R.id.btn_qk);
        btn_qr = (Button) findViewById(R.id.btn_qr);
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

        // The confirm button shows the dialog and the callbacks of delivery and sendDeviceInfo
        // dismiss it; touching outside cannot close it while the request runs.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在确认请稍后......");
        progressDialog.setCanceledOnTouchOutside(false);

        adapter = new TrayDataOutAdapter(dataList, this);
        listview.setAdapter(adapter);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edt_edit://进店单号
                // Set before the permission request, because the scanner starts later in the
                // callback and onActivityResult reads this value only when the scan returns.
                type = Numbers_CODE_SCAN;
                AndPermission.with(this)
                        .permission(
                                Manifest.permission.CAMERA          //相机
                        ).callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        Intent intent = new Intent(OutKuActivity1.this, CaptureActivity.class);
                        // The result comes back in onActivityResult under REQUEST_CODE_SCAN, with
                        // the decoded text in the codedContent extra.
                        startActivityForResult(intent, REQUEST_CODE_SCAN);
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        Toast.makeText(OutKuActivity1.this, "您没有给权限，请检查", Toast.LENGTH_LONG).show();
                    }
                }).start();
                break;
            case R.id.btn_sm://扫描托盘二维码
                type = Tray_CODE_SCAN;
                AndPermission.with(this)
                        .permission(
                                Manifest.permission.CAMERA          //相机
                        ).callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        Intent intent = new Intent(OutKuActivity1.this, CaptureActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_SCAN);
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        Toast.makeText(OutKuActivity1.this, "您没有给权限，请检查", Toast.LENGTH_LONG).show();
                    }
                }).start();

                break;
            // Clear resets the screen for a new order: the trays are removed, the order field is
            // emptied, the next scan is set to order code and the hint is hidden; orderId keeps
            // its value until the next accepted order scan.
            case R.id.btn_qk:
                if (dataList != null && dataList.size() > 0) {
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                }
                edt_edit.setText("");
                type = Numbers_CODE_SCAN;
                tv_detail.setVisibility(View.GONE);
                break;
            case R.id.tv_return:
                finish();
                break;
            case R.id.btn_qr:
                if (dataList != null && dataList.size() > 0) {
                    // screenData returns 1 only when every tray is bound, so confirmation goes
                    // ahead once all trays are marked.
                    int IsScanAll = screenData(dataList);
                    if (IsScanAll == 1) {
                        // Shown before the request; the callback in delivery dismisses it first
                        // thing, whatever the outcome.
                        progressDialog.show();
                        delivery();
                    } else {
                        Toast.makeText(this, "请扫描完对应的托盘", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // An empty list means no order has been loaded, since getdata is the only
                    // method that fills it.
                    Toast.makeText(this, "请先扫进店单号", Toast.LENGTH_LONG).show();
                }
                break;

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with another request code, a cancelled scan or an empty decoded string are
        // ignored, and the list stays as it was.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra("codedContent");
                if (!TextUtils.isEmpty(content)) {
                    // An order code reloads the whole tray list, while a tray code only marks
                    // entries that are already loaded.
                    if (type == Numbers_CODE_SCAN) {
                        isScan = false;
                        //进货单
                        getdata(content);
                    } else if (type == Tray_CODE_SCAN) {
                        //托盘二维码
                        getTrayData(content, false);
                    }

                }

            }

        }

    }

    //扫托盘箱码获取托盘数据
    public void getTrayData(final String trayCodeData, boolean isEPC) {
        // isEPC is sent as the text true or false; the only call here passes false.
        Map<String, Object> params = new HashMap<>();
        params.put("RecallCode", trayCodeData);
        params.put("IsEPC", String.valueOf(isEPC));

        NetWorkManager.getInstance().postStringRequest("ScanCode/ScanCodeByTray", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    try {
                        // Status 1 means the server recognised the tray; any other status shows
                        // the server's message.
                        int status = result.getInt("StatusCode");
                        if (1 == status) {
                            // The tray the server returns is matched by code against every loaded
                            // tray, and each match is set to bound. A tray that is valid on the
                            // server but not in the current order changes nothing and shows no
                            // message.
                            TrayData data = gson.fromJson(result.getJSONObject("Data").toString(), TrayData.class);
                            //扫码确认的数据
                            for (TrayData trayData : dataList) {
                                if (trayData.getCode().equals(data.getCode())) {
                                    trayData.setBind(1);
                                    adapter.notifyDataSetChanged();
                                }
                            }

                        } else {
                            Toast.makeText(OutKuActivity1.this, result.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(OutKuActivity1.this, "请连接网络", Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    private void getdata(final String content) {
        Map<String, Object> params = new HashMap<>();
        // The scanned text is sent as the order code, with an empty EPC.
        params.put("Code", content);
        params.put("EPC", "");
        NetWorkManager.getInstance().postStringRequest("StoreOrder/ScanCodeByBind", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    try {
                        int status = result.getInt("StatusCode");
                        if (1 == status) {
                            // orderId and the text field change only on success, so a rejected
                            // scan keeps the previous order and its trays on screen.
                            orderId = content;
                            edt_edit.setText(content);

                            //赋值给TrayList

                            if (dataList != null) {
                                // Cleared in place and refilled with addAll below, so the adapter
                                // keeps pointing at the same list; if parsing then throws, the
                                // list stays empty.
                                dataList.clear();
                            }


                            JSONObject jsonObject = new JSONObject(result.getString("Data"));

                            // The TypeToken carries the generic element type, so Gson builds
                            // TrayData objects rather than maps.
                            Type type = new TypeToken<List<TrayData>>() {
                            }.getType();
                            ArrayList<TrayData> list = gson.fromJson(jsonObject.getString("TrayList"), type);

                            boolean IsOver = result.getJSONObject("Data").getBoolean("IsOver");//判断是否完成订单出库

                            //当为true的时候，表示出库完成，所有的托盘（IsBind=1），false的时候，按照扫状态来获取
                            if(IsOver){
                                // For a finished order every tray is forced to bound, so
                                // screenData returns 1 and the hint reports completion; otherwise
                                // each tray keeps the bind state the server sent.
                                for(int i = 0; i < list.size(); i++ ){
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
                            // Status 2 is handled only for the token-failure message; any other
                            // status 2 message shows nothing.
                            if (result.getString("Message").equals("Token验证失败")) {
                                new AlertDialog.Builder(OutKuActivity1.this).setTitle("登录失效").setMessage("您需要重新登录！").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Blanks the islogin and firmType entries in their own
                                        // preference files, then opens OneActivity and closes this
                                        // screen; the dialog is not cancelable, so this button is
                                        // its only way out.
                                        SharedPreferences sharedPreferences = getSharedPreferences("IsLogin", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putString("islogin", "");
                                        editor.commit();

                                        SharedPreferences sharedPreferences1 = getSharedPreferences("firmType", MODE_PRIVATE);
                                        SharedPreferences.Editor editor11 = sharedPreferences1.edit();
                                        editor11.putString("firmType", "");
                                        editor11.commit();


                                        startActivity(new Intent(OutKuActivity1.this, OneActivity.class));
                                        finish();
                                    }
                                }).show();
                            }
                        } else {
                            Toast.makeText(OutKuActivity1.this, result.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(OutKuActivity1.this, "请连接网络", Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    //    确认后提交这个进店单号
    private void delivery() {
        Map<String, Object> params = new HashMap<>();
        // orderId is the last order code the server accepted in getdata.
        params.put("Code", orderId);
        params.put("EPC", "");

        NetWorkManager.getInstance().postStringRequest("StoreOrder/ChangeStatus", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                // Dismissed first so the dialog closes on every outcome, including a null result,
                // which shows no message here.
                progressDialog.dismiss();
                if (result != null) {
                    try {
                        int status = result.getInt("StatusCode");
                        String message = result.getString("Message");
                        if (1 == status) {
                            Toast.makeText(OutKuActivity1.this, "确认成功", Toast.LENGTH_SHORT).show();
                            tv_detail.setText("提示：该单号已完成确认！");

                            // Data holds the order's device codes; the order Code is passed along
                            // so sendDeviceInfo stores the readings against it.
                            EquipmentData equipmentData = gson.fromJson(result.getString("Data"), EquipmentData.class);
                            getDeviceInfo(equipmentData.getCode(), equipmentData.getGPSCode(), equipmentData.getHumitureCode(), equipmentData.getVideoCode());

                        } else {
                            Toast.makeText(OutKuActivity1.this, message, Toast.LENGTH_SHORT).show();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //获取设备信息
    protected void getDeviceInfo(final String Code, String GPSCode, String HumitureCode, String VideoCode) {
        // Values are appended to the query as given; getNowTime's pattern already writes the space
        // in the timestamp as %20.
        String url = "DeviceInfo?temperatureNo=" + HumitureCode + "&gpsNo=" + GPSCode + "&cameraNo=" + VideoCode + "&client=android" + "&queryTime=" + getNowTime();

        NetWorkManager.getInstance().getStringRequest(url, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {

                Log.i("zq", "result" + result);

                if (result != null) {

                    try {
                        String state = result.getString("State");

                        // Only the success state leads to the upload; any other state, a null
                        // result or a missing nested field ends the chain without a message.
                        if ("success".equals(state)) {

                            JSONObject obj = result.getJSONObject("Content");


                            String Temperature = obj.getJSONObject("HumitureInfo").getString("Temperature");//温度
                            String Humidity = obj.getJSONObject("HumitureInfo").getString("Humidity");//湿度
                            String Longitude = obj.getJSONObject("GpsInfo").getString("Longitude");//经度
                            String Latitude = obj.getJSONObject("GpsInfo").getString("Latitude");//纬度
                            String Videoimage = obj.getJSONObject("VideoImageInfo").getString("VideoImagegUrl");//图片

                            // All five readings are passed as strings, taken from the three nested
                            // objects under Content.
                            sendDeviceInfo(Code, Temperature, Humidity, Longitude, Latitude, Videoimage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //上传设备信息
    private void sendDeviceInfo(String Code, String Temperature, String Humidity, String Longitude
            , String Latitude, String Videoimage) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("Code", Code);
        param.put("Temperature", Temperature);
        param.put("Humidity", Humidity);
        param.put("Longitude", Longitude);
        param.put("Latitude", Latitude);
        param.put("Videoimage", Videoimage);
        NetWorkManager.getInstance().postStringRequest("StoreOrder/ModifyDeviceMessage", param, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                progressDialog.dismiss();
                if (result != null) {
                    try {
                        String code = result.getString("StatusCode");
                        String Message = result.getString("Message");
                        // StatusCode is read as text here, and success stays silent: only a code
                        // other than 1 shows the server message.
                        if (!"1".equals(code)) {
                            Toast.makeText(OutKuActivity1.this, Message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(OutKuActivity1.this, "数据解析异常", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(OutKuActivity1.this, "网络连接失败", Toast.LENGTH_SHORT).show();

                }

            }
        });
    }

    //判断托盘的绑定状态：全部托盘的IsBind为1时返回1，否则返回-1
    public int screenData(List<TrayData> mDataList) {
        // An empty list gives 1, so the caller checks the size first.
        int IsBind = 1;
        // Stops at the first unbound tray; for example, bind values 1, 1, 0 give -1 at the third
        // item, while 1, 1, 1 give 1.
        for (TrayData data : mDataList) {
            if (data.isBind() != 1) {
                IsBind = -1;
                break;
            }
        }
        return IsBind;
    }

    //获取当前时间的函数
    private String getNowTime() {
        // The characters %, 2 and 0 are not pattern letters, so SimpleDateFormat copies them
        // literally; the output has the form yyyy-MM-dd%20HH:mm:ss with the digits filled in,
        // ready to go into a URL query.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss");
        //获取当前时间
        Log.i("zq","时间戳"+formatter.format(new Date()));

        return formatter.format(new Date());
    }
}
