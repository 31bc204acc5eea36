/*
 * Runs a screen that loads a second-level package and its first-level packages from the server,
 * lets the user add more first-level packages by scanning, and then posts the binding. Each scan
 * button sets isTopScanner and then opens the camera scanner once camera permission is granted.
 * onActivityResult uses that flag to send the scanned text to getPackageMessageByCode, which
 * replaces packageInfo and list_chilt, or to getProductMessageByCode, which hands the new entry to
 * checkChilt to be appended. bind checks that the list size matches the package capacity, posts
 * the binding, and on success reloads the same second-level code so the list shows the server's
 * state.
 */
package alnonor.cn.sale.activity.trank;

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

public class TwoPackageActivity2 extends BaseActivity implements View.OnClickListener{

    private TextView tv_codename,tv_packagename,tv_title, tv_detail, tv_fahuodanhao,tv_dingdan,tv_qiye,tv_xiadan,
            tv_left_scan,bt_scan_bottom, bt_clean, bt_ok;
    private ImageButton ib_title_left;
    private EditText et_ruku_danhao;
    private ImageView iv_scan;
    private ListView lv_packageone;
    private LinearLayout ll;
    private ProgressDialog progressDialog;

    private AdapterForPackages adapter;
    /**
     * Decides where the next scan result goes: true means a second-level lookup, false means a
     * first-level item is appended. It starts true, so a scan before either button is pressed is
     * treated as a second-level code.
     */
    private boolean isTopScanner=true;

