/*
 * Logs the user in with a name, a password and the firm type passed in the launching intent, then
 * opens the main screen for that firm type. onClick checks that both fields are filled, shows a
 * progress dialog and calls okHttpPostCook, which posts to app/Login/Login. On StatusCode 1, the
 * reply's Data is parsed into UserLoginBean. Its token, user name, firm type and firm name are
 * saved to SharedPreferences before the screen for firm type 1 to 4 opens. Other status codes show
 * the server message, and a null reply shows a network toast.
 */
package alnonor.cn.sale.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import alnonor.cn.sale.R;
import alnonor.cn.sale.activity.storage.MainActivity4;
import alnonor.cn.sale.activity.trank.MainActivity2;
import alnonor.cn.sale.activity.xiaoshou.MainActivity1;
import alnonor.cn.sale.activity.yunshu.MainActivity3;
import alnonor.cn.sale.base.BaseActivity;
import alnonor.cn.sale.bean.UserLoginBean;
import alnonor.cn.sale.net.NetWorkManager;
import alnonor.cn.sale.utils.DataCache;
import alnonor.cn.sale.utils.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_login;
    private EditText edt_user;
    private EditText edt_psd;
    private ProgressDialog progressDialog;
    /**
     * Read from the FirmType intent extra in onCreate. It is sent in the login request and alone
     * decides which main screen opens; the firm type the server returns does not.
     */
    private String firmType;
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        tv_login = (TextView) findViewById(R.id.tv_login);
        edt_user = (EditText) findViewById(R.id.edt_user);
        edt_psd = (EditText) findViewById(R.id.edt_psd);

        tv_login.setOnClickListener(this);


        firmType = getIntent().getStringExtra("FirmType");
        // The device code is set, then read back and logged; nothing else in this class uses it.
        DataCache.SetRegisterID();
        String deviceCode = DataCache.GetRegisterID();
        Log.e("DeviceCode999999", "DeviceCode"+deviceCode );
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_login:
                // The empty checks use the untrimmed text, but the values sent are trimmed. A
                // field holding only spaces passes these checks and is sent as an empty string.
                if (edt_user.getText().toString().equals("")) {
                    Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
                    break;
                } else if (edt_psd.getText().toString().equals("")) {
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    String user = edt_user.getText().toString().trim();
                    String password = edt_psd.getText().toString().trim();
                    // A new dialog is made for each attempt and kept in the field so the response
                    // handler can dismiss it.
                    progressDialog = new ProgressDialog(this);
                    progressDialog.show();
                    okHttpPostCook(user, password);
                }
                break;
        }
    }

    private void okHttpPostCook(String user, String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("LoginName", user);
        params.put("Password", password);
        // FirmType comes from the intent, not from the form.
        params.put("FirmType", firmType);

        NetWorkManager.getInstance().postStringRequest("app/Login/Login", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    try {
                        // StatusCode is read as a string, so only the text "1" counts as success.
                        String state = result.getString("StatusCode");
                        if ("1".equals(state)) {
                            // Data holds nested JSON as a string and is parsed separately into
                            // UserLoginBean.
                            UserLoginBean userLoginBean = gson.fromJson(result.getString("Data"), UserLoginBean.class);
                            progressDialog.dismiss();
                            // Four SharedPreferences files each hold one value from the reply.
                            // IsLogin/islogin gets the token, which CompletedActivity blanks on
                            // token failure. UserName, FirmType and FirmName get the matching
                            // fields. commit writes each value synchronously.
                            SharedPreferences sharedPreferences = getSharedPreferences("IsLogin",
                                    MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("islogin", userLoginBean.getToken());
                            editor.commit();

                            SharedPreferences sharedPreferences2 = getSharedPreferences("UserName",
                                    MODE_PRIVATE);
                            SharedPreferences.Editor editor2 = sharedPreferences2.edit();
                            editor2.putString("UserName", userLoginBean.getUserName());
                            editor2.commit();

                            SharedPreferences sharedPreferences3 = getSharedPreferences("FirmType",
                                    MODE_PRIVATE);
                            SharedPreferences.Editor editor3 = sharedPreferences3.edit();
                            editor3.putString("FirmType", userLoginBean.getFirmType());
                            editor3.commit();

                            SharedPreferences sharedPreferences4= getSharedPreferences("FirmName",
                                    MODE_PRIVATE);
                            SharedPreferences.Editor editor4 = sharedPreferences4.edit();
                            editor4.putString("FirmName", userLoginBean.getFirmName());
                            editor4.commit();

                            // Each branch also saves the intent's firm type in the lower-case
                            // firmType file, the one CompletedActivity clears. It then opens
                            // MainActivity1, MainActivity3, MainActivity4 or MainActivity2 for the
                            // values 1, 3, 4 and 2.
                            if (firmType.equals("1")) {
                                SharedPreferences sharedPreferences1 = getSharedPreferences("firmType",
                                        MODE_PRIVATE);
                                SharedPreferences.Editor editor1 = sharedPreferences1.edit();
                                editor1.putString("firmType", firmType);
                                editor1.commit();
                                startActivity(new Intent(LoginActivity.this, MainActivity1.class));
                                finish();
                            } else if (firmType.equals("3")) {
                                SharedPreferences sharedPreferences1 = getSharedPreferences("firmType",
                                        MODE_PRIVATE);
                                SharedPreferences.Editor editor1 = sharedPreferences1.edit();
                                editor1.putString("firmType", firmType);
                                editor1.commit();
                                startActivity(new Intent(LoginActivity.this, MainActivity3.class));
                                finish();
                            } else if (firmType.equals("4")) {
                                SharedPreferences sharedPreferences1 = getSharedPreferences("firmType",
                                        MODE_PRIVATE);
                                SharedPreferences.Editor editor1 = sharedPreferences1.edit();
                                editor1.putString("firmType", firmType);
                                editor1.commit();
                                startActivity(new Intent(LoginActivity.this, MainActivity4.class));
                                finish();
                            } else if (firmType.equals("2")) {
                                SharedPreferences sharedPreferences1 = getSharedPreferences("firmType",
                                        MODE_PRIVATE);
                                SharedPreferences.Editor editor1 = sharedPreferences1.edit();
                                editor1.putString("firmType", firmType);
                                editor1.commit();
                                startActivity(new Intent(LoginActivity.this, MainActivity2.class));
                                finish();
                            }

                            // Runs after any success, so an unlisted firmType still closes this
                            // screen without opening another.
                            finish();
                        } else {
                            // The dialog is dismissed before the server's Message is shown as a
                            // long toast.
                            progressDialog.dismiss();
                            Toast.makeText(LoginActivity.this, result.getString("Message"), Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // A null result is reported as a network problem.
                    progressDialog.dismiss();
                    Toast.makeText(LoginActivity.this, "请链接网络！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, OneActivity is opened and this screen is finished, so
        // back leads to OneActivity.
        super.onBackPressed();
        startActivity(new Intent(this, OneActivity.class));
        finish();
    }
}
