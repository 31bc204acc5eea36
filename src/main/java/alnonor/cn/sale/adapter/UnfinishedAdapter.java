/*
 * Shows unfinished-order records in a list, one row per UnFinshedOrderBean with its order number,
 * order type, date and order status. getCount, getItem and getItemId read straight from the list
 * passed in. getView inflates list_unfinished_layout only when no recycled row is offered, caching
 * the four TextViews in the row's tag.
 */
package alnonor.cn.sale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import alnonor.cn.sale.R;
import alnonor.cn.sale.bean.UnFinshedOrderBean;

import java.util.List;

public class UnfinishedAdapter extends BaseAdapter {

    private List<UnFinshedOrderBean> mListData;
    private Context mContext;

    public UnfinishedAdapter(List<UnFinshedOrderBean> listData, Context context) {
        this.mListData = listData;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item id.
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHodler viewHodler = null;
        if (view == null) {
            // attachToRoot is false, so the ListView attaches the row itself while the parent's
            // layout params still apply.
            view = LayoutInflater.from(mContext).inflate(R.layout.list_unfinished_layout, viewGroup, false);
            viewHodler = new ViewHodler();
            viewHodler.tv_djh = (TextView) view.findViewById(R.id.tv_djh);
            viewHodler.tv_djlx = (TextView) view.findViewById(R.id.tv_djlx);
            viewHodler.tv_date = (TextView) view.findViewById(R.id.tv_date);
            viewHodler.tv_ddlx = (TextView) view.findViewById(R.id.tv_ddlx);
            view.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) view.getTag();
        }
        // All four setText calls run on every bind, overwriting whatever a recycled row showed
        // before.
        viewHodler.tv_djh.setText(mListData.get(i).getOrderNumber());
        viewHodler.tv_djlx.setText(mListData.get(i).getOrderType());
        viewHodler.tv_date.setText(mListData.get(i).getDate());
        viewHodler.tv_ddlx.setText(mListData.get(i).getOrderStatus());
        return view;
    }

    /**
     * The holder is kept in the row tag so findViewById runs only once per inflated row.
     */
    public class ViewHodler {
        private TextView tv_djh;
        private TextView tv_djlx;
        private TextView tv_date;
        private TextView tv_ddlx;
    }

}
