/*
 * Shows the GPS trace of a vehicle for a scanned order code on an AMap map. Tapping the
 * order-number text starts the camera scanner once the camera permission is granted;
 * onActivityResult puts the decoded text into that view and passes it to getMarkerList.
 * getMarkerList posts the code to the trace endpoint and draws the returned points as a line, plus
 * markers that carry temperature and humidity. The MapView is created in onCreate, and the
 * overridden lifecycle methods forward resume, pause, save-state and destroy to it.
 */
package alnonor.cn.sale.activity.yunshu;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yzq.zxinglibrary.android.CaptureActivity;

import alnonor.cn.sale.R;
import alnonor.cn.sale.activity.OneActivity;
import alnonor.cn.sale.base.BaseActivity;
import alnonor.cn.sale.bean.TrajectoryBean;
import alnonor.cn.sale.net.NetWorkManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TrajectoryActivity extends BaseActivity implements View.OnClickListener {
    private MapView mMapView;
    private AMap aMap = null;
    private TextView tv_fahuodanhao;
    private Polyline polyline;
    private Gson gson = new Gson();
    /**
     * Request code the scanner result must carry to be handled in onActivityResult.
     */
    private int REQUEST_CODE_SCAN = 0x151;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trajectory);
        tv_fahuodanhao = (TextView) findViewById(R.id.tv_fahuodanhao);
        tv_fahuodanhao.setOnClickListener(this);
        mMapView = (MapView) findViewById(R.id.map);
        // The MapView must receive onCreate with the saved state before getMap is called on it.
        mMapView.onCreate(savedInstanceState);// 必须要写

        // The map is fetched once; the logo is then pushed below the bottom edge and the camera is
        // set to zoom level 10.
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        //设置logo底边距
        aMap.getUiSettings().setLogoBottomMargin(-50);
        //缩放级别（zoom）
        aMap.moveCamera(CameraUpdateFactory.zoomTo(10));
    }

    /**
     * 获取
     */
    private void getMarkerList(String keyValue) {
        // Posts the scanned code as KeyValue to the trace endpoint through postStringRequest2.
        Map<String, Object> parmars = new HashMap<>();
        parmars.put("KeyValue", keyValue);
        NetWorkManager.getInstance().postStringRequest2("app/OrderTrace/GetCarGPSLog", parmars, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    try {
                        // StatusCode is read as a string here and compared with "1" and "2".
                        String statuscode = result.getString("StatusCode");
                        String message = result.getString("Message");
                        if (statuscode.equals("1")) {
                            Type type = new TypeToken<List<TrajectoryBean>>() {
                            }.getType();
                            // Data is parsed by Gson into a list of TrajectoryBean using a
                            // TypeToken for the generic list type.
                            ArrayList<TrajectoryBean> list = gson.fromJson(result.getString("Data"), type);
                            //画线
                            List<LatLng> latLngs = new ArrayList<>();
                            for (int i = 0; i < list.size(); i++) {
                                // Latitude and longitude arrive as strings and are converted with
                                // Double.valueOf; the line joins the points in the order the
                                // server sends them.
                                latLngs.add(new LatLng(Double.valueOf(list.get(i).getLatitude()), Double.valueOf(list.get(i).getLongitude())));
                            }

                            Log.e("TAG", "ddd==" + list.size());
                            // Each reply replaces what the map shows with its own line and
                            // markers.
                            aMap.clear();
                            // The line is built 10 pixels wide in red and then recoloured, so it
                            // is drawn blue.
                            polyline = aMap.addPolyline(new PolylineOptions().
                                    addAll(latLngs).width(10).color(Color.RED));
                            polyline.setColor(Color.BLUE);


                            //画点
                            for (int i = 0; i < list.size(); i++) {
                                // A marker is added only for points whose temperature and humidity
                                // are both non-empty; its title puts the two values on separate
                                // lines.
                                if (!TextUtils.isEmpty(list.get(i).getTemperature()) && !TextUtils.isEmpty(list.get(i).getHumidity())) {
                                    aMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(Double.valueOf(list.get(i).getLatitude()), Double.valueOf(list.get(i).getLongitude())))
                                            .title("温度:" + list.get(i).getTemperature() + "\n湿度:" + list.get(i).getHumidity()));
                                }
                            }

                        } else if (statuscode.equals("2")) {
                            // Only the token-failure message leads to the non-cancellable re-login
                            // dialog; other status 2 messages show nothing.
                            if (message.equals("Token验证失败")) {
                                AlertDialog alertDialog = new AlertDialog.Builder(TrajectoryActivity.this).setTitle("登录失效")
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
                                                Intent intent = new Intent(TrajectoryActivity.this, OneActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }

                                        }).show();
                            }
                        } else {
                            // Any status other than 1 or 2 shows the server message; a null result
                            // shows nothing at all.
                            Toast.makeText(TrajectoryActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }

        });

    }


    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map must be destroyed along with the activity, as the AMap MapView needs every
        // lifecycle call forwarded to it.
        mMapView.onDestroy();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Resumes map rendering together with the activity.
        mMapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Pauses map rendering together with the activity.
        mMapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map store its own state in the bundle that onCreate later passes back to
        // mMapView.onCreate.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_fahuodanhao:

                // The scanner opens only after the camera permission is granted; a denial shows a
                // toast and leaves the current trace on the map.
                AndPermission.with(this)
                        .permission(Manifest.permission.CAMERA)
                        .callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                Intent intent = new Intent(TrajectoryActivity.this, CaptureActivity.class);
                                startActivityForResult(intent, REQUEST_CODE_SCAN);
                            }

                            @Override
                            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                Toast.makeText(TrajectoryActivity.this, "您没有给权限，请检查", Toast.LENGTH_LONG).show();
                            }
                        }).start();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful returns with this request code are handled, and an empty decoded text is
        // ignored, so the previous code and trace stay.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra("codedContent");
                if (!TextUtils.isEmpty(content)) {
                    tv_fahuodanhao.setText(content);
                    getMarkerList(content);
                }
            }
        }
    }
}
