/*
 * Drives a two-stage binding screen. The user first scans a delivery order code, and the server
 * answers with that order's tray list; then trays are scanned one by one to mark them, and finally
 * the marked trays are submitted against the order. Both scans open the same camera capture screen
 * with request code 310, and the type field records which scan is pending so onActivityResult can
 * route the result to getScanCode or getTrayData. dataList, orderId and the adapter are shared
 * state: getScanCode refills the list and sets orderId, getTrayData marks one row with bind state
 * 1, and the bind request sends the list and then moves state 1 rows to 3.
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
import alnonor.cn.sale.bean.TrayInfo;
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
 * 运输出库绑定 码托 处理类:
 */
public class CkbdActivity3 extends BaseActivity implements View.OnClickListener{

    private ListView listview;
    private TrayDataOutAdapter adapter;
    /**
     * Tray rows of the current delivery order. getScanCode clears and refills it in place,
     * getTrayData reorders it, and it is displayed through adapter.
     */
    private List<TrayData> dataList = new ArrayList<>();
    private TextView tv_return,tv_title;
    private EditText edt_edit;
    private Button btn_bd,btn_sm,btn_qk;
    /**
     * Code of the last delivery order the server accepted. It is set only in getScanCode and is
     * required by getDeliveryOrderBind.
     */
    private String orderId;
    private TextView tv_detail;

    /**
     * One Gson instance both parses the server's tray lists and serializes dataList for the bind
     * request.
     */
    private Gson gson = new Gson();

    private boolean isScan=true;
    /**
     * Values for type that say which scan the capture screen was opened for: 0 is the delivery
     * order code and 1 is a tray code.
     */
    private final int Numbers_CODE_SCAN = 0x0;
    private final int Tray_CODE_SCAN = 0x1;

    /**
     * Stays -1 until a scan or clear button is pressed, so a capture result arriving before then
     * matches neither branch in onActivityResult and is ignored.
     */
    private int type = -1;
    /**
     * Shared by both scan buttons, so onActivityResult relies on type, not on the request code, to
     * tell the two scans apart.
     */
    private int REQUEST_CODE_SCAN =310;

