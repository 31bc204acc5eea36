/*
 * Loads the list of new orders from "BillManager/QueryNewOrderList" and shows them in a ListView,
 * or a hint text when the list is empty. The adapter is given the field data, which is never
 * replaced: each response clears it, refills it in place and then calls notifyDataSetChanged. The
 * request runs once from initData and again on every onResume. A blocking progress dialog covers
 * the wait. A StatusCode of "1" fills the list, "2" shows a login-expired toast, and any other
 * code shows the server's Message.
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

public class NotCompleteOrderFragment extends BaseFragment {

    private View contentView;
    private ListView lv_not_completed_order;
    private TextView tv_tishi;
    private UnfinishedAdapter unfinishedAdapter;
    private ProgressDialog mPro;//进度条等待框
    /**
     * This is the backing list shared with the adapter, so it is changed only in place.
     */
    private List<UnFinshedOrderBean> data = new ArrayList<>();

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        contentView = inflater.inflate(R.layout.fragment_not_complete_order, container, false);
        tv_tishi = (TextView) contentView.findViewById(R.id.tv_tishi);
        lv_not_completed_order = (ListView) contentView.findViewById(R.id.lv_not_completed_order);
        return contentView;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The adapter has to exist before getNoData runs, because getNoData calls
        // notifyDataSetChanged on it before sending the request.
        unfinishedAdapter = new UnfinishedAdapter(data,getContext());
        lv_not_completed_order.setAdapter(unfinishedAdapter);
        // The dialog cannot be cancelled, so the user waits for the response. It is dismissed
        // first thing in the callback, whatever the outcome.
        mPro = new ProgressDialog(getContext());
        mPro.setMessage("正在获取数据.....");
        mPro.setCancelable(false);
        getNoData();
    }

    private void getNoData() {
        // Clearing the list here empties the screen while the request is in flight, so stale
        // orders are not shown.
        if (data != null){
            data.clear();
            unfinishedAdapter.notifyDataSetChanged();
        }
        // The request carries no fields of its own.
        Map<String,Object> params = new HashMap<>();
        mPro.show();
        NetWorkManager.getInstance().postStringRequest("BillManager/QueryNewOrderList", params, new NetWorkManager.NetWorkerListener() {
            @Override
            public void onResult(JSONObject result) {
                mPro.dismiss();
                if (result != null){
                    try {
                        // StatusCode is compared as a string, so a numeric 1 still matches,
                        // because getString converts it.
                        if ("1".equals(result.getString("StatusCode"))){
                            Type type = new TypeToken<List<UnFinshedOrderBean>>(){}.getType();
                            // The TypeToken keeps the generic element type, so Gson builds
                            // UnFinshedOrderBean objects from the "Data" array.
                            ArrayList<UnFinshedOrderBean> list = new Gson().fromJson(result.getString("Data"), type);
                            data.clear();
                            data.addAll(list);
                            // When the list is empty, the hint tv_tishi is shown in place of the
                            // list. Otherwise the list is shown and the hint hidden.
                            if (data.size()==0){
                                tv_tishi.setVisibility(View.VISIBLE);
                                lv_not_completed_order.setVisibility(View.GONE);
                            }else {
                                tv_tishi.setVisibility(View.GONE);
                                lv_not_completed_order.setVisibility(View.VISIBLE);
                            }
                            // initData already creates the adapter, so the notify branch is the
                            // usual path.
                            if (unfinishedAdapter == null){
                                unfinishedAdapter = new UnfinishedAdapter(data,getContext());
                                lv_not_completed_order.setAdapter(unfinishedAdapter);
                            }else {
                                unfinishedAdapter.notifyDataSetChanged();
                            }
                        }else if ("2".equals(result.getString("StatusCode"))){
                            // Status 2 only shows a toast here. No stored login state is cleared,
                            // and the list stays empty.
                            Toast.makeText(getActivity(), "登录失效,您需要重新登录", Toast.LENGTH_SHORT).show();
                        }else {
                            Utils.toast(mContext, result.getString("Message"));
                        }
                    } catch (JSONException e) {
                        // A missing key or bad JSON is only logged, so the list stays cleared from
                        // the start of getNoData.
                        e.printStackTrace();
                    }
                }else {
                    // A null result is treated as a network failure.
                    Utils.toast(mContext, "请检查网络");
                }
            }
        });
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume keeps the list in step with orders changed on other screens.
        getNoData();
    }
}
