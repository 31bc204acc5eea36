/*
 * Binds scanned trays to an outbound order. Tapping the order field opens the scanner, and
 * getScanCode loads that order's trays into dataList along with its bind state. Tapping btn_sm
 * scans one tray, and getTrayData marks the matching entry as scanned (bind 1). btn_bd posts the
 * order ID and the whole tray list to "OutLibrary/Bind", but only once screenData finds every tray
 * at bind 1; on success every tray becomes bind 3. The two scans share one request code, and the
 * field type records which one started so onActivityResult can route the result. orderId and
 * dataList are the state shared by these steps.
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

public class CkbdActivity4 extends BaseActivity implements View.OnClickListener{

    private TextView tv_return,tv_title, tv_detail;
    private Button btn_sm, btn_bd, btn_qk;
    private EditText edt_edit;
    private ListView listview;
    private TrayDataOutAdapter adapter;
    private List<TrayData> dataList = new ArrayList<TrayData>();
    private Gson gson = new Gson();
    private boolean isScan = true;
    /**
     * Set on each tap, before the camera permission request, so the single scanner result can be
     * routed. While it is still -1, scan results are ignored.
     */
    private int type = -1;
    private PopupWindow mPopupWindow;
    private ProgressDialog progressDialog;
    private final int Numbers_CODE_SCAN = 0;
    private final int Tray_CODE_SCAN = 1;
    /**
     * Both scans use this one request code; type tells them apart.
     */
    private int REQUEST_CODE_SCAN = 410;
    /**
     * Set only by a successful order scan. getOutLibraryBind refuses to send without it.
     */
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ckbd4);
        init();
        MyActivityManager mam = MyActivityManager.getInstance();
        mam.pushOneActivity(this);
        // Shown only just before a bind request, and dismissed first thing in that request's
        // callback.
        progressDialog = new ProgressDialog(CkbdActivity4.this);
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
        // The title shows the company name cached in DataCache.
        tv_title.setText(DataCache.getCompanyName(getApplicationContext()));
        // The adapter holds dataList by reference, so in-place edits followed by
        // notifyDataSetChanged refresh the list.
        adapter = new TrayDataOutAdapter(dataList, CkbdActivity4.this);
        listview.setAdapter(adapter);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan with a non-empty "codedContent" extra is handled; a cancelled
        // scan does nothing.
        if (requestCode == REQUEST_CODE_SCAN) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String content = data.getStringExtra("codedContent");
                    if (!TextUtils.isEmpty(content)){
                        if (type == Numbers_CODE_SCAN){
                            isScan = false;
                            getScanCode(content);
                        }else if (type == Tray_CODE_SCAN){
                            // false sends the code as a camera-scanned code rather than an EPC.
                            getTrayData(content,false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edt_edit:// 扫描出库单号
                type = Numbers_CODE_SCAN;
                // AndPermission asks for the camera permission. If it is granted the scanner
                // opens; if it is denied, only a toast is shown.
                AndPermission.with(CkbdActivity4.this)
                        .permission(Manifest.permission.CAMERA)
                        .callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                Intent intent = new Intent(CkbdActivity4.this, CaptureActivity.class);
                                startActivityForResult(intent, REQUEST_CODE_SCAN);
                            }
                            @Override
                            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                Toast.makeText(CkbdActivity4.this, "您没有给权限，请检查", Toast.LENGTH_LONG).show();
                            }
                        })
                        .start();
                break;
            case R.id.btn_sm:// 扫描托盘
                type = Tray_CODE_SCAN;
                AndPermission.with(CkbdActivity4.this)
                        .permission(Manifest.permission.CAMERA)
                        .callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                Intent intent = new Intent(CkbdActivity4.this, CaptureActivity.class);
                                startActivityForResult(intent, REQUEST_CODE_SCAN);
                            }

                            @Override
                            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                Toast.makeText(CkbdActivity4.this, "您没有给权限，请检查", Toast.LENGTH_LONG).show();
                            }
                        })
                        .start();
                break;
            case R.id.btn_qk:// 清空列表
                // Clearing empties the tray list and the order field, and hides the bind hint.
                if (dataList != null && dataList.size() > 0) {
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                }
                edt_edit.setText("");
                tv_detail.setVisibility(View.GONE);
                break;
            case R.id.btn_bd:// 绑定出库单
                // A bind needs a non-empty list in which every tray has bind 1. For example, trays
                // with bind values 1, 1, 0 make screenData return -1, and the toast asks for the
                // rest to be scanned. After a successful bind every tray is 3, so a second press
                // is refused the same way.
                if (dataList != null && dataList.size() > 0) {
                    if(screenData(dataList)==1){
                        progressDialog.show();
                        getOutLibraryBind();
                    }else {
                        Toast.makeText(this, "请扫描完对应的托盘", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(this, "请先扫出库单号", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.tv_return:// 返回上一页
                finish();
                break;
        }
    }
    public void getOutLibraryBind() {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(orderId)) {
            params.put("OrderID", orderId);
            List<TrayData> updateData = new ArrayList<>();
            if (dataList != null && dataList.size() > 0) {
                // The full tray list, with each tray's bind value, is sent as one JSON string in
                // "TrayList".
                params.put("TrayList", gson.toJson(dataList));
                NetWorkManager.getInstance().postStringRequest("OutLibrary/Bind", params, new NetWorkManager.NetWorkerListener() {
                    @Override
                    public void onResult(JSONObject result) {
                        // The dialog is dismissed before any parsing, so a malformed response
                        // cannot leave it open.
                        progressDialog.dismiss();
                        if (result != null) {
                            try {
                                String message = result.getString("Message");
                                int  status =  result.getInt("StatusCode");
                                    if (1 == status) {
                                        // Success moves every tray to bind 3, a state separate
                                        // from 1 (scanned but not yet bound).
                                        for (int i=0;i<dataList.size();i++
                                             ) {
                                            dataList.get(i).setBind(3);
                                        }
                                        adapter.notifyDataSetChanged();
                                        Toast.makeText(CkbdActivity4.this, "绑定成功！", Toast.LENGTH_LONG).show();
                                        tv_detail.setText("提示：该单号已完成绑定！");
                                    } else {
                                        Toast.makeText(CkbdActivity4.this, message, Toast.LENGTH_LONG).show();
                                    }

                            } catch (JSONException e) {
                                // A parse error is only logged, and the trays keep their earlier
                                // bind values.
                                e.printStackTrace();
                            }
                        }else {
                            // A null result is treated as no network connection.
                            Toast.makeText(CkbdActivity4.this, "请连接网络", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                Toast.makeText(this, "请扫码添加数据", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "请先扫出库单号", Toast.LENGTH_LONG).show();
        }
    }

    public void getScanCode(final String scanCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("Code", scanCode);
        // EPC is left empty, because the order number comes from the camera scanner.
        params.put("EPC", "");
        NetWorkManager.getInstance().postStringRequest("OutLibrary/ScanCode", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                if (result != null){
                    try {
                        int  status =  result.getInt("StatusCode");
                            if (1 == status) {
                                // The previous order's trays are replaced only on status 1. After
                                // a failed scan, the old list and orderId stay in place.
                                if (dataList != null){
                                    dataList.clear();
                                }
                                orderId = scanCode;
                                edt_edit.setText(scanCode);
                                Type type = new TypeToken<List<TrayData>>() {}.getType();
                                // "TrayList" inside "Data" is read as text and parsed by Gson,
                                // using a TypeToken, into TrayData objects.
                                ArrayList<TrayData> list = gson.fromJson(result.getJSONObject("Data").getString("TrayList"), type);
                                dataList.addAll(list);
                                if (adapter == null) {
                                    adapter = new TrayDataOutAdapter(dataList, CkbdActivity4.this);
                                    listview.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                // The server's IsBind flag decides which hint is shown for the
                                // order just scanned.
                                boolean Isbind = result.getJSONObject("Data").getBoolean("IsBind");
                                tv_detail.setVisibility(View.VISIBLE);
                                if(Isbind){
                                    tv_detail.setText("提示：该单号已完成绑定！");
                                }else {
                                    tv_detail.setText("提示：该单号未完成绑定！");
                                }
                            }else if (2 == status) {
                                if (result.getString("Message").equals("Token验证失败")){
                                    new AlertDialog.Builder(CkbdActivity4.this).setTitle("登录失效").setMessage("您需要重新登录！")
                                            .setCancelable(false)
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // As in the profile logout, both stored values are
                                                    // overwritten with empty strings using a synchronous
                                                    // commit, before OneActivity opens and this screen
                                                    // closes.
                                                    SharedPreferences users = getSharedPreferences("IsLogin", Context.MODE_PRIVATE);
                                                    SharedPreferences.Editor editor = users.edit();
                                                    editor.putString("islogin","");
                                                    editor.commit();
                                                    SharedPreferences firm = getSharedPreferences("firmType", Context.MODE_PRIVATE);
                                                    SharedPreferences.Editor edit = firm.edit();
                                                    edit.putString("firmType","");
                                                    edit.commit();
                                                    startActivity(new Intent(CkbdActivity4.this,OneActivity.class));
                                                    finish();
                                                }
                                            }).show();
                                }
                            } else {
                            Toast.makeText(CkbdActivity4.this, result.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    Toast.makeText(CkbdActivity4.this, "请连接网络", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void getTrayData(final String trayCodeData, boolean isEPC) {
        Map<String, Object> params = new HashMap<>();
        params.put("RecallCode", trayCodeData);
        // IsEPC is sent as the string "true" or "false".
        params.put("IsEPC", String.valueOf(isEPC));
        NetWorkManager.getInstance().postStringRequest("ScanCode/ScanCodeByTray", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result){
                if (result != null){
                    try {
                        int  status =  result.getInt("StatusCode");
                        if (1 == status) {
                            // "Data" holds a single tray, matched against the list by its code.
                            TrayData data = gson.fromJson(result.getJSONObject("Data").toString(), TrayData.class);
                            for (TrayData trayData : dataList) {
                                if (trayData.getCode().equals(data.getCode())) {
                                    // move the scanned tray to the end, marked as scanned
                                    dataList.remove(trayData);
                                    trayData.setBind(1);
                                    dataList.add(trayData);
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }else {
                            Toast.makeText(CkbdActivity4.this, result.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    Toast.makeText(CkbdActivity4.this, "请连接网络", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    /**
     * Returns 1 only if every tray has bind 1; it returns -1 at the first other value. For
     * example, values 1 and 3 give -1. An empty list gives 1, but the bind button checks for a
     * non-empty list first.
     */
    public int screenData(List<TrayData> mDataList) {
        int IsBind=1;
        for (TrayData data : mDataList) {
            if (data.isBind()!=1) {
                IsBind=-1;
                break;
            }
        }
       return IsBind;
    }

}
