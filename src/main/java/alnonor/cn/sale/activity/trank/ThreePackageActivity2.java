/*
 * Android screen for binding second-level packages to a tray by scanning their codes. Tapping the
 * tray-code field or the bottom scan button sets isTopScanner and opens CaptureActivity.
 * onActivityResult then sends the scanned text to the tray lookup or the child lookup. A tray
 * lookup fills packageInfo and replaces list_chilt with the tray's existing children. A child
 * lookup updates num and appends the scanned child through checkChilt. bind() posts the tray and
 * the whole list once its size matches num, then repeats the tray lookup to refresh the list.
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
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yzq.zxinglibrary.android.CaptureActivity;

import alnonor.cn.sale.R;
import alnonor.cn.sale.activity.OneActivity;
import alnonor.cn.sale.adapter.AdapterForPackages;
import alnonor.cn.sale.base.BaseActivity;
import alnonor.cn.sale.bean.Chilt;
import alnonor.cn.sale.bean.PackageInfo;
import alnonor.cn.sale.net.NetWorkManager;
import alnonor.cn.sale.utils.DataCache;
import alnonor.cn.sale.utils.MyActivityManager;
import alnonor.cn.sale.utils.ProgressDialog;
import alnonor.cn.sale.utils.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 三级包装物绑码的页面
 */
public class ThreePackageActivity2 extends BaseActivity implements View.OnClickListener {

    /**
     * tv_fahuodanhao and bt_scan_bottom are clickable text views that also act as the two scan
     * buttons, and their backgrounds show which scan mode is active.
     */
    private TextView tv_title, tv_fahuodanhao, tv_packagename, tv_codename, tv_detail,
            tv_left_scan, bt_scan_bottom, bt_clean, bt_ok, tv_qiye, tv_dingdan, tv_xiadan;
    private EditText et_ruku_danhao;
    private ProgressDialog progressDialog;
    private ImageButton ib_title_left;
    private ListView lv_packageone;
    private ImageView iv_scan;
    /**
     * Holds the firm and order details, made visible only by a tray lookup that returns a
     * non-empty FirmName and hidden again by the clear button.
     */
    private LinearLayout ll;

    /**
     * The adapter reads list_chilt directly, so every change to that list must be followed by
     * notifyDataSetChanged for the ListView to update.
     */
    private AdapterForPackages adapter;

    /**
     * Stays null until a successful tray lookup parses one, and bind() refuses to send anything
     * while it is null.
     */
    private PackageInfo packageInfo;
    /**
     * Chooses which lookup receives the next scan result; it starts true, is set before the
     * scanner opens, and is reset to true by clear.
     */
    private boolean isTopScanner = true;

    private Gson gson = new Gson();
    /**
     * The same list instance is given to the adapter, so it must be changed in place
     * (clear/addAll/add) and never reassigned.
     */
    private ArrayList<Chilt> list_chilt = new ArrayList<>();

    /**
     * Scan results are accepted in onActivityResult only when the request code equals this value.
     */
    private int REQUEST_CODE_SCAN = 0x0000D5;//扫描结果返回码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_one2);
        tv_codename = findViewById(R.id.tv_codename);
        tv_packagename = findViewById(R.id.tv_packagename);
        tv_title = findViewById(R.id.tv_title);
        tv_detail = findViewById(R.id.tv_detail);
        tv_fahuodanhao = findViewById(R.id.tv_fahuodanhao);
        tv_left_scan = findViewById(R.id.tv_left_scan);
        ib_title_left = findViewById(R.id.ib_title_left);
        et_ruku_danhao = findViewById(R.id.et_ruku_danhao);
        iv_scan = findViewById(R.id.iv_scan);
        lv_packageone = findViewById(R.id.lv_packageone);
        bt_scan_bottom = findViewById(R.id.bt_scan_bottom);
        bt_clean = findViewById(R.id.bt_clean);
        bt_ok = findViewById(R.id.bt_ok);
        tv_qiye = findViewById(R.id.tv_qiye);
        tv_dingdan = findViewById(R.id.tv_dingdan);
        tv_xiadan = findViewById(R.id.tv_xiadan);
        ll = findViewById(R.id.ll);

        // Backed by list_chilt, so the tray and child lookups update the list without rebuilding
        // the adapter.
        adapter = new AdapterForPackages(list_chilt, getApplicationContext());
        lv_packageone.setAdapter(adapter);

