/*
 * Lists completed orders fetched from "BillManager/QueryOverOrderList" in a ListView backed by an
 * UnfinishedAdapter. initView inflates the layout; initData builds the adapter over the shared
 * data list and a non-cancellable progress dialog, then loads the orders. onResume loads again, so
 * each return to the fragment refetches. getData empties the list, shows the dialog and posts an
 * empty parameter map. On StatusCode "1" the callback fills data from the JSON "Data" array and
 * switches between the list and an empty-state prompt; otherwise it shows a toast.
 */
package alnonor.cn.sale.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import alnonor.cn.sale.R;
import alnonor.cn.sale.adapter.UnfinishedAdapter;
import alnonor.cn.sale.base.BaseFragment;
import alnonor.cn.sale.bean.UnFinshedOrderBean;
import alnonor.cn.sale.net.NetWorkManager;
import alnonor.cn.sale.utils.ProgressDialog;
import alnonor.cn.sale.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已完成订单
 */

public class CompletedOrderFragment extends BaseFragment {
    private View contentView;
    private ListView lv_completed_order;
    private UnfinishedAdapter unfinishedAdapter;
    /**
     * This single list instance is shared with the adapter and is refilled in place with
     * clear/addAll, never replaced, so the adapter always sees the current rows.
     */
    private List<UnFinshedOrderBean> data = new ArrayList<>();
    private ProgressDialog mPro;
    private TextView tv_prompt;

    @Override
    protected View initView(final LayoutInflater inflater, ViewGroup container) {
        contentView = inflater.inflate(R.layout.fragment_complete_order, container, false);
        tv_prompt = (TextView) contentView.findViewById(R.id.tv_prompt);
        lv_completed_order = (ListView) contentView.findViewById(R.id.lv_completed_order);
        return contentView;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        unfinishedAdapter = new UnfinishedAdapter(data, getContext());
        mPro = new ProgressDialog(getContext());
        lv_completed_order.setAdapter(unfinishedAdapter);
        mPro.setMessage("正在获取数据.....");
        // Non-cancellable, so Back or an outside tap cannot close the loading message; only the
        // callback closes it.
        mPro.setCancelable(false);
        getData();
    }

    @Override
    protected void setListener() {

    }



    @Override
    public void onResume() {
        super.onResume();
        getData();
    }
    private void getData() {
        // Clearing before the request empties the list on screen while loading, so rows from the
        // previous fetch are not shown.
        if (data != null) {
            data.clear();
            unfinishedAdapter.notifyDataSetChanged();
        }
        Map<String, Object> params = new HashMap<>();
        mPro.show();
        NetWorkManager.getInstance().postStringRequest("BillManager/QueryOverOrderList", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                // Dismissed before any branching, so every outcome closes the dialog, including a
                // null result or a JSON error.
                mPro.dismiss();
                if (result != null) {
                    try {
                        if ("1".equals(result.getString("StatusCode"))) {

                            // The anonymous TypeToken subclass keeps the generic element type, so
                            // Gson builds UnFinshedOrderBean objects rather than generic maps.
                            Type listType = new TypeToken<List<UnFinshedOrderBean>>() {
                            }.getType();
                            Gson gson = new Gson();
                            ArrayList<UnFinshedOrderBean> list = gson.fromJson(result.getString("Data"), listType);
                            data.clear();
                            data.addAll(list);
                            // An empty "Data" array shows tv_prompt in place of the list. For
                            // example, Data "[]" leaves size 0 and hides lv_completed_order.
                            if (data.size() == 0) {
                                tv_prompt.setVisibility(View.VISIBLE);
                                lv_completed_order.setVisibility(View.GONE);
                            } else {
                                tv_prompt.setVisibility(View.GONE);
                                lv_completed_order.setVisibility(View.VISIBLE);
                            }

                            if (unfinishedAdapter == null) {
                                unfinishedAdapter = new UnfinishedAdapter(data, getContext());
                                lv_completed_order.setAdapter(unfinishedAdapter);
                            } else {
                                unfinishedAdapter.notifyDataSetChanged();
                            }
                        } else  if ("2".equals(result.getString("StatusCode"))){
                            Toast.makeText(getActivity(),"登录失效,您需要重新登录",Toast.LENGTH_SHORT).show();
                        }else {
                            Utils.toast(mContext, result.getString("Message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Utils.toast(mContext, "请检查网络");
                }
            }
        });

    }
}
