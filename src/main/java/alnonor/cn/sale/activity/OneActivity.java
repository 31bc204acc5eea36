/*
 * Shows the login screen and decides which of four role home screens (MainActivity1 to
 * MainActivity4) the user reaches. On create it starts push registration and, if a firm type was
 * saved by an earlier successful login, opens that role's screen at once. Otherwise the user picks
 * a firm type with one of four buttons and logs in with name and password, or scans a code that
 * supplies all three. A separate scan stores the server base address in the "http" preferences
 * file. The login request and its callback store the session data and route by the local firmType
 * field, which is shared between the button handlers, the scan result and the callback.
 */
package alnonor.cn.sale.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yzq.zxinglibrary.android.CaptureActivity;

import alnonor.cn.sale.R;
import alnonor.cn.sale.activity.storage.MainActivity4;
import alnonor.cn.sale.activity.trank.MainActivity2;
import alnonor.cn.sale.activity.xiaoshou.MainActivity1;
import alnonor.cn.sale.activity.yunshu.MainActivity3;
import alnonor.cn.sale.base.BaseActivity;
import alnonor.cn.sale.bean.UserLoginBean;
import alnonor.cn.sale.net.NetWorkManager;
import alnonor.cn.sale.net.SPF;
import alnonor.cn.sale.utils.DataCache;
import alnonor.cn.sale.utils.MyActivityManager;
import alnonor.cn.sale.utils.ProgressDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick handles every clickable view; the firm type buttons, the login button and both
 * scan entries all register this activity as their listener.
 */
