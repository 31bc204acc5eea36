/*
 * A menu of four labels. initView inflates fragment_home and finds them, and setListener starts
 * StorageActivity1, OutKuActivity1, Salectivity or TrajectoryActivity. Every intent except the one
 * for Salectivity carries FLAG_ACTIVITY_NO_ANIMATION. The StorageActivity1 and OutKuActivity1
 * entries also pass their label text as "title".
 */
package alnonor.cn.sale.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import alnonor.cn.sale.R;
import alnonor.cn.sale.activity.xiaoshou.OutKuActivity1;
import alnonor.cn.sale.activity.xiaoshou.Salectivity;
import alnonor.cn.sale.activity.xiaoshou.StorageActivity1;
import alnonor.cn.sale.activity.yunshu.TrajectoryActivity;
import alnonor.cn.sale.base.BaseFragment;

public class HomeFragment extends BaseFragment {
	private View contentView;
	private TextView tv_rkbd;
	private TextView tv_qrrk;
	private TextView tv_sc;
    private TextView message;
    private TextView tv_trajectory;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		contentView = inflater.inflate(R.layout.fragment_home, container, false);
		tv_rkbd = (TextView) contentView.findViewById(R.id.tv_rkbd);
		tv_qrrk = (TextView) contentView.findViewById(R.id.tv_qrrk);
		tv_sc = (TextView) contentView.findViewById(R.id.tv_sc);
        tv_trajectory = (TextView) contentView.findViewById(R.id.tv_trajectory);
		return contentView;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
	}

	@Override
	protected void setListener() {

		tv_rkbd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent1 =new Intent(getActivity(), StorageActivity1.class);
                // setFlags replaces any flags already on the intent rather than adding to them;
                // here its only effect is to suppress the transition animation.
                intent1.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent1.putExtra("title",tv_rkbd.getText().toString());
				startActivity(intent1);
			}
		});
		tv_qrrk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent(getActivity(), OutKuActivity1.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent2.putExtra("title",tv_qrrk.getText().toString());
				startActivity(intent2);

			}
		});
		tv_sc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Started with default flags and no extras, so this screen opens with the normal
                // transition.
                startActivity(new Intent(getActivity(), Salectivity.class));
            }
		});
        tv_trajectory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent5 = new Intent(getActivity(), TrajectoryActivity.class);
                // The animation is suppressed as for the first two entries, but no title is
                // passed, unlike the trajectory entries in the Home3 and Home4 menus.
                intent5.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent5);
            }
        });



	}
}
