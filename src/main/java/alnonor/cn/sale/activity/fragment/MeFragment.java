/*
 * Shows the signed-in user's name, firm name and firm type on the profile screen, and offers a
 * logout behind a confirmation dialog. initView inflates the layout and binds the views, initData
 * fills them from SPF, and setListener connects the exit label to cancellation(). initData and
 * setListener use the views that initView binds, so initView has to run before them. A confirmed
 * logout writes empty strings into two preference files and then moves to OneActivity.
 */
package alnonor.cn.sale.activity.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import alnonor.cn.sale.R;
import alnonor.cn.sale.activity.OneActivity;
import alnonor.cn.sale.base.BaseFragment;
import alnonor.cn.sale.net.SPF;

public class MeFragment extends BaseFragment {
    private View contentView;
    private TextView tv_user_name,tv_company_name,tv_company_tpye,tv_exit;


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        // The last argument, false, leaves the inflated layout detached, because the returned view
        // is what the caller attaches.
        contentView = inflater.inflate(R.layout.fragment_me, container, false);
        tv_user_name = (TextView) contentView.findViewById(R.id.tv_user_name);
        tv_company_name = (TextView) contentView.findViewById(R.id.tv_company_name);
        tv_company_tpye = (TextView) contentView.findViewById(R.id.tv_company_tpye);
        tv_exit = (TextView) contentView.findViewById(R.id.tv_exit);
        return contentView;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // SPF is read only here, so the labels keep the values they had when initData ran.
        tv_user_name.setText(SPF.getUserName());
        tv_company_name.setText(SPF.getFirmName());
        tv_company_tpye.setText(SPF.getFirmType());
    }

    @Override
    protected void setListener() {
        tv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancellation();//注销账号
            }
        });
    }

    /**
     * Asks for confirmation first. "返回" only closes the dialog, and "确定" logs out: it blanks the
     * saved login flag and firm type, then opens OneActivity and closes the main screen.
     */
    private void cancellation(){
        new AlertDialog.Builder(getContext()).setTitle("确定注销吗？").setMessage("退出之后将不能进行任何操作！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each key is overwritten with an empty string rather than removed.
                        // commit() writes at once, so both values are stored before OneActivity
                        // starts.
                        SharedPreferences users = getActivity().getSharedPreferences("IsLogin", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = users.edit();
                        editor.putString("islogin", "");
                        editor.commit();

                        SharedPreferences firm = getActivity().getSharedPreferences("firmType", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = firm.edit();
                        edit.putString("firmType","");
                        edit.commit();

                        startActivity(new Intent(getActivity(), OneActivity.class));
                        // finish() closes the hosting activity, so pressing back from OneActivity
                        // cannot return to this screen.
                        getActivity().finish();
                    }
                }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancelling only closes the dialog and leaves the stored values untouched.
                dialogInterface.dismiss();
            }
        }).show();
    }
}