public class OneActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_login;
    private EditText edt_user;
    private EditText edt_psd;
    private TextView tv_sc;
    private TextView tv_ys;
    private TextView tv_cc;
    private TextView tv_xs;
    /**
     * Firm type chosen on this screen, "1" to "4"; empty until a type button is pressed or a scan
     * login fills it, and login refuses to send while it is empty.
     */
    private String firmType = "";
    private Gson gson = new Gson();
    //记录用户首次点击返回键的时间
    private long mExitTime;
    private TextView tv_scan;

    //扫码
    private final int REQUEST_CODE_SCAN = 0x0199;
    /**
     * Marks which scan is pending, since both scans use the same request code: "" means the scan
     * configures the server address, "2" means it is a scan login.
     */
    private String isSm = "";
    private RelativeLayout tv_scan_login;
    /**
     * Created once in onCreate; shown only by the login button path and dismissed by the login
     * callback.
     */
    private ProgressDialog progressDialog;

    //若已保存企业类型，则直接进入对应的主页
    protected void onCreate(Bundle savedInstanceState) {
        // Order in onCreate: push setup, view binding, the saved firm type check and auto-routing,
        // then the progress dialog and a log of the stored base address.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one);
        //关闭Debug模式
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        //设置极光推送注册ID
        DataCache.SetRegisterID();
        Log.e("DeviceCode88888","DeviceCode"+DataCache.GetRegisterID());

        tv_sc = (TextView) findViewById(R.id.tv_sc);
        tv_ys = (TextView) findViewById(R.id.tv_ys);
        tv_cc = (TextView) findViewById(R.id.tv_cc);
        tv_xs = (TextView) findViewById(R.id.tv_xs);
        tv_sc.setOnClickListener(this);
        tv_ys.setOnClickListener(this);
        tv_cc.setOnClickListener(this);
        tv_xs.setOnClickListener(this);
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_login.setOnClickListener(this);

        tv_sc.setOnClickListener(this);
        tv_ys.setOnClickListener(this);
        tv_cc.setOnClickListener(this);
        tv_xs.setOnClickListener(this);

        edt_user = (EditText) findViewById(R.id.edt_user);
        edt_psd = (EditText) findViewById(R.id.edt_psd);
        tv_scan = (TextView) findViewById(R.id.tv_scan);
        tv_scan.setOnClickListener(this);
        // The "firmType" preferences file, key "firmType", is written only after a successful
        // login in okHttpPostCook and is set to "" by UnFinshedActivity when the token is
        // rejected.
        SharedPreferences sp = getSharedPreferences("firmType", Context.MODE_PRIVATE);
        String savedFirmType = sp.getString("firmType", "");
        Log.e("firmType==", "firmType==" + firmType);
        // An empty value or a value other than "1" to "4" starts no screen, so the login form
        // stays in use.
        if (!savedFirmType.equals("")) {
            if (savedFirmType.equals("1")) {
                //销售商
                startActivity(new Intent(OneActivity.this, MainActivity1.class));
                // finish() does not end onCreate, so the lines below it still run for a screen
                // that is closing.
                OneActivity.this.finish();
            } else if (savedFirmType.equals("2")) {
                //商超
                startActivity(new Intent(OneActivity.this, MainActivity2.class));
                OneActivity.this.finish();
            } else if (savedFirmType.equals("3")) {
                //运输
                startActivity(new Intent(OneActivity.this, MainActivity3.class));
                OneActivity.this.finish();
            } else if (savedFirmType.equals("4")) {
                //仓储
                startActivity(new Intent(OneActivity.this, MainActivity4.class));
                OneActivity.this.finish();
            }
        }

        tv_scan_login = (RelativeLayout) findViewById(R.id.tv_scan_login);
        tv_scan_login.setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在登录，请稍后！");

        // Reads the scanned server address only to log it; this method makes no other use of it.
        SharedPreferences sp2 = OneActivity.this.getSharedPreferences("http", Context.MODE_PRIVATE);
        String baseUrl = sp2.getString("http","");
        Log.e("baseUrl","baseUrl=="+baseUrl);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                // Checks run in order: user name, then password, then firm type. The first empty
                // one shows its toast and nothing is sent.
                if (edt_user.getText().toString().equals("")) {
                    Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
                } else if (edt_psd.getText().toString().equals("")) {
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                } else if (firmType.equals("")) {
                    Toast.makeText(this, "请选择企业类型！", Toast.LENGTH_SHORT).show();
                } else {
                    // Trimming happens only after the emptiness checks, which test the raw text.
                    String user = edt_user.getText().toString().trim();
                    String password = edt_psd.getText().toString().trim();
                    progressDialog.show();
                    // The progress dialog is dismissed inside the login callback on both the
                    // success and the failure status.
                    okHttpPostCook(user, password);
                }
                break;
            case R.id.tv_scan:  //扫码配置后台地址
                // Clearing isSm makes onActivityResult treat this scan as the server address
                // setup.
                isSm = "";
                // Camera permission is requested first; the scanner opens for a result only in
                // onSucceed, and a denial only shows a toast.
                AndPermission.with(this)
                        .permission(Manifest.permission.CAMERA)
                        .callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                // 权限申请成功回调。
                                Intent intent = new Intent(OneActivity.this, CaptureActivity.class);
                                startActivityForResult(intent, REQUEST_CODE_SCAN);
                            }

                            @Override
                            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                // 权限申请失败回调。
                                Toast.makeText(OneActivity.this, "您没有给权限，请检查", Toast.LENGTH_LONG).show();
                            }
                        })
                        .start();
                break;
            // Type button mapping: tv_sc sends "2", tv_ys "3", tv_cc "4", tv_xs "1". The chosen
            // button gets edit_bg2 and the other three are reset to edit_bg. These values must
            // match the routing in onCreate and okHttpPostCook.
            case R.id.tv_sc:
                tv_sc.setBackgroundResource(R.drawable.edit_bg2);
                tv_ys.setBackgroundResource(R.drawable.edit_bg);
                tv_cc.setBackgroundResource(R.drawable.edit_bg);
                tv_xs.setBackgroundResource(R.drawable.edit_bg);
                firmType = "2";
                break;
            case R.id.tv_ys:
                tv_sc.setBackgroundResource(R.drawable.edit_bg);
                tv_ys.setBackgroundResource(R.drawable.edit_bg2);
                tv_cc.setBackgroundResource(R.drawable.edit_bg);
                tv_xs.setBackgroundResource(R.drawable.edit_bg);
                firmType = "3";
                break;
            case R.id.tv_cc:
                tv_sc.setBackgroundResource(R.drawable.edit_bg);
                tv_ys.setBackgroundResource(R.drawable.edit_bg);
                tv_cc.setBackgroundResource(R.drawable.edit_bg2);
                tv_xs.setBackgroundResource(R.drawable.edit_bg);
                firmType = "4";
                break;
            case R.id.tv_xs:
                tv_sc.setBackgroundResource(R.drawable.edit_bg);
                tv_ys.setBackgroundResource(R.drawable.edit_bg);
                tv_cc.setBackgroundResource(R.drawable.edit_bg);
                tv_xs.setBackgroundResource(R.drawable.edit_bg2);
                firmType = "1";
                break;
            case R.id.tv_scan_login:  //扫码登录，需先配置后台地址
                // Scan login needs a stored server address; an empty or missing "http" value stops
                // here with a toast and no scan.
                SharedPreferences sp2 = OneActivity.this.getSharedPreferences("http", Context.MODE_PRIVATE);
                String http = sp2.getString("http","");
                if (TextUtils.isEmpty(http)){
                    Toast.makeText(this,"请先配置网络端口！",Toast.LENGTH_SHORT).show();
                }else{
                    // Set before the permission request, so it is still "2" when the scan result
                    // comes back.
                    isSm = "2";
                    AndPermission.with(this)
                            .permission(Manifest.permission.CAMERA)
                            .callback(new PermissionListener() {
                                @Override
                                public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                    // 权限申请成功回调。
                                    Intent intent = new Intent(OneActivity.this, CaptureActivity.class);
                                    startActivityForResult(intent, REQUEST_CODE_SCAN);
                                }

                                @Override
                                public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                    // 权限申请失败回调。
                                    Toast.makeText(OneActivity.this, "您没有给权限，请检查", Toast.LENGTH_LONG).show();
                                }
                            })
                            .start();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both scan flows share REQUEST_CODE_SCAN, so isSm alone decides what the result means; a
        // cancelled scan or a null Intent is ignored.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The scanner returns its decoded text under the extra "codedContent"; empty text
                // is ignored.
                String content = data.getStringExtra("codedContent");

                if (!TextUtils.isEmpty(content)) {

                    //扫码登录：内容格式为 企业类型,用户名,密码
                    if (isSm.equals("2")) {
                        // The limit of 3 keeps any further commas in the password. Example:
                        // "1,user,pa,ss" gives "1", "user" and "pa,ss". "2,user" gives only two
                        // fields and shows the error toast.
                        String fields[] = content.split(",", 3);
                        if (fields.length == 3 && !TextUtils.isEmpty(fields[0]) && !TextUtils.isEmpty(fields[1]) && !TextUtils.isEmpty(fields[2])) {
                            // The scanned type replaces any button choice, so the success routing
                            // in okHttpPostCook follows the code. A type outside "1" to "4" logs
                            // in but opens no screen.
                            firmType = fields[0];
                            okHttpPostCook(fields[1], fields[2]);

                            Log.e("TAG222", fields[0] + "   " + fields[1]);
                        } else {
                            Toast.makeText(this,"扫码登录操作有误，请重新扫码！",Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Log.e("TAG", "content==" + content);
                        // Address setup path: the whole scanned text is stored unchanged under
                        // "http" in the "http" file, with no format check.
                        SharedPreferences sp = OneActivity.this.getSharedPreferences("http", Context.MODE_PRIVATE);
                        //存入数据
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("http","");
                        editor.commit();

                        SharedPreferences sp2 = OneActivity.this.getSharedPreferences("http", Context.MODE_PRIVATE);
                        //存入数据
                        SharedPreferences.Editor editor2 = sp2.edit();
                        // commit() writes synchronously, so the read just below already sees the
                        // new value.
                        editor2.putString("http",content);
                        editor2.commit();
                        String http2 = sp2.getString("http","");
                        Log.e("http10","http10=="+http2);
                        Log.e("TAG333333", "http====" + content);
                        Toast.makeText(OneActivity.this,"网络端口配置成功！",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Sends LoginName, Password and the current firmType field to "app/Login/Login". Because
     * firmType is read here, callers must set it first. The scan path sets it just before calling.
     */
    private void okHttpPostCook(String user, String password) {
        Map<String, Object> map = new HashMap<>();
        map.put("LoginName", user);
        map.put("Password", password);
        map.put("FirmType", firmType);
        NetWorkManager.getInstance().postStringRequest("app/Login/Login", map, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                // A null response is treated as no network connection.
                if (jsonObject != null) {
                    try {
                        String state = jsonObject.getString("StatusCode");

                        // StatusCode is compared as a string; "1" means success and any other
                        // value shows the server's Message.
                        if ("1".equals(state)) {
                            progressDialog.dismiss();
                            // Data is a JSON string mapped onto UserLoginBean. Its token, user and
                            // firm fields are then stored in several places.
                            UserLoginBean userLoginBean = gson.fromJson(jsonObject.getString("Data"), UserLoginBean.class);
                            //用于判断是否已经登录
                            SharedPreferences sp = OneActivity.this.getSharedPreferences("IsLogin", Context.MODE_PRIVATE);
                            //存入数据
                            SharedPreferences.Editor editor = sp.edit();
                            // The "IsLogin" file, key "islogin", holds the session token;
                            // UnFinshedActivity sets it to "" when the server rejects the token.
                            editor.putString("islogin", userLoginBean.getToken());
                            editor.commit();
                            SPF.setId(userLoginBean.getUserId());
                            SPF.setUserName(userLoginBean.getUserName());
                            SPF.setFirmName(userLoginBean.getFirmName());
                            SPF.setFirmType(userLoginBean.getFirmType());

                            // Each of UserName, FirmType, FirmName and FirmGLN gets its own
                            // preferences file with one key of the same name, in addition to the
                            // SPF values above.
                            SharedPreferences sp_user = OneActivity.this.getSharedPreferences("UserName", Context.MODE_PRIVATE);
                            //存入数据
                            SharedPreferences.Editor editor_user = sp_user.edit();
                            editor_user.putString("UserName", userLoginBean.getUserName());
                            editor_user.commit();

                            SharedPreferences sp_firmtype = OneActivity.this.getSharedPreferences("FirmType", Context.MODE_PRIVATE);
                            //存入数据
                            SharedPreferences.Editor editor_firmtype = sp_firmtype.edit();
                            editor_firmtype.putString("FirmType", userLoginBean.getFirmType());
                            editor_firmtype.commit();

                            SharedPreferences sp_firmname = OneActivity.this.getSharedPreferences("FirmName", Context.MODE_PRIVATE);
                            //存入数据
                            SharedPreferences.Editor editor_firmname = sp_firmname.edit();
                            editor_firmname.putString("FirmName", userLoginBean.getFirmName());
                            editor_firmname.commit();

                            SharedPreferences sp_gln = OneActivity.this.getSharedPreferences("FirmGLN", Context.MODE_PRIVATE);
                            //存入数据
                            SharedPreferences.Editor editor_gln = sp_gln.edit();
                            editor_gln.putString("FirmGLN", userLoginBean.getFirmGLN());
                            editor_gln.commit();

                            // Routing uses the locally chosen firmType, not the FirmType returned
                            // by the server. Saving it under "firmType" lets the next onCreate
                            // skip this screen and open the same home screen directly.
                            if (firmType.equals("1")) {
                                SharedPreferences sp_type = OneActivity.this.getSharedPreferences("firmType", Context.MODE_PRIVATE);
                                //存入数据
                                SharedPreferences.Editor editor_type = sp_type.edit();
                                editor_type.putString("firmType", firmType);
                                editor_type.commit();
                                //销售商
                                startActivity(new Intent(OneActivity.this, MainActivity1.class));
                                OneActivity.this.finish();
                            } else if (firmType.equals("3")) {
                                SharedPreferences sp_type = OneActivity.this.getSharedPreferences("firmType", Context.MODE_PRIVATE);
                                //存入数据
                                SharedPreferences.Editor editor_type = sp_type.edit();
                                editor_type.putString("firmType", firmType);
                                editor_type.commit();
                                //运输
                                startActivity(new Intent(OneActivity.this, MainActivity3.class));
                                OneActivity.this.finish();
                            } else if (firmType.equals("4")) {
                                SharedPreferences sp_type = OneActivity.this.getSharedPreferences("firmType", Context.MODE_PRIVATE);
                                //存入数据
                                SharedPreferences.Editor editor_type = sp_type.edit();
                                editor_type.putString("firmType", firmType);
                                editor_type.commit();
                                //仓储
                                startActivity(new Intent(OneActivity.this, MainActivity4.class));
                                OneActivity.this.finish();
                            } else if (firmType.equals("2")) {
                                SharedPreferences sp_type = OneActivity.this.getSharedPreferences("firmType", Context.MODE_PRIVATE);
                                //存入数据
                                SharedPreferences.Editor editor_type = sp_type.edit();
                                editor_type.putString("firmType", firmType);
                                editor_type.commit();
                                //商超
                                startActivity(new Intent(OneActivity.this, MainActivity2.class));
                                OneActivity.this.finish();
                            }

                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(OneActivity.this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(OneActivity.this, "请链接网络！", Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    //返回键监听，两次点击退出程序
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // mExitTime starts at 0, so the first back press always passes this test, shows the
            // hint and records the time. A second press within 2000 ms takes the else branch and
            // finishes the activity.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
                MyActivityManager.getInstance().finishAllActivity();
            } else
                finish();
            // Returning true consumes the back key, so the default back handling never runs for
            // it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