    private Gson gson=new Gson();
    /**
     * Stays null until a lookup with StatusCode "1" succeeds; bind refuses to run while it is
     * null, and the clean button sets it back to null.
     */
    private PackageInfo packageInfo;
    /**
     * The adapter is built on this same list object, so it is only changed in place (clear,
     * addAll, add) and each change is followed by notifyDataSetChanged; assigning a new list here
     * would leave the ListView showing stale rows.
     */
    private ArrayList<Chilt>list_chilt=new  ArrayList();
    /**
     * 请求扫描
     */
    private int REQUEST_CODE_SCAN = 214;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handled only when the request code matches and the scan was not cancelled; a
        // null intent or empty "codedContent" is ignored. Scanned codes are always sent with isEPC
        // false.
        super.onActivityResult(requestCode, resultCode, data);
        //扫描结果回调
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data==null) return;
            String content = data.getStringExtra("codedContent");
            if (!TextUtils.isEmpty(content)) {
                if (isTopScanner){
                    getPackageMessageByCode(false,content);
                }
                else {
                    getProductMessageByCode(false,content);
                }
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_one2);
        tv_codename = (TextView) findViewById(R.id.tv_codename);
        tv_packagename = (TextView) findViewById(R.id.tv_packagename);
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
        tv_qiye = (TextView) findViewById(R.id.tv_qiye);
        tv_dingdan = (TextView) findViewById(R.id.tv_dingdan);
        tv_xiadan = (TextView) findViewById(R.id.tv_xiadan);
        ll= (LinearLayout) findViewById(R.id.ll);
        // The adapter gets the application context and the shared list_chilt.
        adapter = new AdapterForPackages(list_chilt, getApplicationContext());
        lv_packageone.setAdapter(adapter);
        MyActivityManager mam=MyActivityManager.getInstance();
        mam.pushOneActivity(this);
        initEvent();
    }
    /**
     * Must run after the views are looked up in onCreate; it also creates progressDialog, which
     * all three network methods show and dismiss.
     */
    private void initEvent(){
        tv_title.setText(DataCache.getCompanyName(getApplicationContext()));
        tv_codename.setText("一级包装码");
        tv_packagename.setText("二级包装码: ");
        bt_ok.setOnClickListener(this);
        bt_clean.setOnClickListener(this);
        bt_scan_bottom.setOnClickListener(this);
        iv_scan.setOnClickListener(this);
        ib_title_left.setOnClickListener(this);
        tv_fahuodanhao.setOnClickListener(this);
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("正在获取数据请稍后......");
        progressDialog.setCanceledOnTouchOutside(false);

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_fahuodanhao:
                //扫描二级包装码
                isTopScanner=true;
                // The permission request is asynchronous, so the flag is set first and the scanner
                // opens only in onSucceed; the highlight below changes at once, even if permission
                // is then denied.
                AndPermission.with(this)
                        .permission(Manifest.permission.CAMERA)
                        .callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                Intent intent = new Intent(TwoPackageActivity2.this, CaptureActivity.class);
                                startActivityForResult(intent, REQUEST_CODE_SCAN);
                            }
                            @Override
                            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                Toast.show(TwoPackageActivity2.this, "您没有给权限，请检查");
                            }
                        }).start();
                // The selected background marks which scan mode will get the next result: here the
                // second-level field, in the next case the bottom button.
                tv_fahuodanhao.setBackgroundResource(R.drawable.toast_background_select);
                bt_scan_bottom.setBackgroundResource(R.drawable.toast_background);
                break;
            case R.id.bt_scan_bottom:
                //扫描一级包装码
                isTopScanner=false;
                AndPermission.with(this)
                        .permission(Manifest.permission.CAMERA)
                        .callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                Intent intent = new Intent(TwoPackageActivity2.this, CaptureActivity.class);
                                startActivityForResult(intent, REQUEST_CODE_SCAN);
                            }
                            @Override
                            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                            Toast.show(TwoPackageActivity2.this, "您没有给权限，请检查");
                            }
                        }).start();
                tv_fahuodanhao.setBackgroundResource(R.drawable.toast_background);
                bt_scan_bottom.setBackgroundResource(R.drawable.toast_background_select);

                break;
            case R.id.bt_clean:
                // Clears the display, the parent and the child list and returns to second-level
                // scan mode.
                packageInfo = null;
                tv_fahuodanhao.setText("");
                tv_detail.setText("");
                isTopScanner=true;
                ll.setVisibility(View.GONE);
                list_chilt.clear();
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
     * 根据二级包装码，获取一级包装
     */
    private void getPackageMessageByCode(boolean isEPC,final  String recallCode){
        progressDialog.show();
        final Map<String, Object> params=new HashMap();
        params.put("RecallCode",recallCode);
        params.put("IsEPC",isEPC);
        NetWorkManager.getInstance().postStringRequest("PackageBind/ScanCodeByTwoPackage", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                progressDialog.dismiss();
                if (result != null) {
                    try {
                        // getString throws JSONException when a key is missing, and the catch
                        // below turns that into a parse-error toast.
                        String code = result.getString("StatusCode");
                        String Message = result.getString("Message");
                        if ("1".equals(code)) {
                            tv_fahuodanhao.setText(recallCode);
                            //获取列表信息
                           list_chilt.clear();
                            packageInfo= gson.fromJson(result.getString("Data"),PackageInfo.class);
                            if (packageInfo!=null){
                                List<Chilt> list=packageInfo.getChiltList();
                                list_chilt.addAll(list);
                                adapter.notifyDataSetChanged();
                                // Capacity is shown as returned; for example, "3" tells the user
                                // that three first-level packages must be bound before bind will
                                // accept the list.
                                tv_detail.setText("二级包装需要绑定"+packageInfo.getCapacity()+"个一级包装");
                            }

                            //企业名称，订单号，下单时间显示
                            String orderNumber = result.getJSONObject("Data").getString("OrderNumber");
                            String orderTime = result.getJSONObject("Data").getString("OrderTime");
                            String firmName = result.getJSONObject("Data").getString("FirmName");
                            // The firm, order and time block is only made visible when FirmName is
                            // non-empty, and hidden otherwise.
                            if (!TextUtils.isEmpty(firmName) && firmName != null) {
                                ll.setVisibility(View.VISIBLE);
                                tv_qiye.setText("订购企业：" + firmName);
                                tv_dingdan.setText(orderNumber.trim());
                                tv_xiadan.setText("下单时间：" + orderTime);
                            } else {
                                ll.setVisibility(View.GONE);
                            }

                        }//token校验失败即需重新登录
                        else if ("2".equals(code)) {
                            // Login is reset only when StatusCode is "2" and the message matches
                            // this exact text; any other message is shown.
                            if (result.getString("Message").equals("Token验证失败")) {
                                new AlertDialog.Builder(TwoPackageActivity2.this)
                                        .setTitle("登录失效")
                                        .setMessage("您需要重新登录！")
                                        .setCancelable(false)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Overwrites the stored login flag and firm type
                                                // with empty strings, then opens OneActivity and
                                                // closes this screen. commit writes synchronously,
                                                // so the values are stored before the next activity
                                                // starts.
                                                SharedPreferences sharedPreferences = getSharedPreferences("IsLogin", Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                                editor.putString("islogin", "");
                                                editor.commit();
                                                SharedPreferences sharedPreferences1 = getSharedPreferences("firmType", Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor1 = sharedPreferences1.edit();
                                                editor1.putString("firmType", "");
                                                editor1.commit();
                                                Intent intent = new Intent(TwoPackageActivity2.this, OneActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }).show();
                            } else {
                                Toast.show(getApplicationContext(), Message);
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
     * 根据一级包装码获取一级包装信息并加入列表
     */
    private void getProductMessageByCode(boolean isEPC,final  String recallCode){
        progressDialog.show();
        final Map<String, Object> params=new HashMap();
        params.put("RecallCode",recallCode);
        params.put("IsEPC",isEPC);
        NetWorkManager.getInstance().postStringRequest("PackageBind/ChildPackageScanCodeByTwoPackage", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                progressDialog.dismiss();
                if (result != null) {
                    try {
                        String code = result.getString("StatusCode");
                        String Message = result.getString("Message");
                        if ("1".equals(code)) {
                           Chilt chilt=gson.fromJson(result.getString("Data"),Chilt.class);
                            // Logs the parsed code under the "zq" tag.
                            Log.i("zq",chilt.getCode());
                            checkChilt(chilt);

                        }else {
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
     * 绑定二级包装和一级包装
     */
    private void  bind(){
        // Guards against binding before any second-level package has been loaded, or after the
        // clean button has reset it.
        if (packageInfo==null){
            Toast.show(getApplicationContext(), "请扫描二级包装!");
            return;
        }
        // Capacity is a string, so it is parsed before the compare. With capacity "4", a list of 3
        // or 5 entries shows the count error and sends nothing; only exactly 4 entries lead to the
        // request.
        if (!(list_chilt.size()==Integer.parseInt(packageInfo.getCapacity()))){
            Toast.show(getApplicationContext(), "一级包装数量错误!");
            return;
        }
        progressDialog.show();
        Map<String, Object> params=new HashMap();
        params.put("Code",packageInfo.getCode());
        params.put("EPC",packageInfo.getEPCCode());
        params.put("ChildPackageList",list_chilt);
        NetWorkManager.getInstance().postStringRequest("PackageBind/PackageBind", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                progressDialog.dismiss();
                if (result != null) {
                    try {
                        String code = result.getString("StatusCode");
                        String Message = result.getString("Message");
                        if ("1".equals(code)) {
                            Toast.show(getApplicationContext(), "绑定成功!");
                            // Reloads the same second-level code so the list and capacity text
                            // reflect the server's state after binding. That reload clears
                            // list_chilt and fills it again from the reply.
                            getPackageMessageByCode(false,packageInfo.getCode());
                        }else {
                            Toast.show(getApplicationContext(), Message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.show(getApplicationContext(), "数据解析异常");
                    }
                } else {
                    Log.i("zq","222222222");
                    Toast.show(getApplicationContext(), "网络连接失败");
                }

            }
        });
    }
    /**
     * 在列表中查找是否已经包含当前一级包装
     * @param chilt
     */
    public void  checkChilt(Chilt chilt){
        for (Chilt c:list_chilt){
            if (c.getEPCCode().equals(chilt.getCode())||c.getCode().equals(chilt.getCode())){
                Toast.show(getApplicationContext(), "列表中已有该一级包装,无法重复添加!");
                return;
            }
        }
        // Newly scanned entries are marked with setBind(false) before they are added, while
        // entries loaded from the server keep whatever bind value they arrived with.
        chilt.setBind(false);
        list_chilt.add(chilt);
        adapter.notifyDataSetChanged();
    }
}
