/*
 * Pairs single-item codes with a first-level package code: a package is scanned and looked up,
 * item codes are scanned and added to a list, and the list is submitted to the server as one
 * binding. Both scan buttons ask for camera permission and open CaptureActivity with the same
 * request code. The field isTopScanner decides whether the result goes to the package lookup or
 * the item lookup. The package lookup sets packageInfo and refills list_chilt, the item lookup
 * appends to list_chilt after a duplicate check, and bind only runs once a package is loaded and
 * the list size equals its capacity.
 */
package alnonor.cn.sale.activity.trank;

import android.Manifest;
import android.app.Activity;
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

public class OnePackageActivity2 extends BaseActivity implements View.OnClickListener{

private TextView tv_title, tv_packagename, tv_codename, tv_detail, bt_clean, tv_fahuodanhao, bt_ok, bt_scan_bottom, tv_qiye, tv_dingdan, tv_xiadan;
private EditText et_ruku_danhao;
private ImageView iv_scan;
private ImageButton ib_title_left;
private ListView lv_packageone;
/**
 * Routes the next scan result: true sends it to the package lookup, false to the item lookup. It
 * starts true, so the first scan is treated as a package code, and the clear button sets it back
 * to true.
 */
private boolean isTopScanner = true;
private Gson gson = new Gson();
/**
 * The adapter is built on this same list object, so the list is only changed in place (clear,
 * addAll, add) and then the adapter is notified; assigning a new list would leave the ListView
 * showing the old one.
 */
private ArrayList<Chilt> list_chilt = new ArrayList<Chilt>();
private AdapterForPackages adapter;
private ProgressDialog progressDialog;
/**
 * Stays null until a package lookup succeeds, and the clear button sets it back to null; bind
 * refuses to run while it is null.
 */
private PackageInfo packageInfo;
/**
 * Both scan buttons share this request code, so the request code cannot tell the two scans apart;
 * isTopScanner does that.
 */
private int REQUEST_CODE_SCAN = 210;//打开扫描界面请求码
private TextView tv_left_scan;//扫描
private LinearLayout ll;
//处理扫描结果
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
super.onActivityResult(requestCode, resultCode, data);
//扫描结果回调
    if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
        if (data != null) {
            String content = data.getStringExtra("codedContent");//解析result中的content，即二维码/条形码上所包含的信息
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_one2);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_packagename = (TextView) findViewById(R.id.tv_packagename);
        tv_codename = (TextView) findViewById(R.id.tv_codename);
        tv_detail = (TextView) findViewById(R.id.tv_detail);
        tv_fahuodanhao  = (TextView) findViewById(R.id.tv_fahuodanhao);
        tv_left_scan = (TextView) findViewById(R.id.tv_left_scan);
        ib_title_left = (ImageButton) findViewById(R.id.ib_title_left);
        et_ruku_danhao = (EditText) findViewById(R.id.et_ruku_danhao);
        iv_scan = (ImageView) findViewById(R.id.iv_scan);
        lv_packageone = (ListView) findViewById(R.id.lv_packageone);
        bt_scan_bottom = (TextView) findViewById(R.id.bt_scan_bottom);
        bt_clean = (TextView) findViewById(R.id.bt_clean);
        bt_ok = (TextView) findViewById(R.id.bt_ok);
          tv_qiye = (TextView) findViewById(R.id.tv_qiye);
          tv_dingdan = (TextView) findViewById(R.id.tv_dingdan);
          tv_xiadan = (TextView) findViewById(R.id.tv_xiadan);
        ll = (LinearLayout) findViewById(R.id.ll);
        // The adapter holds a reference to list_chilt, which later code mutates directly.
        adapter = new AdapterForPackages(list_chilt, getApplicationContext());
        lv_packageone.setAdapter(adapter);
        MyActivityManager mam = MyActivityManager.getInstance();
        mam.pushOneActivity(OnePackageActivity2.this);
        initEvent();
    }

    private void initEvent() {
        tv_title.setText(DataCache.getCompanyName(getApplicationContext()));
        tv_codename.setText("单品码");
        tv_packagename.setText("一级包装码: ");
        bt_ok.setOnClickListener(this);
        bt_clean.setOnClickListener(this);
        bt_scan_bottom.setOnClickListener(this);
        iv_scan.setOnClickListener(this);
        ib_title_left.setOnClickListener(this);
        tv_fahuodanhao.setOnClickListener(this);
        // The progress dialog is created here, and both lookup methods call show() on it, so it
        // has to exist before any scan result arrives.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在获取数据请稍后......");
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.tv_fahuodanhao:
                // The flag is set before the permission request, so it already holds the right
                // target when onActivityResult runs.
                isTopScanner = true;
                // CaptureActivity starts only if camera permission is granted. If it is denied, a
                // toast is shown, but the flag and the highlight below still change.
                AndPermission.with(this)
                        .permission(Manifest.permission.CAMERA)
                        .callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                // 权限申请成功回调。
                                Intent intent = new Intent(OnePackageActivity2.this, CaptureActivity.class);
                                startActivityForResult(intent, REQUEST_CODE_SCAN);
                            }

                            @Override
                            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                // 权限申请失败回调。
                                Toast.show(OnePackageActivity2.this,"您没有给权限，请检查");
                            }
                        })
                        .start();
                // The swapped backgrounds mark which target the next scan will fill: the package
                // field here, the item button in the branch below.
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
                                // 权限申请成功回调。
                                Intent intent = new Intent(OnePackageActivity2.this, CaptureActivity.class);
                                startActivityForResult(intent, REQUEST_CODE_SCAN);
                            }

                            @Override
                            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                // 权限申请失败回调。
                                Toast.show(OnePackageActivity2.this,"您没有给权限，请检查");
                            }
                        })
                        .start();
                tv_fahuodanhao.setBackgroundResource(R.drawable.toast_background);
                bt_scan_bottom.setBackgroundResource(R.drawable.toast_background_select);
                break;
            // Clearing resets the screen and the package, and points the next scan at the package
            // code.
            case R.id.bt_clean:
                // With packageInfo null, a following confirm only shows the "scan the package"
                // toast until a new package is looked up.
                packageInfo = null;
                tv_fahuodanhao.setText("");
                ll.setVisibility(View.GONE);
                tv_detail.setText("");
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
            default:
                break;
        }
    }

    // 根据一级包装码获取包装信息
    private void getPackageMessageByCode(boolean isEPC, final String recallCode) {
        // Every outcome of the callback starts by dismissing this dialog, including a null result
        // and a parse error.
        progressDialog.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("RecallCode", recallCode);
        params.put("IsEPC", isEPC);
        NetWorkManager.getInstance().postStringRequest("PackageBind/ScanCodeByOnePackage", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                progressDialog.dismiss();
                if(result != null){
                    try {
                        String code = result.getString("StatusCode");
                        String Message = result.getString("Message");
                        // On StatusCode "1", the list is cleared and refilled from the package's
                        // ChiltList. Items the server already links to this package are shown, and
                        // any items scanned but not yet bound are dropped.
                        if("1".equals(code)){
                            // The field shows the scanned code, not a value from the response.
                            tv_fahuodanhao.setText(recallCode);
                            list_chilt.clear();
                            // Data is parsed once into PackageInfo and again below as a JSONObject
                            // for the order fields.
                            packageInfo = gson.fromJson(result.getString("Data"), PackageInfo.class);
                            if(packageInfo != null){
                                list_chilt.addAll(packageInfo.getChiltList());
                                adapter.notifyDataSetChanged();
                                tv_detail.setText("一级包装需要绑定" + packageInfo.getCapacity() + "个单品包装");
                            }
                            // If Data lacks OrderNumber, OrderTime or FirmName, getString throws
                            // JSONException. The catch shows the parse-error toast, but by then
                            // packageInfo and the list are already updated.
                            String orderNumber = result.getJSONObject("Data").getString("OrderNumber");
                            String orderTime = result.getJSONObject("Data").getString("OrderTime");
                            String firmName = result.getJSONObject("Data").getString("FirmName");
                            // The order panel is shown only when FirmName is non-empty, and hidden
                            // otherwise.
                            if(!TextUtils.isEmpty(firmName) && firmName != null){
                                ll.setVisibility(View.VISIBLE);
                                tv_qiye.setText("订购企业：" + firmName );
                                tv_dingdan.setText(orderNumber.trim());
                                tv_xiadan.setText("下单时间："+orderTime);
                            } else {
                                ll.setVisibility(View.GONE);
                            }
                        }else if("2".equals(code)){
                            if (result.getString("Message").equals("Token验证失败")) {
                                // The dialog cannot be cancelled, so the user can only leave
                                // through the confirm button, which logs them out.
                                new AlertDialog.Builder(OnePackageActivity2.this).setTitle("登录失效").setMessage("您需要重新登录！")
                                        .setCancelable(false)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // commit() writes synchronously, so the empty
                                                // islogin and firmType values are saved before
                                                // OneActivity starts and this screen finishes.
                                                SharedPreferences sharedPreferences = getSharedPreferences("IsLogin",
                                                        Activity.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                                editor.putString("islogin", "");
                                                editor.commit();

                                                SharedPreferences sharedPreferences1 = getSharedPreferences("firmType",
                                                        Activity.MODE_PRIVATE);
                                                SharedPreferences.Editor editor11 = sharedPreferences1.edit();
                                                editor11.putString("firmType", "");
                                                editor11.commit();

                                                startActivity(new Intent(OnePackageActivity2.this, OneActivity.class));
                                                finish();
                                            }
                                        }).show();

                            }
                        }else{
                            // Any StatusCode other than "1" or "2" shows the server's Message as
                            // given.
                            Toast.show(getApplicationContext(), Message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.show(getApplicationContext(), "数据解析异常");
                    }
                }else{
                    Toast.show(getApplicationContext(), "网络连接失败");
                }
            }
        });
    }

    // 根据单品码获取单品信息
    private void getProductMessageByCode(boolean isEPC, final String recallCode) {
        progressDialog.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("RecallCode", recallCode);
        params.put("IsEPC", isEPC);
        // This uses a different endpoint from the package lookup but the same parameters and the
        // same dialog and error handling.
        NetWorkManager.getInstance().postStringRequest("PackageBind/ChildPackageScanCodeBySingle", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                progressDialog.dismiss();
                if(result != null){
                    try {
                        String code = result.getString("StatusCode");
                        String Message = result.getString("Message");
                        if("1".equals(code)){
                            // On success, Data is parsed into a single Chilt, and checkChilt
                            // decides whether it joins the list.
                            Chilt chilt = gson.fromJson(result.getString("Data"), Chilt.class);
                            Log.i("zq",chilt.getCode());
                            checkChilt(chilt);//检查单品列表中是否包含重复单品
                        }else{
                            Toast.show(getApplicationContext(), Message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.show(getApplicationContext(), "数据解析异常");
                    }
                }else{
                    Toast.show(getApplicationContext(), "网络连接失败");
                }
            }
        });
    }

    // 绑定
    private void bind() {
        // Checks run in order: a package must be loaded, then the item count must match exactly.
        // For example, capacity "5" with 4 scanned items shows the count error, and exactly 5
        // items go on to the request.
        if (packageInfo == null) {
            Toast.show(getApplicationContext(), "请扫描一级包装!");
        } else if (list_chilt.size() != Integer.parseInt(packageInfo.getCapacity())) {
            Toast.show(getApplicationContext(), "单品数量错误!");
        } else {//一级包装扫码信息package
            Map<String, Object> params = new HashMap<String, Object>();
            // The request carries the package's own Code and EPC from the lookup response, along
            // with the whole current item list.
            params.put("Code", packageInfo.getCode());
            params.put("EPC", packageInfo.getEPCCode());
            params.put("ChildPackageList", list_chilt);
            // Unlike the lookups, this request shows no progress dialog, so confirm can be tapped
            // again while it is pending.
            NetWorkManager.getInstance().postStringRequest("PackageBind/PackageBind", params, new NetWorkManager.NetWorkerListener() {
                @Override
                public void onResult(JSONObject result) {
                    if(result != null){
                        try {
                            String code = result.getString("StatusCode");
                            String Message = result.getString("Message");
                            if("1".equals(code)){
                                Toast.show(getApplicationContext(), "绑定成功");
                                // After a successful bind, the package is fetched again by its
                                // stored code. That replaces list_chilt with the server's
                                // ChiltList and refreshes the capacity text.
                                getPackageMessageByCode(false, packageInfo.getCode());
                            }else{
                                Toast.show(getApplicationContext(), Message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.show(getApplicationContext(), "数据解析异常");
                        }
                    }else{
                        Toast.show(getApplicationContext(), "网络连接失败");
                    }
                }
            });
        }
    }

    /**
     * A new item is rejected if its Code equals either the Code or the EPCCode of any item already
     * listed. For example, if an existing item has Code A and EPCCode E, a new item with Code E is
     * refused. The first match shows a toast and returns without changing the list.
     */
    public void checkChilt(Chilt chilt) {
        for (Chilt c : list_chilt) {
            if (c.getEPCCode().equals(chilt.getCode())
                    || c.getCode().equals(chilt.getCode())) {
                Toast.show(getApplicationContext(), "列表中已有该单品,无法重复添加!");
                return;
            }
        }
        // Items added by scanning are marked unbound before they are appended. Items loaded by the
        // package lookup keep whatever bind flag the server sent.
        chilt.setBind(false);
        list_chilt.add(chilt);
        adapter.notifyDataSetChanged();
    }
}
