/*
 * Shows the firm's alarms and lets the user open one alarm's details. onCreate loads the list
 * through getPoliceNumber, using the FirmGLN stored in preferences. Tapping a row shows a popup
 * with that alarm's code, temperature and content, and posts an update for the alarm; the update's
 * callback reloads the list. list_chilt backs the adapter and is replaced only after a load whose
 * Result is "true".
 */
package alnonor.cn.sale.activity.yunshu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import alnonor.cn.sale.R;
import alnonor.cn.sale.adapter.PoliceAdapter;
import alnonor.cn.sale.base.BaseActivity;
import alnonor.cn.sale.bean.PoliceData;
import alnonor.cn.sale.net.NetWorkManager;
import alnonor.cn.sale.utils.DataCache;
import alnonor.cn.sale.utils.ProgressDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
    告警
 */
public class PoliceActivity extends BaseActivity {

    private ListView listview;
    private TextView tv_return, tv_title, police_tishi;
    private PoliceAdapter adapter;
    private PopupWindow mPopupWindow;
    /**
     * Backing list for the adapter; getPoliceNumber refills it in place.
     */
    private ArrayList<PoliceData> list_chilt = new ArrayList<>();
    private Gson gson = new Gson();
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_police);
        listview = (ListView) findViewById(R.id.listview);
        tv_return = (TextView) findViewById(R.id.tv_return);
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        police_tishi = (TextView) findViewById(R.id.police_tishi);
        tv_title.setText(DataCache.getCompanyName(getApplicationContext()));

        adapter = new PoliceAdapter(list_chilt, getApplicationContext());
        listview.setAdapter(adapter);

        // Shown before the first load; the result branches of getPoliceNumber dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在请求数据请稍后......");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        getPoliceNumber();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup reads the row before updateNumber's reload can replace list_chilt.
                showPop(view, position);
                updateNumber(position);

            }
        });
    }



//    获取报警
    private void getPoliceNumber() {

        // If FirmGLN was never stored, an empty string is sent in the query.
        SharedPreferences glnPreferences = getSharedPreferences("FirmGLN", Context.MODE_PRIVATE);
        String firmGln = glnPreferences.getString("FirmGLN", "");
        NetWorkManager.getInstance().getStringRequest3("AlarmInfo?firmGln=" + firmGln + "&isAccept=1", new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    try {
                        // Result is compared as the text "true"; anything else shows the server
                        // message.
                        if (result.getString("Result").equals("true")) {
                            list_chilt.clear();
                            progressDialog.dismiss();
                            Type type = new TypeToken<List<PoliceData>>() {
                            }.getType();
                            ArrayList<PoliceData> list = gson.fromJson(result.getString("Content"), type);
                            list_chilt.addAll(list);
                            // Only an empty result changes visibility: the list is hidden and the
                            // hint text is shown.
                            if (list_chilt.size() == 0) {
                                listview.setVisibility(View.GONE);
                                police_tishi.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(PoliceActivity.this, result.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    progressDialog.dismiss();
                    Toast.makeText(PoliceActivity.this, "请链接网络！", Toast.LENGTH_SHORT).show();
                }

            }
        });


    }

//    修改报警信息
    private void updateNumber(int position) {
        // The body is empty; the alarm is identified by its code in the query string. The code is
        // read here, before the callback's reload can change list_chilt.
        Map<String, Object> parmars = new HashMap<>();
        NetWorkManager.getInstance().postStringRequest5("AlarmInfo/update?alarmId=" + list_chilt.get(position).getCode(), parmars, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                // The reload runs first on every reply, including null and failed ones, so the
                // list always follows the server's state after a tap.
                getPoliceNumber();
                if (result != null) {
                    try {
                        if (!result.getString("State").equals("success")) {
                            Toast.makeText(PoliceActivity.this, result.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(PoliceActivity.this, "请链接网络！", Toast.LENGTH_SHORT).show();
                }

            }
        });


    }


    //   显示PopupWindow窗口
    private void showPop(View v, int positint) {
        Log.e("position","position"+positint);
        Log.e("list_chilt","list_chilt"+list_chilt.size());
        View popupView = getLayoutInflater().inflate(R.layout.popupwindow, null);
        // 500 px wide and as tall as its content. focusable is true, so the popup takes touch and
        // key input.
        mPopupWindow = new PopupWindow(popupView, 500, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // A background drawable, even one with a null bitmap, lets outside touches dismiss the
        // window.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        TextView tv_code = (TextView) popupView.findViewById(R.id.tv_code);
        TextView tv_RealTemperature = (TextView) popupView.findViewById(R.id.tv_RealTemperature);
        TextView tv_alarmContent = (TextView) popupView.findViewById(R.id.tv_alarmContent);

        // Concatenating with an empty string turns the code into text, whatever type getCode
        // returns.
        tv_code.setText(""+list_chilt.get(positint).getCode());
        tv_RealTemperature.setText(list_chilt.get(positint).getRealTemperature());
        tv_alarmContent.setText(list_chilt.get(positint).getAlarmContent());
        mPopupWindow.showAsDropDown(tv_title, 0, 15); // 固定在标题下方显示，不随点击项的位置改变

    }

}
