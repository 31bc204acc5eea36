/*
 * initView inflates fragment_home2 and looks up seven TextViews. setListener then gives each one a
 * click handler that starts a single activity with no extras: the package screens, the out-factory
 * screens, trajectory, and read/write. setListener depends on initView having run first, because
 * every handler is attached to a field assigned there.
 */
package alnonor.cn.sale.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import alnonor.cn.sale.R;
import alnonor.cn.sale.activity.trank.OnePackageActivity2;
import alnonor.cn.sale.activity.trank.OutFactoryActivity2;
import alnonor.cn.sale.activity.trank.OutFactoryCheckActivity2;
import alnonor.cn.sale.activity.trank.ReadAndWriteActivity2;
import alnonor.cn.sale.activity.trank.ThreePackageActivity2;
import alnonor.cn.sale.activity.trank.TwoPackageActivity2;
import alnonor.cn.sale.activity.yunshu.TrajectoryActivity;
import alnonor.cn.sale.base.BaseFragment;

/**
 * Home menu whose seven entries each open one activity. It loads no data of its own.
 */
public class Home2Fragment extends BaseFragment {


    /**
     * Kept so initView can return it. The lookups go through this view rather than the activity,
     * so the labels come from this fragment's own layout.
     */
    private View contentView;
    private TextView tv_main_one;
    private TextView tv_main_two;
    /**
     * Field names follow the layout ids, and the mapping to activities is set only in setListener.
     * For example, tv_main_tuopan_bangding opens ThreePackageActivity2 and
     * tv_main_chuchang_bangding opens OutFactoryActivity2.
     */
    private TextView tv_main_tuopan_bangding;
    private TextView tv_main_chuchang_bangding;
    private TextView tv_main_chuchang_queren;
    private TextView tv_trajectory;
    private TextView tv_read_write;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        contentView = inflater.inflate(R.layout.fragment_home2, container, false);
        tv_main_one = (TextView) contentView.findViewById(R.id.tv_main_one);
        tv_main_two = (TextView) contentView.findViewById(R.id.tv_main_two);
        tv_main_tuopan_bangding = (TextView) contentView.findViewById(R.id.tv_main_tuopan_bangding);
        tv_main_chuchang_bangding = (TextView) contentView.findViewById(R.id.tv_main_chuchang_bangding);
        tv_main_chuchang_queren = (TextView) contentView.findViewById(R.id.tv_main_chuchang_queren);
        tv_trajectory = (TextView) contentView.findViewById(R.id.tv_trajectory);
        tv_read_write = (TextView) contentView.findViewById(R.id.tv_read_write);
        return contentView;
    }

    /**
     * Nothing to load, so the override stays empty.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {


    }

    @Override
    protected void setListener() {
        tv_main_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() supplies the Context. No extras are added, so the target screens
                // get no "title" from this menu, unlike the Home3 and Home4 menus.
                startActivity(new Intent(getActivity(), OnePackageActivity2.class));
            }
        });
        tv_main_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), TwoPackageActivity2.class));

            }
        });
        tv_main_tuopan_bangding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ThreePackageActivity2.class));

            }
        });
        tv_main_chuchang_bangding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), OutFactoryActivity2.class));

            }
        });
        tv_main_chuchang_queren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), OutFactoryCheckActivity2.class));

            }
        });
        tv_trajectory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same TrajectoryActivity that the other home menus open, but started here
                // without a "title" extra.
                startActivity(new Intent(getActivity(), TrajectoryActivity.class));

            }
        });
        tv_read_write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Among the shown fragments, ReadAndWriteActivity2 is reachable only from this
                // menu.
                startActivity(new Intent(getActivity(), ReadAndWriteActivity2.class));
            }
        });

    }
}
