/*
 * Lets a user scan a delivery-order code, load that order's tray list from the server, scan each
 * tray to mark it as matched, and then post the whole list to bind the trays to the order. Both
 * scan buttons open the same camera capture screen, and the field type records which button
 * started the scan so onActivityResult can send the decoded text to getScanCode or getTrayData.
 * dataList is the single list behind the adapter: getScanCode fills it, getTrayData and
 * getInvoiceBind change the bind state of its entries, and screenData reads it. Binding is allowed
 * only once an order is loaded and screenData finds every tray in it scanned.
 */
package alnonor.cn.sale.activity.yunshu;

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

//交货
public class StorageActivity3 extends BaseActivity implements View.OnClickListener {
    private ListView listview;
    private TextView tv_return, tv_title, tv_detail;
    private EditText edt_edit;
    private TrayDataOutAdapter adapter;
    private Button btn_bd, btn_qk, btn_sm;
    private ProgressDialog progressDialog;
    /**
     * Backing list handed to the adapter once in init; it is cleared and refilled rather than
     * replaced so the adapter keeps showing this same object.
     */
    private List<TrayData> dataList = new ArrayList<>();
    /**
     * Set only when an order scan succeeds; getInvoiceBind refuses to post while it is empty.
     */
    private String orderId;//单号
    private Gson gson = new Gson();
    /**
     * Values stored in type to tell the two scan buttons apart, because both start the scanner
     * with the same REQUEST_CODE_SCAN.
     */
    private final int Numbers_CODE_SCAN = 0x000;
    private final int Tray_CODE_SCAN = 0x001;
    /**
     * Starts at -1, which matches neither scan kind, so a scan result that arrives before either
     * button is pressed is ignored.
     */
    private int type = -1;//扫描码为托盘码和货物码，标记
    private int REQUEST_CODE_SCAN = 0x139;
    private boolean isScan = true;//判断是否为扫描的

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage3);
        init();
        MyActivityManager mam = MyActivityManager.getInstance();
        mam.pushOneActivity(this);
        // The dialog is shown only around the bind request; touches outside it do not close it, so
        // it stays up until the server reply dismisses it.
        progressDialog= new ProgressDialog(this);
        progressDialog.setMessage("正在绑定请稍后......");
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Looks up the views, sends every click to onClick, shows the cached company name as the title
     * and attaches the adapter to dataList.
     */
    private void init() {
        listview = (ListView) findViewById(R.id.listview);
        tv_return = (TextView) findViewById(R.id.tv_return);
        tv_title = (TextView) findViewById(R.id.tv_title);
        edt_edit = (EditText) findViewById(R.id.edt_edit);
        btn_bd = (Button) findViewById(R.id.btn_bd);
        btn_sm = (Button) findViewById(R.id.btn_sm);
        btn_qk = (Button) findViewById(R.id.btn_qk);
        tv_detail = (TextView) findViewById(R.id.tv_detail);

        // Tapping the order field starts an order scan instead of typing; its text is filled in
        // only after the server accepts the code.
        edt_edit.setOnClickListener(this);
        btn_sm.setOnClickListener(this);
        btn_bd.setOnClickListener(this);
        btn_qk.setOnClickListener(this);
        tv_return.setOnClickListener(this);
        String title = getIntent().getStringExtra("title");
        tv_title.setText(DataCache.getCompanyName(getApplicationContext()));
        adapter = new TrayDataOutAdapter(dataList, this);
        listview.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful returns from the scanner are handled; a cancelled scan leaves the list,
        // order and type unchanged.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra("codedContent");
                if (!TextUtils.isEmpty(content)) {
                    // type was set by the button that launched the scan: 0 loads a new order, 1
                    // marks a tray in the current order.
                    if (type == Numbers_CODE_SCAN) {//发货单
                        isScan = false;
                        getScanCode(content);
                    } else if (type == Tray_CODE_SCAN) {
                        getTrayData(content, false);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edt_edit://发货单扫码
                type = Numbers_CODE_SCAN;
                // The camera permission is requested first; the scanner opens only if it is
                // granted, otherwise a toast is shown and nothing else changes.
                AndPermission.with(this)
                        .permission(Manifest.permission.CAMERA)
                        .callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                Intent intent = new Intent(StorageActivity3.this, CaptureActivity.class);
                                startActivityForResult(intent, REQUEST_CODE_SCAN);
                            }

                            @Override
                            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                Toast.makeText(StorageActivity3.this, "您没有给权限，请检查", Toast.LENGTH_LONG).show();
                            }
                        }).start();
                break;
            case R.id.btn_sm://托盘扫码
                type = Tray_CODE_SCAN;
                AndPermission.with(this)
                        .permission(Manifest.permission.CAMERA)
                        .callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                Intent intent = new Intent(StorageActivity3.this, CaptureActivity.class);
                                startActivityForResult(intent, REQUEST_CODE_SCAN);
                            }

                            @Override
                            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                Toast.makeText(StorageActivity3.this, "您没有给权限，请检查", Toast.LENGTH_LONG).show();
                            }
                        }).start();

                break;
            case R.id.btn_qk:
                // Clearing empties the list, the order text and the hint, after which binding
                // again needs a fresh order scan.
                if (dataList != null && dataList.size() > 0) {
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                }
                edt_edit.setText("");
                tv_detail.setVisibility(View.GONE);
                break;
            case R.id.btn_bd:
                if (dataList != null && dataList.size() > 0) {
                    // screenData returns 1 only when every tray has bind state 1, meaning it was
                    // scanned. After a successful bind every tray is set to 3, so pressing bind
                    // again shows this toast until the trays are scanned again.
                    if (screenData(dataList) == 1) {
                        progressDialog.show();
                        getInvoiceBind();
                    } else {
                        Toast.makeText(StorageActivity3.this, "请扫描完对应的托盘", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(StorageActivity3.this, "请先扫发货单号", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.tv_return:
                finish();
                break;
        }
    }

    /**
     * 绑定
     */
    public void getInvoiceBind() {

        // Posts OrderID together with TrayList, which is the whole dataList serialised by Gson
        // into a JSON string, to Invoice/Bind.
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(orderId)) {
            params.put("OrderID", orderId);//单号
            List<TrayData> list = new ArrayList<>();
            if (dataList != null && dataList.size() > 0) {
                params.put("TrayList", gson.toJson(dataList));
                NetWorkManager.getInstance().postStringRequest("Invoice/Bind", params, new NetWorkManager.NetWorkerListener() {


                    @Override
                    public void onResult(JSONObject result) {
                        // Dismissed on every reply, whether the bind succeeded, failed or came
                        // back null.
                        progressDialog.dismiss();
                        if (result != null) {
                            try {
                                String statusMessage = result.getString("Message");
                                int statusCode = result.getInt("StatusCode");
                                if (1 == statusCode) {
                                    // On success every tray gets bind state 3, which also makes
                                    // screenData reject a second bind until the trays are
                                    // rescanned.
                                    for (int i = 0; i < dataList.size(); i++) {
                                        dataList.get(i).setBind(3);
                                    }
                                    adapter.notifyDataSetChanged();
                                    Toast.makeText(StorageActivity3.this, "绑定成功", Toast.LENGTH_LONG).show();
                                    tv_detail.setText("提示：该单号已完成绑定！");

                                } else {
                                    Toast.makeText(StorageActivity3.this, statusMessage, Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A null result is treated as a connection failure.
                            Toast.makeText(StorageActivity3.this, "请连接网络", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                Toast.makeText(StorageActivity3.this, "请扫码添加数据", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(StorageActivity3.this, "请先扫发货单号", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 扫发货单号
     *
     * @param scanCode
     */
    public void getScanCode(final String scanCode) {
        // Sends the scanned text as Code with an empty EPC to Invoice/ScanCode.
        Map<String, Object> params = new HashMap<>();
        params.put("Code", scanCode);//单号
        params.put("EPC", "");
        NetWorkManager.getInstance().postStringRequest("Invoice/ScanCode", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    try {
                        int statusCode = result.getInt("StatusCode");
                        if (1 == statusCode) {
                            // The list and orderId are replaced only on status 1; on any other
                            // status the previously loaded order and its trays stay on screen.
                            dataList.clear();
                            orderId = scanCode;//单号
                            edt_edit.setText(scanCode);
                            Type type = new TypeToken<List<TrayData>>() {
                            }.getType();
                            // TrayList inside Data is read as a string and parsed by Gson into
                            // TrayData objects using a TypeToken for the generic list type.
                            ArrayList<TrayData> list = gson.fromJson(result.getJSONObject("Data").getString("TrayList"), type);
                            dataList.addAll(list);
                            if (adapter == null) {
                                adapter = new TrayDataOutAdapter(dataList, StorageActivity3.this);
                                listview.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            // The server's IsBind flag picks which hint is shown under the list.
                            boolean isBind = result.getJSONObject("Data").getBoolean("IsBind");
                            if (!isBind) {
                                tv_detail.setVisibility(View.VISIBLE);
                                tv_detail.setText("提示：该单号未完成绑定！");
                            } else if (isBind) {
                                tv_detail.setVisibility(View.VISIBLE);
                                tv_detail.setText("提示：该单号已完成绑定！");
                            }


                        } else if (2 == statusCode) {
                            String message = result.getString("Message");
                            if (message.equals("Token验证失败")) {
                                // The dialog cannot be cancelled, so the only way out is its
                                // button, which clears the stored login and firm type and goes to
                                // OneActivity.
                                AlertDialog alertDialog = new android.app.AlertDialog.Builder(StorageActivity3.this).setTitle("登录失效")
                                        .setMessage("您需要重新登录！")
                                        .setCancelable(false)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                SharedPreferences sharedPreferences = getSharedPreferences("IsLogin",
                                                        Activity.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = sharedPreferences
                                                        .edit();
                                                editor.putString("islogin", "");
                                                editor.commit();
                                                SharedPreferences sharedPreferences1 = getSharedPreferences("firmType",
                                                        Activity.MODE_PRIVATE);
                                                SharedPreferences.Editor editor11 = sharedPreferences1
                                                        .edit();
                                                editor11.putString("firmType", "");
                                                editor11.commit();
                                                Intent intent = new Intent(StorageActivity3.this, OneActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }

                                        }).show();
                            }
                        } else {

                            Toast.makeText(StorageActivity3.this, result.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(StorageActivity3.this, "请连接网络", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * 扫托盘码
     */
    public void getTrayData(final String trayCodeData, final boolean isEPC) {
        // RecallCode carries the scanned tray text and IsEPC is sent as the string "true" or
        // "false"; the scanner path always passes false.
        Map<String, Object> params = new HashMap<>();
        params.put("RecallCode", trayCodeData);
        params.put("IsEPC", String.valueOf(isEPC));
        NetWorkManager.getInstance().postStringRequest("ScanCode/ScanCodeByTray", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    try {
                        int statusCode = result.getInt("StatusCode");
                        if (1 == statusCode) {
                            // Data is parsed into one TrayData, and its code is matched against
                            // the trays of the loaded order.
                            TrayData trayData = gson.fromJson(result.getJSONObject("Data").toString(), TrayData.class);
                            for (TrayData data : dataList
                                    ) {
                                // If no tray in dataList has the same code, nothing changes and no
                                // message is shown.
                                if (data.getCode().equals(trayData.getCode())) {
                                    // The matched tray is moved to the end of the list with bind
                                    // state 1; for example, scanning B in [A, B, C] gives [A, C,
                                    // B].
                                    dataList.remove(data);
                                    data.setBind(1);
                                    dataList.add(data);
                                    adapter.notifyDataSetChanged();
                                    // the list was modified, so iteration must stop here
                                    break;
                                }
                            }

                        } else {
                            Toast.makeText(StorageActivity3.this, result.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(StorageActivity3.this, "请连接网络", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * 筛选数据
     */
    public int screenData(List<TrayData> mDataList) {
        // Starts at 1 and drops to -1 at the first tray whose bind state is not 1; bind states [1,
        // 1, 0] give -1. An empty list returns 1, but onClick only calls this with a non-empty
        // list.
        int IsBind = 1;
        for (TrayData data : mDataList
                ) {
            if (data.isBind() != 1) {
                IsBind = -1;
                break;
            }
        }
        return IsBind;
    }
}