        MyActivityManager mam = MyActivityManager.getInstance();
        mam.pushOneActivity(this);
        initEvent();
    }


    /**
     * Must run before any lookup, since every network call shows progressDialog, which is created
     * here.
     */
    private void initEvent() {
        tv_title.setText(DataCache.getCompanyName(getApplicationContext()));
        tv_codename.setText("二级包装码");
        tv_packagename.setText("托盘码: ");

        bt_ok.setOnClickListener(this);
        bt_clean.setOnClickListener(this);
        bt_scan_bottom.setOnClickListener(this);
        iv_scan.setOnClickListener(this);

        ib_title_left.setOnClickListener(this);
        tv_fahuodanhao.setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在获取数据请稍后......");
        progressDialog.setCanceledOnTouchOutside(false);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra("codedContent");
                if (!TextUtils.isEmpty(content)) {
                    if (isTopScanner) {
                        getPackageMessageByCode(false, content);
                    } else {
                        getProductMessageByCode(false, content);
                    }
                }
            }
        }
    }

    /**
     * 点击事件的处理
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_fahuodanhao:
                isTopScanner = true;
                // The scanner opens only when the camera permission is granted; on denial a toast
                // is shown and nothing is scanned.
                AndPermission.with(this).permission(Manifest.permission.CAMERA).callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        Intent intent = new Intent(ThreePackageActivity2.this, CaptureActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_SCAN);
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        Toast.show(ThreePackageActivity2.this, "您没有给权限，请检查");
                    }
                }).start();
                // The highlight switches at once, whatever the outcome of the permission request.
                tv_fahuodanhao.setBackgroundResource(R.drawable.toast_background_select);
                bt_scan_bottom.setBackgroundResource(R.drawable.toast_background);
                break;

            case R.id.bt_scan_bottom:
                isTopScanner = false;
                AndPermission.with(this).permission(Manifest.permission.CAMERA).callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        Intent intent = new Intent(ThreePackageActivity2.this, CaptureActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_SCAN);
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        Toast.show(ThreePackageActivity2.this, "您没有给权限，请检查");
                    }
                }).start();
                tv_fahuodanhao.setBackgroundResource(R.drawable.toast_background);
                bt_scan_bottom.setBackgroundResource(R.drawable.toast_background_select);
                break;

            case R.id.bt_clean:
                tv_fahuodanhao.setText("");
                tv_detail.setText("");
                ll.setVisibility(View.GONE);
                // Clearing in place keeps the adapter attached to the same list.
                list_chilt.clear();
                // Clearing drops the tray and returns to tray mode. num is left as it is.
                packageInfo = null;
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
     * Posts RecallCode and IsEPC to ScanCodeByTray; on StatusCode "1" it shows the code, rebuilds
     * the list from the tray's children and shows its capacity, but it never sets num.
     */
    private void getPackageMessageByCode(boolean isEPC, final String recallCode) {
        //显示请等待获取数据
        progressDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("RecallCode", recallCode);//传入的单号
        params.put("IsEPC", isEPC);//传入的类型 true=表示EPC
        NetWorkManager.getInstance().postStringRequest("PackageBind/ScanCodeByTray", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                progressDialog.dismiss();
                if (result != null) {
                    try {
                        String code = result.getString("StatusCode");
                        String Message = result.getString("Message");
                        if ("1".equals(code)) {
                            tv_fahuodanhao.setText(recallCode);
                            // Clearing first means a rescan, including the refresh after bind,
                            // replaces the list rather than appending to it.
                            list_chilt.clear();

                            // Data is read twice: once by Gson into PackageInfo and again as a
                            // JSONObject for the order fields; if Data is not a JSON object, a
                            // JSONException lands in the parse-error toast.
                            packageInfo = gson.fromJson(result.getString("Data"), PackageInfo.class);
                            if (packageInfo != null) {
                                list_chilt.addAll(packageInfo.getChiltList());
                                adapter.notifyDataSetChanged();
                                // The capacity text is set only when Capacity is non-empty, so
                                // otherwise tv_detail keeps its previous text.
                                if (!TextUtils.isEmpty(packageInfo.getCapacity())) {
                                    tv_detail.setText("托盘需要绑定" + packageInfo.getCapacity() + "个二级包装");
                                }
                            }

                            String orderNumber = result.getJSONObject("Data").getString("OrderNumber");
                            String orderTime = result.getJSONObject("Data").getString("OrderTime");
                            String firmName = result.getJSONObject("Data").getString("FirmName");

                            // Firm and order details are shown only when FirmName is non-empty.
                            if (!TextUtils.isEmpty(firmName)  && firmName!=null ){
                                ll.setVisibility(View.VISIBLE);
                                tv_qiye.setText("企业名称："+ firmName);
                                tv_dingdan.setText(orderNumber.trim());
                                tv_xiadan.setText("下单时间："+ orderTime);
                            }

                        } else if ("2".equals(code)) {
                            if (result.getString("Message").equals("Token验证失败")) {
                                new AlertDialog.Builder(ThreePackageActivity2.this)
                                        .setTitle("登录失效")
                                        .setMessage("您需要重新登录！")
                                        .setCancelable(false)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Blanks "islogin" and "firmType" in their
                                                // preference files with synchronous commits, so both
                                                // are written before OneActivity starts and this
                                                // screen finishes.
                                                SharedPreferences sharedPreferences = getSharedPreferences("IsLogin", MODE_PRIVATE); //存放登录状态
                                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                                editor.putString("islogin", "");
                                                editor.commit();

                                                SharedPreferences sp = getSharedPreferences("firmType", MODE_PRIVATE);
                                                SharedPreferences.Editor editor1 = sp.edit();
                                                editor1.putString("firmType", "");
                                                editor1.commit();

                                                startActivity(new Intent(ThreePackageActivity2.this, OneActivity.class));
                                                finish();
                                            }
                                        })
                                        .show();
                            }
                        } else {
                            // Any other status code shows the server's Message.
                            Toast.show(getApplicationContext(), Message);
                        }
                    } catch (JSONException e) {
                        Toast.show(getApplicationContext(), "数据解析异常");
                        e.printStackTrace();
                    }
                } else {
                    // A null result is treated as a connection failure.
                    Toast.show(getApplicationContext(), "网络连接失败");
                }
            }
        });
    }

    //扫面二级包装吗得到三级包装吗的接口
    protected String num = "-1";//需要绑定多少个二级包装

    /**
     * Posts the scanned code to ChildPackageScanCodeByTray and works even with no tray scanned
     * yet; every non-"1" status, including "2", only shows a toast, with no re-login dialog.
     */
    private void getProductMessageByCode(boolean isEPC, final String recallCode) {
        //显示请等待获取数据
        progressDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("RecallCode", recallCode);//传入的单号
        params.put("IsEPC", isEPC);//传入的类型 true=表示EPC
        NetWorkManager.getInstance().postStringRequest("PackageBind/ChildPackageScanCodeByTray", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                progressDialog.dismiss();
                if (result != null) {
                    try {
                        String code = result.getString("StatusCode");
                        String Message = result.getString("Message");
                        if ("1".equals(code)) {
                            Chilt chilt = gson.fromJson(result.getString("Data"), Chilt.class);
                            if (chilt != null) {
                                Log.i("zq", chilt.getCode());
                                // Each successful child scan overwrites num with the Capacity from
                                // its own response, which is what bind() later checks against.
                                num = result.getJSONObject("Data").getString("Capacity");
                                tv_detail.setText("托盘需要绑定" + num + "个二级包装");
                                // The duplicate check and list insert happen only after num has
                                // been updated, so a rejected duplicate still refreshes the
                                // capacity text.
                                checkChilt(chilt);
                            }
                        } else {
                            Toast.show(getApplicationContext(), Message);
                        }
                    } catch (JSONException e) {
                        Toast.show(getApplicationContext(), "数据解析异常");
                        e.printStackTrace();
                    }
                } else {
                    Toast.show(getApplicationContext(), "网络连接失败");
                }
            }
        });
    }


    //绑定后台
    private void bind() {
        // A tray must have been scanned successfully before any bind request is sent.
        if (packageInfo == null) {
            Toast.show(getApplicationContext(), "请扫描托盘!");
            return;
        }
        // Compares sizes as strings: with num "4", four entries give "4" and pass, while three
        // give "3" and show the count error.
        if (!String.valueOf(list_chilt.size()).equals(num)) {
            Toast.show(getApplicationContext(), "二级包装数量错误!");
            return;
        }

        //显示请等待获取数据
        progressDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("Code", packageInfo.getCode());
        params.put("EPC", packageInfo.getEPCCode());
        // The whole list is sent, both the children returned by the tray lookup and the ones added
        // by scanning.
        params.put("ChildPackageList", list_chilt);//二级包装列表，传入的是一个集合

        NetWorkManager.getInstance().postStringRequest("PackageBind/PackageBind", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                progressDialog.dismiss();
                if (result != null) {
                    try {
                        String code = result.getString("StatusCode");//状态码 1:表示成功
                        String Message = result.getString("Message");//代表返回的信息
                        if ("1".equals(code)) {
                            Toast.show(getApplicationContext(), "绑定成功！");
                            // On success, the tray is looked up again by its code, so the list is
                            // rebuilt from the server's response.
                            getPackageMessageByCode(false, packageInfo.getCode());
                        } else {
                            Toast.show(getApplicationContext(), Message);
                        }
                    } catch (JSONException e) {
                        Toast.show(getApplicationContext(), "数据解析异常");
                        e.printStackTrace();
                    }
                } else {
                    Toast.show(getApplicationContext(), "网络连接失败");
                }
            }
        });

    }

    /**
     * 列表中没有该二级包装时将其以未绑定状态加入列表
     */
    public void checkChilt(Chilt c) {
        for (Chilt c1 : list_chilt) {
            if (c1.getEPCCode().equals(c.getCode()) || c1.getCode().equals(c.getCode())) {
                Toast.show(getApplicationContext(), "列表中已有该二级包装,无法重复添加!");
                return;
            }
        }
        // New entries are marked unbound before being added, which tells them apart from the
        // children the tray lookup returned.
        c.setBind(false);
        list_chilt.add(c);
        adapter.notifyDataSetChanged();
    }

}