    /**
     * Built once in onCreate, shown just before the bind request and dismissed when its response
     * arrives.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ckbd3);
        // init runs first because it looks up the views and creates the adapter that every later
        // handler uses.
        init();
        MyActivityManager mam = MyActivityManager.getInstance();
        mam.pushOneActivity(CkbdActivity3.this);

        progressDialog = new ProgressDialog(CkbdActivity3.this);
        progressDialog.setMessage("正在绑定请稍后......");
        // Touches outside the dialog do not dismiss it, so the wait for the bind response cannot
        // be closed that way.
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 初始化数据:
     */
    private void init(){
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

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        // The title bar text comes from the company name held by DataCache.
        tv_title.setText(DataCache.getCompanyName(getApplicationContext()));

        // The adapter starts over the empty dataList; later handlers change that list and then
        // call notifyDataSetChanged.
        adapter = new TrayDataOutAdapter(dataList,this);
        listview.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful capture that returns data is handled; cancelling the scan screen
        // leaves the list and the order untouched.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK && data != null) {
            // The capture screen returns the decoded text under the codedContent extra; an empty
            // value is ignored.
            final String content = data.getStringExtra("codedContent");
            if (!TextUtils.isEmpty(content)){
                if (type == Numbers_CODE_SCAN){//送货单号
                    isScan = false;
                    getScanCode(content);//提交扫码结果进行验证:
                }else if(type == Tray_CODE_SCAN){//托盘码
                    // Tray codes from the camera are looked up as plain scanned codes, so IsEPC is
                    // sent as false.
                    getTrayData(content,false);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.edt_edit:
                //输入单号：
                type = Numbers_CODE_SCAN;
                // Camera permission is requested on each tap; the capture screen opens only once
                // it is granted, and a refusal just shows a toast while type stays set.
                AndPermission.with(CkbdActivity3.this).permission(Manifest.permission.CAMERA).callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        Intent intent = new Intent(CkbdActivity3.this, CaptureActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_SCAN);
                    }
                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        Toast.makeText(CkbdActivity3.this,"您没有给权限，请检查",Toast.LENGTH_LONG).show();
                    }
                }).start();
                break;
            case R.id.btn_sm:
                //进行扫描码托：
                type = Tray_CODE_SCAN;
                // Same permission flow as the order scan; only the type value set above differs,
                // and that value decides how the result is handled.
                AndPermission.with(CkbdActivity3.this).permission(Manifest.permission.CAMERA).callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        Intent intent = new Intent(CkbdActivity3.this, CaptureActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_SCAN);
                    }
                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        Toast.makeText(CkbdActivity3.this,"您没有给权限，请检查",Toast.LENGTH_LONG).show();
                    }
                }).start();
                break;
            case R.id.btn_qk:
                //清空：
                if (dataList!=null&&dataList.size()>0){
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                }
                edt_edit.setText("");
                // Resetting type to the order value means the next capture result is treated as a
                // delivery order code.
                type = Numbers_CODE_SCAN;
                // The bind status hint stays hidden until the next successful order scan shows it
                // again.
                tv_detail.setVisibility(View.GONE);

                break;
            case R.id.btn_bd:
                //点击进行绑定
                if (dataList!=null&&dataList.size()>0) {
                    // screenData returns 1 only when some tray has been scanned (bind state 1).
                    // For example, rows in states 3 and 3 give -1, and the bind is refused with a
                    // toast.
                    if (screenData(dataList)==1){
                        // The dialog is shown before the request, and getDeliveryOrderBind
                        // dismisses it in its response callback.
                        progressDialog.show();
                        getDeliveryOrderBind();//进行绑定操作：
                    }else{
                        Toast.makeText(CkbdActivity3.this,"请扫描完对应的托盘",Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(CkbdActivity3.this,"请先扫送货单号",Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.tv_return:
                finish();
                break;
        }
    }

    /**
     * 开始进行绑定操作：
     */
    public void getDeliveryOrderBind(){
        final Map<String, Object> params = new HashMap<>();
        // OrderID comes from the last accepted order scan; without it no request is sent.
        if (!TextUtils.isEmpty(orderId)) {
            params.put("OrderID", orderId);

            if (dataList!=null&& dataList.size()>0){

                // TrayList is sent as a JSON string of every row in dataList, whatever its bind
                // state, not just the newly scanned ones.
                params.put("TrayList", gson.toJson(dataList));

                NetWorkManager.getInstance().postStringRequest("DeliveryOrder/Bind", params, new NetWorkManager.NetWorkerListener() {
                    @Override
                    public void onResult(JSONObject result) {
                        // Dismissed first, so the dialog closes for a success, a server error and
                        // a null response alike.
                        progressDialog.dismiss();
                        if (result != null) {
                            try {
                                String message = result.getString("Message");
                                // Message is read before the status check so it is ready for the
                                // failure toast. A missing Message or StatusCode field ends in the
                                // JSONException handler with no row changed.
                                if (1 == result.getInt("StatusCode")){
                                    //提交成功进行提示：
                                    for (int i=0;i<dataList.size();i++){
                                        // After a successful bind, each scanned tray (bind state 1)
                                        // is given bind state 3.
                                        if (dataList.get(i).isBind() == 1) {
                                            dataList.get(i).setBind(3);
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                    Toast.makeText(CkbdActivity3.this,"绑定成功!",Toast.LENGTH_LONG).show();
                                    // tv_detail was made visible by the order scan that filled the
                                    // list, so only its text changes here.
                                    tv_detail.setText("提示：该单号已完成绑定！");
                                }else{
                                    Toast.makeText(CkbdActivity3.this,message,Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else{
                            Toast.makeText(CkbdActivity3.this,"请连接网络",Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }else{
                Toast.makeText(CkbdActivity3.this,"请扫码添加数据",Toast.LENGTH_LONG).show();
            }

        }else{
            Toast.makeText(CkbdActivity3.this,"请先扫送货单号",Toast.LENGTH_LONG).show();
        }

    }

    /**
     * 提交送货单号扫码结果:
     */
    public void getScanCode(final String scanCode) {
        final Map<String, Object> params = new HashMap<>();
        // The order code is sent as Code, with EPC left empty.
        params.put("Code", scanCode);
        params.put("EPC", "");
        //DeliveryOrder/ScanCode
        NetWorkManager.getInstance().postStringRequest("DeliveryOrder/ScanCode", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                // A null result is treated as having no network connection.
                if (result != null) {
                    try {
                        int status = result.getInt("StatusCode");
                        if (1 == status) {
                            //订单扫码结果：
                            dataList.clear();
                            // orderId is replaced only on status 1, so a rejected scan keeps the
                            // earlier order for binding.
                            orderId = scanCode;
                            edt_edit.setText(scanCode);

                            // An anonymous TypeToken subclass keeps the generic type
                            // List<TrayData>, which Gson needs to build TrayData elements instead
                            // of plain maps.
                            Type listType = new TypeToken<List<TrayData>>(){}.getType();
                            List<TrayData> list = gson.fromJson(result.getJSONObject("Data").getString("TrayList"), listType);
                            dataList.addAll(list);
                            // adapter is created in init, so after onCreate the notify branch is
                            // the one taken.
                            if (adapter==null){
                                adapter = new TrayDataOutAdapter(dataList,CkbdActivity3.this);
                                listview.setAdapter(adapter);
                            }else{
                                adapter.notifyDataSetChanged();
                            }

                            //"IsBind": true
                            boolean Isbind = result.getJSONObject("Data").getBoolean("IsBind");
                            // IsBind from the response only chooses which hint text appears; it
                            // does not change the rows' bind states.
                            tv_detail.setVisibility(View.VISIBLE);
                            if (Isbind){
                                tv_detail.setText("提示：该单号已完成绑定！");
                            }else{
                                tv_detail.setText("提示：该单号未完成绑定！");
                            }

                        }else if (2 == status){
                            //提示登录失效：
                            String message = result.getString("Message");
                            // Only a status 2 with exactly this token failure message leads to the
                            // relogin dialog; any other status 2 message gives no feedback.
                            if (message.equals("Token验证失败")){
                                AlertDialog.Builder builder = new AlertDialog.Builder(CkbdActivity3.this);
                                builder.setTitle("登录失效");
                                builder.setMessage("您需要重新登录！");
                                // The dialog cannot be cancelled, so the user must confirm and be
                                // logged out.
                                builder.setCancelable(false);
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //点击退出登录：
                                        SharedPreferences sharedPreferences = getSharedPreferences("IsLogin", Context.MODE_PRIVATE);
                                        // Emptying the islogin and firmType stored values logs the
                                        // user out before OneActivity is started.
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putString("islogin", "");
                                        editor.commit();

                                        //清除企业类型：
                                        SharedPreferences sharedPreferences1 = getSharedPreferences("firmType", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor11 = sharedPreferences1.edit();
                                        editor11.putString("firmType", "");
                                        editor11.commit();

                                        startActivity(new Intent(CkbdActivity3.this, OneActivity.class));

                                        // finish closes this screen once the login screen has been
                                        // started.
                                        finish();
                                    }
                                }).show();
                            }
                        }else{
                            String message = result.getString("Message");
                            Toast.makeText(CkbdActivity3.this,message,Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(CkbdActivity3.this,"请连接网络",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 子托盘扫码请求上面的数据:
     */
    public void getTrayData(final String trayCodeData, final boolean isEPC){
        final Map<String, Object> params = new HashMap<>();
        // The scanned text goes out as RecallCode, with IsEPC as the string true or false.
        params.put("RecallCode", trayCodeData);
        params.put("IsEPC", String.valueOf(isEPC));

        NetWorkManager.getInstance().postStringRequest("ScanCode/ScanCodeByTray", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    try {
                        int status = result.getInt("StatusCode");
                        if (1 == status) {
                            // The response Data object is parsed into TrayInfo only so its code
                            // can be matched against the order's rows.
                            TrayInfo data = gson.fromJson(result.getJSONObject("Data").toString(), TrayInfo.class);

                            // Rows are matched by code. The matching row is removed and appended
                            // with bind state 1, so scanned trays move to the end; for example,
                            // rows A, B, C with B scanned become A, C, B. A tray code not in the
                            // current order changes nothing and shows no message.
                            for (TrayData now : dataList) {
                                if (now.getCode().equals(data.getCode())) {
                                    dataList.remove(now);
                                    now.setBind(1);
                                    dataList.add(now);
                                    adapter.notifyDataSetChanged();
                                    // The loop must stop right after the remove and add, because
                                    // advancing the for-each iterator over the modified ArrayList
                                    // would throw ConcurrentModificationException.
                                    break;
                                }
                            }
                        }else{
                            // Every status other than 1, including token failure, only shows the
                            // server message here.
                            String message = result.getString("Message");
                            Toast.makeText(CkbdActivity3.this,message,Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(CkbdActivity3.this,"请连接网络",Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * 条件查询：
     */
    public int screenData(List<TrayData> mDataList){
        // Starts at -1 and becomes 1 at the first row in bind state 1; an empty list, or one with
        // no state 1 row, returns -1.
        int IsBind = -1;
        //首先进行条件筛选
        for (TrayData now : mDataList) {
            if ( now.isBind()==1) {
                IsBind = 1;
                break;
            }
        }
        return IsBind;
    }
}
