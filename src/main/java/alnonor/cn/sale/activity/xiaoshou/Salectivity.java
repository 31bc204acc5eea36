/*
 * Collects scanned single-product codes into a list and sells them in one request. Each camera
 * scan is checked for duplicates against the list and then by its first three characters before it
 * is added. The list is shared with the adapter and is only changed in place. The confirm button
 * joins the whole list into one comma-separated ProductList field, and the clear button empties
 * both the list and the input field.
 */
package alnonor.cn.sale.activity.xiaoshou;

import android.Manifest;
import android.app.AlertDialog;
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

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yzq.zxinglibrary.android.CaptureActivity;

import alnonor.cn.sale.R;
import alnonor.cn.sale.activity.OneActivity;
import alnonor.cn.sale.adapter.ProductAdapter;
import alnonor.cn.sale.base.BaseActivity;
import alnonor.cn.sale.net.NetWorkManager;
import alnonor.cn.sale.utils.DataCache;
import alnonor.cn.sale.utils.MyActivityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Salectivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_return,tv_title_company;
private Button btn_qk,btn_qd;
private EditText edt_edit;
/**
 * Request code that links onActivityResult to scans started from the input field.
 */
private int REQUEST_CODE_SCAN = 113;
    /**
     * Holds the prefix of the latest scan; it is read only right after it is set.
     */
    private String prefix = "";
private ListView listview;
private List<String>list;
private ProductAdapter productAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salectivity);
        MyActivityManager mam = MyActivityManager.getInstance();
        mam.pushOneActivity(this);
        tv_return=(TextView)findViewById(R.id.tv_return);
        tv_return.setOnClickListener(this);
        edt_edit =(EditText)findViewById(R.id.edt_edit);
        edt_edit.setOnClickListener(this);
        btn_qk=(Button)findViewById(R.id.btn_qk);
        tv_title_company=(TextView)findViewById(R.id.tv_title_company);
        tv_title_company.setText(DataCache.getCompanyName(getApplicationContext()));
        btn_qk.setOnClickListener(this);
        btn_qd=(Button)findViewById(R.id.btn_qd);
        btn_qd.setOnClickListener(this);
        listview= (ListView) findViewById(R.id.listview);
        list=new ArrayList<>();
        // The adapter reads this same list, so adding and clearing below only need
        // notifyDataSetChanged.
        productAdapter= new ProductAdapter(list,getApplicationContext());
        listview.setAdapter(productAdapter);

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra("codedContent");
                if (!TextUtils.isEmpty(content)) {
                    // The field shows every scanned code, including codes that are refused below.
                    edt_edit.setText(content);
                    // The duplicate check runs first, so a repeated code is refused with its own
                    // message before the prefix test.
                    for(int i =0;i<list.size();i++){
                        if(content.equals(list.get(i))){
                            Toast.makeText(this,"请勿重复添加",Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // A code shorter than three characters is compared whole and so never matches
                    // 010; for example, 010123 gives 010 and is added, while 020123 gives 020 and
                    // is refused.
                    prefix = content.length() >= 3 ? content.substring(0,3) : content;
                    if(prefix.equals("010")){
                        list.add(content);
                    }else {
                        Toast.makeText(this, "您扫描的不是单品", Toast.LENGTH_SHORT).show();
                    }

                    productAdapter.notifyDataSetChanged();
                }

            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edt_edit:
                AndPermission.with(this)
                        .permission(
                                Manifest.permission.CAMERA          //相机
                        ).callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        Intent intent = new Intent(Salectivity.this, CaptureActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_SCAN);
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        Toast.makeText(Salectivity.this, "您没有给权限，请检查", Toast.LENGTH_LONG).show();
                    }
                }).start();
                break;
            case R.id.btn_qk:
//                清空数据
                edt_edit.setText("");
                // Clearing in place keeps the adapter's reference to the list.
                list.clear();
                productAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_return:
                finish();
                break;
            case R.id.btn_qd:
                getSingProduct();
                break;
        }
    }
//    商品批量销售
    private void getSingProduct(){
        Map<String ,Object>parmars = new HashMap<>();
        String param = "";
        // Builds code, code, and then drops the last comma; for example, 010A and 010B give
        // 010A,010B, and an empty list sends an empty string without calling substring.
        for(String str : list){
            param += str+",";
        }
        parmars.put("ProductList",param.isEmpty() ? param : param.substring(0,param.length()-1));
        NetWorkManager.getInstance().postStringRequest("Sales/SingleProduct", parmars, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    try{
                        String statusCode = result.getString("StatusCode");
                        String message = result.getString("Message");
                        if(statusCode.equals("1")){
                            // The list stays as it is after a sale; only the clear button empties
                            // it.
                            Toast.makeText(Salectivity.this,"商品售出成功!",Toast.LENGTH_SHORT).show();
                        }else if(statusCode.equals("2")){
                            // Status 2 reacts only to the token-failure message; any other status
                            // 2 message shows nothing.
                            if(result.getString("Message").equals("Token验证失败")) {
                                new AlertDialog.Builder(Salectivity.this).setTitle("登录失效").setMessage("您需要重新登录！").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Blanks the stored login flag and firm type, then opens
                                        // OneActivity and closes this screen; the dialog is not
                                        // cancelable, so this button is its only way out.
                                        SharedPreferences sharedPreferences = getSharedPreferences("IsLogin", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putString("islogin", "");
                                        editor.commit();

                                        SharedPreferences sharedPreferences1 = getSharedPreferences("firmType", MODE_PRIVATE);
                                        SharedPreferences.Editor editor11 = sharedPreferences1.edit();
                                        editor11.putString("firmType", "");
                                        editor11.commit();

                                        startActivity(new Intent(Salectivity.this, OneActivity.class));
                                        finish();
                                    }
                                }).show();
                            }
                        }else {
                            Toast.makeText(Salectivity.this,message,Toast.LENGTH_SHORT).show();
                        }
                    }catch (JSONException e){
                        // A missing StatusCode or Message ends here with no message to the user.
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
