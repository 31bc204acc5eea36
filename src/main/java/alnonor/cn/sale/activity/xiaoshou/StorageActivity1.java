/*
 * Binds scanned trays to a store order. Tapping the order field or the scan button records in type
 * which scan is expected, asks for the camera permission through AndPermission and opens
 * CaptureActivity. onActivityResult then sends the decoded text either to getScanCode, which loads
 * the order's tray list and sets orderId, or to getTrayData, which flags a matching tray with 1.
 * The bind button posts orderId and the whole list, and on success turns those 1 flags into 3. The
 * order code must be scanned first, because tray scans are only matched against the list that it
 * loads.
 */
package alnonor.cn.sale.activity.xiaoshou;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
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

public class StorageActivity1 extends BaseActivity implements View.OnClickListener {

    private ListView listview;
    private TextView tv_return, tv_title, tv_detail;
    private EditText edt_edit;
    private Button btn_bd, btn_sm, btn_qk;

    private PopupWindow mPopupWindow;

    private boolean isScan = true;
    /**
     * The same list instance is handed to the adapter in init, so it is always cleared and
     * refilled in place and followed by notifyDataSetChanged, never replaced.
     */
    private List<TrayData> dataList = new ArrayList<>();
    private Gson gson = new Gson();

    private TrayDataOutAdapter adapter;

