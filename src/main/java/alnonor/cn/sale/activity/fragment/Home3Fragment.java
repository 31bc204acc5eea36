/*
 * A menu of five screens plus an alarm count badge. initView inflates fragment_home3 and finds the
 * views. setListener starts StorageActivity3, OutKuActivity3, CkbdActivity3, QrckActivity3 and
 * TrajectoryActivity, passing the tapped label's text as a "title" extra; police_message opens
 * PoliceActivity. getPoliceNumber reads the stored firm GLN, requests AlarmCountInfo through
 * getStringRequest3, and shows the returned count on police_number. It runs from initData and
 * again on every onResume, so the count refreshes whenever the fragment comes back to the front.
 */
package alnonor.cn.sale.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import alnonor.cn.sale.R;
import alnonor.cn.sale.activity.yunshu.CkbdActivity3;
import alnonor.cn.sale.activity.yunshu.OutKuActivity3;
import alnonor.cn.sale.activity.yunshu.PoliceActivity;
import alnonor.cn.sale.activity.yunshu.QrckActivity3;
import alnonor.cn.sale.activity.yunshu.StorageActivity3;
import alnonor.cn.sale.activity.yunshu.TrajectoryActivity;
import alnonor.cn.sale.base.BaseFragment;
import alnonor.cn.sale.net.NetWorkManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Home3Fragment extends BaseFragment {

    private View contentView;
    private TextView tv_rkbd;
    private TextView tv_qrrk;
    private TextView tv_ckbd;
    private TextView tv_qrck;
    /**
     * Badge for the alarm count. It has no click listener of its own; only police_message opens
     * PoliceActivity.
     */
    private TextView police_number;
    private TextView police_message;
    private TextView tv_trajectory;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        contentView = inflater.inflate(R.layout.fragment_home3, container, false);
        tv_rkbd = (TextView) contentView.findViewById(R.id.tv_rkbd);
        tv_qrrk = (TextView) contentView.findViewById(R.id.tv_qrrk);
        tv_ckbd = (TextView) contentView.findViewById(R.id.tv_ckbd);
        tv_qrck = (TextView) contentView.findViewById(R.id.tv_qrck);
        police_number = (TextView) contentView.findViewById(R.id.police_number);
        police_message = (TextView) contentView.findViewById(R.id.police_message);
        tv_trajectory = (TextView) contentView.findViewById(R.id.tv_trajectory);
        return contentView;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // The first badge fetch; onResume repeats it.
        getPoliceNumber();
    }

    @Override
    protected void setListener() {
        tv_rkbd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent1 =new Intent(getActivity(), StorageActivity3.class);
                // The label's current text becomes the "title" extra, so the target receives
                // whatever the label shows. Changing the label in the layout changes the extra
                // with it.
                intent1.putExtra("title",tv_rkbd.getText().toString());
                startActivity(intent1);

            }
        });
        tv_qrrk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(getActivity(), OutKuActivity3.class);
                intent2.putExtra("title",tv_qrrk.getText().toString());
                startActivity(intent2);
            }
        });
        tv_ckbd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent3 = new Intent(getActivity(), CkbdActivity3.class);
                intent3.putExtra("title",tv_ckbd.getText().toString());
                startActivity(intent3);
            }
        });
        tv_qrck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent4 = new Intent(getActivity(), QrckActivity3.class);
                intent4.putExtra("title",tv_qrck.getText().toString());
                startActivity(intent4);
            }
        });
        tv_trajectory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent5 = new Intent(getActivity(), TrajectoryActivity.class);
                intent5.putExtra("title",tv_trajectory.getText().toString());
                startActivity(intent5);
            }
        });

        police_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PoliceActivity.class));
            }
        });

    }

    private void getPoliceNumber() {
        // Reads the GLN saved under key FirmGLN. For example, a stored GLN of 123 yields the path
        // AlarmCountInfo?firmGln=123&isAccept=1.
        SharedPreferences  gln = getActivity().getSharedPreferences("FirmGLN", Context.MODE_PRIVATE);
        String firmGln = gln.getString("FirmGLN", "");

            // The listener runs when the request completes, so the badge updates after
            // getPoliceNumber has returned, not inside it.
            NetWorkManager.getInstance().getStringRequest3("AlarmCountInfo?firmGln=" + firmGln+"&isAccept=1", new NetWorkManager.NetWorkerListener() {
                @Override
                public void onResult(JSONObject result) {
                    if (result != null) {
                        try {
                            // Success is tested on "State" equal to "success", not on the
                            // StatusCode field the order list uses. Any other state shows the
                            // server's Message.
                            if (result.getString("State").equals("success")) {
                                police_number.setVisibility(View.VISIBLE);
                                // A count of "0" hides the badge. setText still runs afterwards,
                                // so the hidden view holds "0". Other values are shown as-is; for
                                // example, "3" displays 3.
                                if (result.getString("Content").equals("0")){
                                    police_number.setVisibility(View.GONE);

                                }
                                police_number.setText(result.getString("Content"));

                            } else {
                                Toast.makeText(getActivity(), result.getString("Message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A null result is treated as a network failure and only shows a toast.
                        Toast.makeText(getActivity(), "请链接网络！", Toast.LENGTH_SHORT).show();
                    }
                }
            });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshing on resume keeps the badge current after returning from any screen, including
        // PoliceActivity.
        getPoliceNumber();
    }
}
