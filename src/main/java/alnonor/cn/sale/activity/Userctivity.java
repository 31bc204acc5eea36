/*
 * Shows the signed-in user's firm type, name and firm name, and offers a logout behind a
 * confirmation dialog. onCreate hands the activity to MyActivityManager, reads each value from its
 * own SharedPreferences file, fills the labels, and wires tv_zx to cancellation(). Confirming that
 * dialog blanks the login flag and a firm-type value, starts OneActivity and finishes this screen.
 */
package alnonor.cn.sale.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import alnonor.cn.sale.R;
import alnonor.cn.sale.base.BaseActivity;
import alnonor.cn.sale.utils.MyActivityManager;

public class Userctivity extends BaseActivity {

    private TextView type;
    private TextView name;
    private TextView company;
    private TextView tv_zx;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userctivity);
        MyActivityManager mam = MyActivityManager.getInstance();
        // Registers this screen with the MyActivityManager singleton so it is tracked with the
        // other pushed activities.
        mam.pushOneActivity(this);

        // Each value lives in a preferences file named after its key. A missing entry falls back
        // to an empty string, so the matching label shows nothing.
        SharedPreferences use = getSharedPreferences("UserName", Context.MODE_PRIVATE);
        String UserName = use.getString("UserName", "");

        SharedPreferences type1 = getSharedPreferences("FirmType", Context.MODE_PRIVATE);
        String FirmType = type1.getString("FirmType", "");

        SharedPreferences fir = getSharedPreferences("FirmName", Context.MODE_PRIVATE);
        String FirmName = fir.getString("FirmName", "");

        type = (TextView)findViewById(R.id.type);
        name = (TextView)findViewById(R.id.name);
        company = (TextView)findViewById(R.id.company);

        type.setText(FirmType);
        // The leading spaces indent the user name inside its label; the other two labels get the
        // raw stored value.
        name.setText("    "+UserName);
        company.setText(FirmName);
        tv_zx = (TextView)findViewById(R.id.tv_zx);
        tv_zx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancellation();
            }
        });
    }

    /**
     * Only the positive button changes stored state; the negative button just dismisses the
     * dialog.
     */
    private void cancellation() {
        new AlertDialog.Builder(this).setTitle("确定注销吗？").setMessage("退出之后将不能进行任何操作！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


                // commit() writes synchronously, so the cleared login flag is stored before
                // OneActivity is started.
                SharedPreferences sharedPreferences =getSharedPreferences("IsLogin",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("islogin","");
                editor.commit();

                SharedPreferences sharedPreferen =getSharedPreferences("firmType",Context.MODE_PRIVATE);
                SharedPreferences.Editor edito = sharedPreferen.edit();
                edito.putString("firmType","");
                edito.commit();

                startActivity(new Intent(Userctivity.this,OneActivity.class));
                // finish() removes this screen, so pressing Back in OneActivity does not return to
                // the user page.
                finish();

            }
        }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }
}