    /**
     * Both scan kinds share REQUEST_CODE_SCAN, so these constants stored in type are the only way
     * onActivityResult can tell an order scan from a tray scan.
     */
    private final int Numbers_CODE_SCAN = 0;
    private final int Tray_CODE_SCAN = 1;
    /**
     * Starts at -1, which matches neither constant, so a scanner result arriving before any button
     * was tapped is dropped.
     */
    private int type = -1;
    /**
     * Assigned only after StoreOrder/ScanCode answers with status 1. getStoreOrderBind refuses to
     * post while it is empty.
     */
    private String orderId;
    //扫描条形码
    private int REQUEST_CODE_SCAN = 111;
    /**
     * Shown from the bind button just before getStoreOrderBind and dismissed at the top of that
     * request's response callback.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage1);
        init();
        MyActivityManager mam = MyActivityManager.getInstance();
        mam.pushOneActivity(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在绑定请稍后......");
        progressDialog.setCanceledOnTouchOutside(false);
    }

    private void init() {
        listview = (ListView) findViewById(R.id.listview);
        tv_return = (TextView) findViewById(R.id.tv_return);
        tv_title = (TextView) findViewById(R.id.tv_title);
        edt_edit = (EditText) findViewById(R.id.edt_edit);
        btn_bd = (Button) findViewById(R.id.btn_bd);
        btn_sm = (Button) findViewById(R.id.btn_sm);
        btn_qk = (Button) findViewById(R.id.btn_qk);
        tv_detail = (TextView) findViewById(R.id.tv_detail);

        edt_edit.setOnClickListener(this);
        btn_sm.setOnClickListener(this);
        btn_bd.setOnClickListener(this);
        btn_qk.setOnClickListener(this);
        tv_return.setOnClickListener(this);


        String title = getIntent().getStringExtra("title");
        tv_title.setText(DataCache.getCompanyName(getApplicationContext()));

        // The adapter wraps dataList itself, so the later in-place edits show up after
        // notifyDataSetChanged.
        adapter = new TrayDataOutAdapter(dataList, this);
        listview.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edt_edit://扫描店单号
                // type is set before the permission request because the camera opens
                // asynchronously in onSucceed, and the result must still route to the order
                // lookup.
                type = Numbers_CODE_SCAN;
                AndPermission.with(this)
                        .permission(Manifest.permission.CAMERA)
                        .callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                Intent intent = new Intent(StorageActivity1.this, CaptureActivity.class);
                                StorageActivity1.this.startActivityForResult(intent, REQUEST_CODE_SCAN);
                            }

                            @Override
                            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                Toast.makeText(StorageActivity1.this, "您没有给权限，请检查", Toast.LENGTH_LONG).show();
                            }
                        })
                        .start();

                break;
            case R.id.btn_sm://扫码
                // Marks the next scanner result as a tray code for getTrayData.
                type = Tray_CODE_SCAN;
                AndPermission.with(this)
                        .permission(Manifest.permission.CAMERA)
                        .callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                Intent intent = new Intent(StorageActivity1.this, CaptureActivity.class);
                                StorageActivity1.this.startActivityForResult(intent, REQUEST_CODE_SCAN);
                            }

                            @Override
                            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                Toast.makeText(StorageActivity1.this, "您没有给权限，请检查", Toast.LENGTH_LONG).show();
                            }
                        })
                        .start();
            break;
            case R.id.btn_qk://清空
                if (dataList != null && dataList.size() > 0) {
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                }
                // Clearing also puts the screen back into order-scan mode and hides the
                // bind-status hint that getScanCode showed.
                edt_edit.setText("");
                type = Numbers_CODE_SCAN;
                tv_detail.setVisibility(View.GONE);
                break;
            case R.id.btn_bd://绑定
                if (dataList != null && dataList.size() > 0) {
                    // Binding needs at least one tray scanned in this session. For flags 3, 0, 1,
                    // screenData finds the 1 and returns 1, while for flags 3, 0 it returns -1 and
                    // the toast asks for the trays to be scanned.
                    if (screenData(dataList) == 1) {
                        progressDialog.show();
                        getStoreOrderBind();
                    } else {
                        Toast.makeText(this, "请扫描完对应的托盘", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "请先扫进店单号", Toast.LENGTH_LONG).show();
                }


                break;
            case R.id.tv_return:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or any other request code is ignored, and so is an empty decoded
        // string.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // CaptureActivity returns the decoded barcode text under this extra key.
                String content = data.getStringExtra("codedContent");
                if (!TextUtils.isEmpty(content)) {
                    if (type == Numbers_CODE_SCAN) {
                        isScan = false;
                        getScanCode(content);
                    } else if (type == Tray_CODE_SCAN) {
                        getTrayData(content, false);
                    }
                }
            }
        }

    }

    /**
     * 出库绑定
     */
    public void getStoreOrderBind() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Guards against binding before an order lookup has succeeded.
        if (!TextUtils.isEmpty(orderId)) {
            params.put("OrderID", orderId);
            List<TrayData> mDatas = new ArrayList<>();
            if (dataList != null && dataList.size() > 0) {

                // The whole list goes to the server, including rows that were never scanned,
                // serialized by Gson into a single JSON string stored as the TrayList value.
                params.put("TrayList", gson.toJson(dataList));

                NetWorkManager.getInstance().postStringRequest("StoreOrder/Bind", params, new NetWorkManager.NetWorkerListener() {
                    @Override
                    public void onResult(JSONObject result) {
                        // Dismissed first so the dialog closes whether the response succeeds,
                        // fails or cannot be parsed.
                        progressDialog.dismiss();
                        // A null result is treated as no network connection.
                        if (result != null) {
                            try {
                                String message = result.getString("Message");
                                int status = result.getInt("StatusCode");
                                if (1 == status) {
                                    // After a successful bind the scanned rows (marked 1) are
                                    // marked 3. The hint is also switched to "already bound".
                                    for (int i = 0; i < dataList.size(); i++) {
                                        if (dataList.get(i).isBind() == 1) {
                                            dataList.get(i).setBind(3);
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                    Toast.makeText(StorageActivity1.this, "绑定成功！", Toast.LENGTH_LONG).show();
                                    tv_detail.setText("提示：该单号已完成绑定！");
                                } else {
                                    Toast.makeText(StorageActivity1.this, message, Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(StorageActivity1.this, "请连接网络", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                Toast.makeText(this, "请扫码添加数据", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "请先扫进店单号", Toast.LENGTH_LONG).show();
        }
    }


    public void getScanCode(final String scanCode) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Code", scanCode);
        params.put("EPC", "");
        NetWorkManager.getInstance().postStringRequest("StoreOrder/ScanCode", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    try {
                        int status = result.getInt("StatusCode");
                        // Status 1 loads the order. Status 2 with the exact token message forces a
                        // new login, and any other status 2 message is silently ignored. Every
                        // other status shows the server message.
                        if (1 == status) {

                            if (dataList != null) {
                                // The previous order's rows are cleared only on success, so a
                                // failed lookup leaves the old list and orderId untouched.
                                dataList.clear();
                            }
                            orderId = scanCode;
                            edt_edit.setText(scanCode);
                            // The TypeToken keeps the generic element type, so Gson builds
                            // TrayData objects rather than maps.
                            Type type = new TypeToken<List<TrayData>>() {
                            }.getType();
                            // TrayList is read as a string and parsed again by Gson. A missing
                            // Data or TrayList key throws JSONException, which the catch below
                            // only logs.
                            ArrayList<TrayData> list = gson.fromJson(result.getJSONObject("Data").getString("TrayList"), type);
                            dataList.addAll(list);
                            if (adapter == null) {
                                adapter = new TrayDataOutAdapter(dataList, StorageActivity1.this);
                                listview.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            // IsBind only selects the hint text; it does not change any row flags.
                            boolean Isbind = result.getJSONObject("Data").getBoolean("IsBind");
                            tv_detail.setVisibility(View.VISIBLE);
                            if (Isbind) {
                                tv_detail.setText("提示：该单号已完成绑定！");
                            } else {
                                tv_detail.setText("提示：该单号未完成绑定！");
                            }
                        } else if (2 == status) {
                            if (result.getString("Message").equals("Token验证失败")) {
                                new AlertDialog.Builder(StorageActivity1.this)
                                        .setTitle("登录失效")
                                        .setMessage("您需要重新登录！")
                                        .setCancelable(false)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The stored login flag and firm type are blanked
                                                // with commit, which writes synchronously, before
                                                // moving to OneActivity and finishing this screen.
                                                SharedPreferences isLoginsp = getSharedPreferences("IsLogin", MODE_PRIVATE);
                                                SharedPreferences.Editor editor = isLoginsp.edit();
                                                editor.putString("islogin", "");
                                                editor.commit();
                                                SharedPreferences firmsp = getSharedPreferences("firmType", MODE_PRIVATE);
                                                SharedPreferences.Editor fedit = firmsp.edit();
                                                fedit.putString("firmType", "");
                                                fedit.commit();
                                                startActivity(new Intent(StorageActivity1.this, OneActivity.class));
                                                finish();
                                            }
                                        })
                                        .show();
                            }
                        } else {
                            Toast.makeText(StorageActivity1.this, result.getString("Message"), Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(StorageActivity1.this, "请连接网络", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void getTrayData(String trayCodeData, boolean isEPC) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("RecallCode", trayCodeData);
        // The flag is sent as the string "true" or "false". The only caller here passes false.
        params.put("IsEPC", String.valueOf(isEPC));
        NetWorkManager.getInstance().postStringRequest("ScanCode/ScanCodeByTray", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    try {
                        int status = result.getInt("StatusCode");
                        if (1 == status) {
                            // The parsed tray is only used for its code, to find the matching row
                            // already loaded from the order.
                            TrayData data = gson.fromJson(result.getJSONObject("Data").toString(), TrayData.class);
                            //已存在的托盘标记后移到末尾，不存在则忽略

                            for (TrayData d : dataList) {
                                if (d.getCode().equals(data.getCode())) {
                                    dataList.remove(d);
                                    // Setting 1 here also overrides an earlier 3, so a tray from
                                    // an already bound order can be marked for binding again.
                                    d.setBind(1);
                                    dataList.add(d);
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        } else {
                            Toast.makeText(StorageActivity1.this, result.getString("Message"), Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(StorageActivity1.this, "请连接网络", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 筛选
     */
    public int screenData(List<TrayData> mDataList) {
        // Returns 1 on the first row flagged 1 and -1 otherwise, including for an empty list.
        int IsBind = -1;
        for (TrayData data : mDataList) {
            if (data.isBind() == 1) {
                IsBind = 1;
                break;
            }
        }
        return IsBind;
    }

}
