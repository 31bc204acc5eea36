/*
 * Shows the list of completed orders, fetched from the server when the screen opens. onCreate
 * registers the screen with MyActivityManager, makes the return button finish it, and calls
 * getNoData, which posts to BillManager/QueryOverOrderList with no parameters. The StatusCode in
 * the JSON reply picks the path. A value of 1 fills list_chilt and the list view. A value of 2
 * with a token failure message clears the stored login and goes to OneActivity. Anything else
 * shows the server message.
 */
package alnonor.cn.sale.activity;

import android.app.AlertDialog;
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

public class CompletedActivity extends BaseActivity {
    private TextView tv_return;
    private ListView listview_com;
    private TextView tv_tishi;
    private UnfinishedAdapter unfinishedAdapter;
    /**
     * Backing list handed to the adapter. getNoData appends to it rather than replacing it, so it
     * holds exactly one reply's orders only while getNoData runs once per screen.
     */
    private ArrayList<UnFinshedOrderBean> list_chilt = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completed);

        MyActivityManager mam = MyActivityManager.getInstance();
        mam.pushOneActivity(CompletedActivity.this);

        tv_return = (TextView) findViewById(R.id.tv_return);
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tv_tishi = (TextView) findViewById(R.id.tv_tishi);
        listview_com = (ListView) findViewById(R.id.listview_com);
        // The views are looked up before this call because the reply handler uses tv_tishi and
        // listview_com.
        getNoData();
    }

    private void getNoData() {
        Map<String, Object> params = new HashMap<>();
        // The empty params map means the request carries only what NetWorkManager adds itself. The
        // reply comes back through onResult, where a null result is reported to the user as a
        // network problem.
        NetWorkManager.getInstance().postStringRequest("BillManager/QueryOverOrderList", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    try {
                        if ("1".equals(result.getString("StatusCode"))) {
                            Toast.makeText(CompletedActivity.this, result.getString("Message"), Toast.LENGTH_SHORT).show();
                            // The anonymous TypeToken subclass keeps the generic
                            // List<UnFinshedOrderBean> type, so Gson can build the element objects
                            // from the Data string.
                            Type type = new TypeToken<List<UnFinshedOrderBean>>() {
                            }.getType();
                            ArrayList<UnFinshedOrderBean> list = new Gson().fromJson(result.getString("Data"), type);
                            list_chilt.addAll(list);
                            //判断list_chilt 是否为0
                            if (list_chilt.size() == 0) {
                                // With no orders, tv_tishi takes the list's place. Otherwise the
                                // list shows and tv_tishi is hidden.
                                tv_tishi.setVisibility(View.VISIBLE);
                                listview_com.setVisibility(View.GONE);
                            } else {
                                tv_tishi.setVisibility(View.GONE);
                                listview_com.setVisibility(View.VISIBLE);
                            }
                            // A new adapter is built over the same list_chilt and set on the list
                            // view.
                            unfinishedAdapter = new UnfinishedAdapter(list_chilt, getApplicationContext());
                            listview_com.setAdapter(unfinishedAdapter);
                        } else if ("2".equals(result.getString("StatusCode"))) {
                            // Only this exact message opens the dialog; status 2 with any other
                            // message shows nothing.
                            if (result.getString("Message").equals("Token验证失败")) {
                                // The dialog cannot be cancelled, so its one button is the only
                                // way out, and that button always clears the login state.
                                new AlertDialog.Builder(CompletedActivity.this)
                                        .setTitle("登录失效")
                                        .setMessage("您需要重新登录！")
                                        .setCancelable(false)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Blanks the token under IsLogin/islogin and the
                                                // firm type under firmType/firmType, the same keys
                                                // LoginActivity writes. commit writes each value
                                                // synchronously before the next screen starts.
                                                SharedPreferences sharedPreferences = getSharedPreferences("IsLogin",
                                                        MODE_PRIVATE);
                                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                                editor.putString("islogin", "");
                                                editor.commit();
                                                SharedPreferences sharedPreferences1 = getSharedPreferences("firmType",
                                                        MODE_PRIVATE);
                                                SharedPreferences.Editor editor1 = sharedPreferences1.edit();
                                                editor1.putString("firmType", "");
                                                editor1.commit();

                                                // Sends the user back to OneActivity and closes this
                                                // screen.
                                                startActivity(new Intent(CompletedActivity.this, OneActivity.class));
                                                finish();
                                            }
                                        }).show();
                            }
                        } else {
                            Toast.makeText(CompletedActivity.this, result.getString("Message"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        // A missing or malformed field only prints the stack trace; nothing is
                        // shown to the user.
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(CompletedActivity.this, "请链接网络", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
