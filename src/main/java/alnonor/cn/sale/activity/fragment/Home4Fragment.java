/*
 * Maps five labels to screens in the storage package. initView inflates fragment_home4 and finds
 * the labels, and setListener sends them to StorageActivity4, OutKuActivity4, CkbdActivity4,
 * QrckActivity4 and the shared TrajectoryActivity. Each click builds an intent that carries the
 * tapped label's text under "title". The ids match Home3Fragment, but this menu has no alarm badge
 * and makes no network call.
 */
package alnonor.cn.sale.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import alnonor.cn.sale.R;
import alnonor.cn.sale.activity.storage.CkbdActivity4;
import alnonor.cn.sale.activity.storage.OutKuActivity4;
import alnonor.cn.sale.activity.storage.QrckActivity4;
import alnonor.cn.sale.activity.storage.StorageActivity4;
import alnonor.cn.sale.activity.yunshu.TrajectoryActivity;
import alnonor.cn.sale.base.BaseFragment;

public class Home4Fragment extends BaseFragment {

    /**
     * Inflated view kept only so initView can return it after the lookups.
     */
    private View contentView;
    /**
     * These ids match those in Home3Fragment. Each fragment resolves them within its own inflated
     * view, so the two do not collide.
     */
    private TextView tv_rkbd;
    private TextView tv_qrrk;
    private TextView tv_ckbd;
    private TextView tv_qrck;
    private TextView tv_trajectory;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        contentView = inflater.inflate(R.layout.fragment_home4, container, false);
        tv_rkbd = (TextView) contentView.findViewById(R.id.tv_rkbd);
        tv_qrrk = (TextView) contentView.findViewById(R.id.tv_qrrk);
        tv_ckbd = (TextView) contentView.findViewById(R.id.tv_ckbd);
        tv_qrck = (TextView) contentView.findViewById(R.id.tv_qrck);
        tv_trajectory = (TextView) contentView.findViewById(R.id.tv_trajectory);
        return contentView;
    }

    /**
     * Nothing to load. Unlike Home3Fragment, neither this method nor onResume fetches anything.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void setListener() {
        tv_rkbd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each handler reads the label text at click time, not at setup, so text changed
                // later still reaches the target.
                Intent intent1 =new Intent(getActivity(), StorageActivity4.class);
                intent1.putExtra("title",tv_rkbd.getText().toString());
                startActivity(intent1);

            }
        });
        tv_qrrk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(getActivity(), OutKuActivity4.class);
                // Every entry here passes its own label the same way.
                intent2.putExtra("title",tv_qrrk.getText().toString());
                startActivity(intent2);
            }
        });
        tv_ckbd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent3 = new Intent(getActivity(), CkbdActivity4.class);
                intent3.putExtra("title",tv_ckbd.getText().toString());
                startActivity(intent3);
            }
        });
        tv_qrck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent4 = new Intent(getActivity(), QrckActivity4.class);
                intent4.putExtra("title",tv_qrck.getText().toString());
                startActivity(intent4);
            }
        });
        tv_trajectory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TrajectoryActivity is the only target this menu shares with the other home
                // menus.
                Intent intent5 = new Intent(getActivity(), TrajectoryActivity.class);
                intent5.putExtra("title",tv_trajectory.getText().toString());
                startActivity(intent5);
            }
        });

    }
}
