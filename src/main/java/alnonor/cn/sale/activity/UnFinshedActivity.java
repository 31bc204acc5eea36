/*
 * Loads the list of unfinished orders once on creation and shows it in a ListView, or a hint text
 * when the list is empty. The request goes through NetWorkManager, and the callback reads
 * StatusCode. "1" fills the list, "2" with a token failure message forces a new login, and any
 * other status shows the server message. On a forced login it empties the stored token and the
 * saved firm type, so OneActivity shows its login form again instead of routing straight to a home
 * screen.
 */
package alnonor.cn.sale.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import alnonor.cn.sale.R;
import alnonor.cn.sale.adapter.UnfinishedAdapter;
import alnonor.cn.sale.base.BaseActivity;
import alnonor.cn.sale.bean.UnFinshedOrderBean;
import alnonor.cn.sale.net.NetWorkManager;
import alnonor.cn.sale.utils.MyActivityManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnFinshedActivity extends BaseActivity {

    private TextView tv_return;
    private ListView listview;
    /**
     * Holds the rows given to the adapter. Responses are appended and never cleared, which is safe
     * here because getNoData runs only once, from onCreate.
     */
    private ArrayList<UnFinshedOrderBean> list_chilt = new ArrayList<>();
    private UnfinishedAdapter unfinishedAdapter;
    private TextView tv_tishi;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_un_finshed);
        // Registers this screen with MyActivityManager, the same manager whose finishAllActivity
        // OneActivity's back key handler calls.
        MyActivityManager mam = MyActivityManager.getInstance();
        mam.pushOneActivity(this);
        tv_return = (TextView) findViewById(R.id.tv_return);
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnFinshedActivity.this.finish();
            }
        });
        tv_tishi = (TextView) findViewById(R.id.tv_tishi);
        listview = (ListView) findViewById(R.id.listview);
        getNoData();
    }

    /**
     * Posts an empty parameter map to "BillManager/QueryNewOrderList"; the callback handles every
     * response.
     */
    private void getNoData() {
        Map<String, Object> map = new HashMap<>();

        NetWorkManager.getInstance().postStringRequest("BillManager/QueryNewOrderList", map, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                // A null response is reported as no network connection.
                if (jsonObject != null) {
                    try {
                        String state = jsonObject.getString("StatusCode");

                        if ("1".equals(state)) {
                            // On success the server's Message is still shown as a toast before the
                            // list is built.
                            Toast.makeText(UnFinshedActivity.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                            // A TypeToken keeps the List<UnFinshedOrderBean> element type, which
                            // Gson cannot get from a plain class literal because of type erasure.
                            Type jsonType = new TypeToken<List<UnFinshedOrderBean>>() {
                            }.getType();
                            Gson gson = new Gson();
                            ArrayList<UnFinshedOrderBean> listcc = gson.fromJson(jsonObject.getString("Data"), jsonType);
                            list_chilt.addAll(listcc);
                            // The hint text and the list swap visibility, so exactly one of them
                            // is shown after each successful load.
                            if (list_chilt.size() == 0) {
                                tv_tishi.setVisibility(View.VISIBLE);
                                listview.setVisibility(View.GONE);
                            } else {
                                tv_tishi.setVisibility(View.GONE);
                                listview.setVisibility(View.VISIBLE);
                            }
                            // A new adapter is created on each success rather than refreshing the
                            // old one.
                            unfinishedAdapter = new UnfinishedAdapter(list_chilt, getApplicationContext());
                            listview.setAdapter(unfinishedAdapter);
                        } else if ("2".equals(state)) {
                            // Only this exact message opens the re-login dialog; any other message
                            // with status "2" shows nothing.
                            if (jsonObject.getString("Message").equals("Token验证失败")) {
                                new AlertDialog.Builder(UnFinshedActivity.this)
                                        .setTitle("登录失效")
                                        .setMessage("您需要重新登录！")
                                        .setCancelable(false)
                                        .setPositiveButton("确定",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {

                                                        //用于判断是否已经登录
                                                        SharedPreferences sp = UnFinshedActivity.this.getSharedPreferences("IsLogin", Context.MODE_PRIVATE);
                                                        //存入数据
                                                        SharedPreferences.Editor editor = sp.edit();
                                                        // Setting islogin and firmType to "" matches
                                                        // OneActivity.onCreate's check: with an empty
                                                        // firmType it stays on the login form.
                                                        editor.putString("islogin", "");
                                                        editor.commit();

                                                        SharedPreferences sp_type = UnFinshedActivity.this.getSharedPreferences("firmType", Context.MODE_PRIVATE);
                                                        //存入数据
                                                        SharedPreferences.Editor editor_type = sp_type.edit();
                                                        editor_type.putString("firmType", "");
                                                        editor_type.commit();
                                                        // The dialog cannot be cancelled, so the only way
                                                        // out is this jump to the login screen.
                                                        UnFinshedActivity.this.startActivity(new Intent(UnFinshedActivity.this, OneActivity.class));
                                                        UnFinshedActivity.this.finish();
                                                    }

                                                })
                                        .show();
                            }
                        } else {
                            // Any status other than "1" or "2" shows the server's Message.
                            Toast.makeText(UnFinshedActivity.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(UnFinshedActivity.this, "请链接网络", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
