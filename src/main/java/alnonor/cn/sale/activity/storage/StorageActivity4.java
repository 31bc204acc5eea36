/*
 * Runs the screen that binds scanned trays to an inbound order. The user scans an order code
 * first: getScanCode posts it to Warehousing/ScanCode, stores orderId and refills dataList with
 * that order's trays. Each tray scan then goes to ScanCode/ScanCodeByTray through getTrayData,
 * which marks the matching list entry with bind value 1. The bind button calls screenData to
 * require value 1 on every entry, then getWarehousingBind posts orderId and the whole list and
 * sets every entry to 3. The field type records which scan button was pressed so that
 * onActivityResult can route the scanner result, and dataList is the one list the adapter
 * displays.
 */
package alnonor.cn.sale.activity.storage;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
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
import alnonor.cn.sale.bean.TrayData;
import alnonor.cn.sale.net.NetWorkManager;
import alnonor.cn.sale.utils.DataCache;
import alnonor.cn.sale.utils.MyActivityManager;
import alnonor.cn.sale.utils.ProgressDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>描述：入库管理|托盘绑定</p>
 *
 */
public class StorageActivity4 extends BaseActivity implements View.OnClickListener {
    private TextView tv_return, tv_title, tv_detail;
    private EditText edt_edit;
    private Button btn_bd, btn_sm, btn_qk;
    private ListView listview;
    private TrayDataOutAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Both scan buttons launch the scanner with this one request code, so the scan result is
     * routed by the type field, not by the request code.
     */
    private final int REQUEST_CODE_SCAN = 777;
    private final int TRAY_REQUEST_CODE_SCAN = 291;
    private final int RFID_REQUEST_CODE_SCAN = 18;
    /**
     * Numbers_CODE_SCAN and Tray_CODE_SCAN are the two values stored in type; the first routes a
     * result to getScanCode and the second to getTrayData.
     */
    private final int Numbers_CODE_SCAN = 0x00;
    private final int Tray_CODE_SCAN = 0x01;
    /**
     * This instance is handed to the adapter in init and is never reassigned, only cleared and
     * refilled, so notifyDataSetChanged is enough to refresh the ListView.
     */
    private List<TrayData> dataList = new ArrayList<>();
    /**
     * Set only when Warehousing/ScanCode answers with StatusCode 1, and read by getWarehousingBind
     * as OrderID; clearing the screen does not reset it.
     */
    private String orderId;
    private Gson gson = new Gson();
    private boolean isScan = true;
    /**
     * Stays -1 until a scan control is clicked; onActivityResult matches neither branch for -1, so
     * a result arriving then is ignored.
     */
    private int type = -1;//扫码类型：入库单号/托盘

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage4);
        init();
        MyActivityManager mam = MyActivityManager.getInstance();
        mam.pushOneActivity(this);
        // Created after init and shown only by the bind button; the Warehousing/Bind callback
        // dismisses it before it looks at the response.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在绑定请稍后......");
        progressDialog.setCanceledOnTouchOutside(false);
    }

    private void init() {
        listview = findViewById(R.id.listview);
        tv_return = findViewById(R.id.tv_return);
        tv_title = findViewById(R.id.tv_title);
        edt_edit = findViewById(R.id.edt_edit);
        btn_bd = findViewById(R.id.btn_bd);
        btn_sm = findViewById(R.id.btn_sm);
        btn_qk = findViewById(R.id.btn_qk);
        tv_detail = findViewById(R.id.tv_detail);

        // Clicking the text field opens the camera scanner for the order code instead of relying
        // on typed input.
        edt_edit.setOnClickListener(this);
        btn_sm.setOnClickListener(this);
        btn_bd.setOnClickListener(this);
        btn_qk.setOnClickListener(this);
        tv_return.setOnClickListener(this);
        tv_title.setText(DataCache.getCompanyName(getApplicationContext()));
        // The adapter shares dataList by reference, which is why later code mutates that list in
        // place.
        adapter = new TrayDataOutAdapter(dataList, this);
        listview.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //识别二维码返回
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra("codedContent");
                if (!TextUtils.isEmpty(content)) {
                    if (type == Numbers_CODE_SCAN) {
                        isScan = false;
                        getScanCode(content);
                    } else if (type == Tray_CODE_SCAN) {
                        // Tray codes from the camera are always sent with IsEPC false.
                        getTrayData(content, false);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The camera permission is requested through AndPermission before CaptureActivity is
            // started; if it is denied, a toast is shown but type keeps its new value.
            case R.id.edt_edit:
                type = Numbers_CODE_SCAN;
                AndPermission.with(this)
                        .permission(Manifest.permission.CAMERA)
                        .callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                Intent intent = new Intent(StorageActivity4.this, CaptureActivity.class);
                                startActivityForResult(intent, REQUEST_CODE_SCAN);
                            }

                            @Override
                            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                Toast.makeText(StorageActivity4.this, "您没有给权限，请检查", Toast.LENGTH_LONG).show();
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
                                Intent intent = new Intent(StorageActivity4.this, CaptureActivity.class);
                                startActivityForResult(intent, REQUEST_CODE_SCAN);
                            }

                            @Override
                            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                Toast.makeText(StorageActivity4.this, "您没有给权限，请检查", Toast.LENGTH_LONG).show();
                            }
                        }).start();
                break;
            // Clears the tray list, the order field and the hint, but leaves orderId as it is; the
            // bind button still refuses to bind because it checks that the list is non-empty
            // first.
            case R.id.btn_qk://清空数据
                if (dataList != null && dataList.size() > 0) {
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                }
                edt_edit.setText("");
                tv_detail.setVisibility(View.GONE);
                break;
            case R.id.btn_bd:
                // Binding needs a non-empty list whose entries all have bind value 1. For example,
                // values [1, 1, 0] make screenData return -1 and show the scan-trays toast. After
                // a successful bind the entries hold 3, so pressing again shows that toast as
                // well.
                if (dataList != null && dataList.size() > 0) {
                    int result = screenData(dataList);
                    if (result == 1) {//满托
                        // The progress dialog is shown before the request, and the response
                        // callback closes it.
                        progressDialog.show();
                        getWarehousingBind();
                    } else {
                        Toast.makeText(this, "请扫描完对应的托盘", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "请先扫入库单号", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.tv_return:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 入库托盘绑定接口
     */
    public void getWarehousingBind() {
        // Neither branch below sends anything unless an order was scanned and the list holds
        // trays; each missing condition shows its own toast.
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(orderId)) {
            params.put("OrderID", orderId);
            if (this.dataList != null && this.dataList.size() > 0) {
                // TrayList is sent as a single JSON string made by Gson from the entire list,
                // including each entry's current bind value.
                params.put("TrayList", gson.toJson(this.dataList));
                NetWorkManager.getInstance().postStringRequest("Warehousing/Bind", params, new NetWorkManager.NetWorkerListener() {
                    @Override
                    public void onResult(JSONObject result) {
                        // Dismissed first so the dialog closes whatever the response turns out to
                        // be, including a null result or a JSON error.
                        progressDialog.dismiss();
                        if (result != null) {
                            try {
                                String Message = result.getString("Message");
                                int statusCode = result.getInt("StatusCode");
                                // On success every entry is set to 3, which the adapter then
                                // displays, and the hint text is changed to say the order is
                                // bound.
                                if (1 == statusCode) {
                                    for (int i = 0; i < dataList.size(); i++) {
                                        dataList.get(i).setBind(3);
                                    }
                                    adapter.notifyDataSetChanged();
                                    Toast.makeText(StorageActivity4.this, "绑定成功！", Toast.LENGTH_LONG).show();
                                    tv_detail.setText("提示：该单号已完成绑定！");
                                } else {
                                    Toast.makeText(StorageActivity4.this, Message, Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                // A malformed response is only logged, so the user gets no message
                                // in that case.
                                e.printStackTrace();
                            }
                        } else {
                            // A null result from NetWorkManager is reported to the user as a
                            // missing network connection.
                            Toast.makeText(StorageActivity4.this, "请连接网络", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                Toast.makeText(this, "请扫码添加数据", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "请先扫入库单号", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 扫描入库单号
     */
    public void getScanCode(final String scanCode) {
        Map<String, Object> params = new HashMap<>();
        // The scanned order code is sent as Code, together with a blank EPC field.
        params.put("Code", scanCode);
        params.put("EPC", "");
        NetWorkManager.getInstance().postStringRequest("Warehousing/ScanCode", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    try {
                        int statusCode = result.getInt("StatusCode");
                        if (1 == statusCode) {
                            // Only a StatusCode 1 response replaces the list contents and orderId;
                            // any failure leaves the earlier order and its trays on screen.
                            if (dataList != null) {
                                // clear rather than a new list keeps the instance that the adapter
                                // already holds.
                                dataList.clear();
                            }
                            orderId = scanCode;
                            edt_edit.setText(scanCode);
                            Type type = new TypeToken<List<TrayData>>() {
                            }.getType();
                            // Data.TrayList arrives as a JSON string and is parsed into TrayData
                            // objects. If it is missing, the JSONException is thrown after the
                            // list was already cleared, so the screen shows an empty list.
                            List<TrayData> trayDataList = gson.fromJson(result.getJSONObject("Data").getString("TrayList"), type);
                            dataList.addAll(trayDataList);
                            // The adapter is created in init, so the else branch is the normal
                            // path here.
                            if (adapter == null) {
                                adapter = new TrayDataOutAdapter(dataList, StorageActivity4.this);
                                listview.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            // The server's IsBind flag only chooses the hint text; it does not
                            // change the bind values of the entries.
                            boolean Isbind = result.getJSONObject("Data").getBoolean("IsBind");
                            tv_detail.setVisibility(View.VISIBLE);
                            if (Isbind) {
                                tv_detail.setText("提示：该单号已完成绑定！");
                            } else {
                                tv_detail.setText("提示：该单号未完成绑定！");
                            }
                        } else if (2 == statusCode) {
                            String Message = result.getString("Message");
                            if (Message.equals("Token验证失败")) {
                                new AlertDialog.Builder(StorageActivity4.this).setTitle("登录失效").setMessage("您需要重新登录！")
                                        .setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Both the islogin and firmType preferences are blanked
                                        // with commit, which writes synchronously, before
                                        // OneActivity is started and this screen finishes.
                                        SharedPreferences sharedPreferences = getSharedPreferences("IsLogin", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putString("islogin", "");
                                        editor.commit();
                                        SharedPreferences sharedPreferences1 = getSharedPreferences("firmType", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor1 = sharedPreferences1.edit();
                                        editor1.putString("firmType", "");
                                        editor1.commit();
                                        startActivity(new Intent(StorageActivity4.this, OneActivity.class));
                                        finish();
                                    }
                                }).show();
                            }
                        } else {
                            // Every status other than 1 and 2 shows the server's Message text as a
                            // toast.
                            Toast.makeText(StorageActivity4.this, result.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(StorageActivity4.this, "请连接网络", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * 扫托盘
     */
    public void getTrayData(String trayCodeData, boolean IsEPC) {
        Map<String, Object> params = new HashMap<>();
        //托盘码
        params.put("RecallCode", trayCodeData);
        // The boolean is sent as the string "true" or "false".
        params.put("IsEPC", String.valueOf(IsEPC));
        NetWorkManager.getInstance().postStringRequest("ScanCode/ScanCodeByTray", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    try {
                        int statusCode = result.getInt("StatusCode");
                        if (1 == statusCode) {
                            // The Data object is parsed as one TrayData, and only its code is used
                            // below.
                            TrayData mTrayData = gson.fromJson(result.getJSONObject("Data").toString(), TrayData.class);
                            // A returned tray whose code matches no entry in the list is ignored
                            // without a message. A matching entry is moved to the end of the list
                            // with bind value 1, so scanned trays gather at the bottom; for
                            // example, scanning the first of [A, B, C] gives [B, C, A].
                            for (TrayData trayData : dataList) {
                                if (trayData.getCode().equals(mTrayData.getCode())) {
                                    dataList.remove(trayData);
                                    trayData.setBind(1);
                                    dataList.add(trayData);
                                    adapter.notifyDataSetChanged();
                                    // the list was modified, so stop iterating over it
                                    break;
                                }
                            }
                        } else {
                            Toast.makeText(StorageActivity4.this, result.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(StorageActivity4.this, "请连接网络", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * @param mDataList
     * @return 判断是否满托
     */
    public int screenData(List<TrayData> mDataList) {
        // Returns 1 when every entry's isBind() is 1 and -1 at the first entry that differs; for
        // example, [1, 3] returns -1. An empty list returns 1, but onClick only calls this for
        // non-empty lists.
        int IsBind = 1;//满托
        for (TrayData trayData : mDataList) {
            if (trayData.isBind() != 1) {
                IsBind = -1;
                break;
            }
        }
        return IsBind;
    }
}
