/*
 * Runs a screen that writes an EPC to an RFID tag. A barcode read through the base scanner class
 * is sent to the server, which answers with the EPC to write, and that value is shown in
 * et_write_data. The write button passes the shown EPC to writeRfid. The read button starts
 * read_RFID_list, and a single-tag result lands in et_data through getRFIDCode. initView sets up
 * the views, the progress dialog and the activity-stack entry, then calls goSacnner.
 */
package alnonor.cn.sale.activity.trank;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvomex.asiasofti.u6demo.activity.BaseScannerRfidActivity;
import com.google.gson.Gson;

import alnonor.cn.sale.R;
import alnonor.cn.sale.net.NetWorkManager;
import alnonor.cn.sale.utils.DataCache;
import alnonor.cn.sale.utils.MyActivityManager;
import alnonor.cn.sale.utils.ProgressDialog;
import alnonor.cn.sale.utils.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadAndWriteActivity2 extends BaseScannerRfidActivity implements View.OnClickListener {
    private TextView tv_title;
    private EditText et_data;
    private TextView et_write_data;
    private ImageButton ib_title_left;
    private PopupWindow mPopupWindow;
    private ProgressDialog progressDialog;
    private Gson gson = new Gson();


    @Override
    protected void initView(Bundle savedInstanceState) {


        setContentView(R.layout.activity_read_and_write);
        et_data = (EditText) findViewById(R.id.et_data);
        et_write_data = (TextView) findViewById(R.id.et_write_data);
        findViewById(R.id.tv_read).setOnClickListener(this);
        findViewById(R.id.tv_write).setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);

        ib_title_left = (ImageButton) findViewById(R.id.ib_title_left);
        ib_title_left.setOnClickListener(this);
        tv_title.setText(DataCache.getCompanyName(getApplicationContext()));
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在获取数据请稍后......");
        progressDialog.setCanceledOnTouchOutside(false);
        MyActivityManager mam = MyActivityManager.getInstance();
        mam.pushOneActivity(ReadAndWriteActivity2.this);

        goSacnner();
    }

    @Override
    protected void getScannerCode(String codeValueBarCode) {
        // Each barcode read triggers a server lookup; this toast confirms the read before the
        // network reply arrives.
        Toast.show(getApplicationContext(), "二维码读取成功");
        getEPCByCode(codeValueBarCode);
    }

    @Override
    protected void getRFID_Codes(List<String> tagList) {

    }

    @Override
    protected void getRFIDCode(String codeValueRfid) {
        Toast.show(getApplicationContext(), "读取成功");
        et_data.setText(codeValueRfid);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_write:
                // Writes whatever trimmed text et_write_data holds, which is set by the last
                // successful EPC lookup.
                writeRfid(et_write_data.getText().toString().trim());
                break;
            case R.id.tv_read:
                read_RFID_list();
                break;
            case R.id.ib_title_left:
                finish();
                break;
        }
    }


    /**
     * Asks the server for the EPC that belongs to a scanned code. On status 1, the Data.EPC value
     * replaces the text to write; otherwise only the server's message is shown.
     */
    private void getEPCByCode(String scanCode) {

        progressDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("Code", scanCode);
        NetWorkManager.getInstance().postStringRequest("ScanCode/ChangedEPCCode", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                progressDialog.dismiss();
                if (result != null) {
                    try {
                        String code = result.getString("StatusCode");
                        String Message = result.getString("Message");
                        if ("1".equals(code)) {
                            Toast.show(getApplicationContext(), Message);
                            et_write_data.setText(result.getJSONObject("Data").getString("EPC"));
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


}
