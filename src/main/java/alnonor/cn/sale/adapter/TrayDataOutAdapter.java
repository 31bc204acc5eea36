/*
 * Binds TrayData to rows of list_item1_layout showing a one-based number, the tray code and a
 * colored three-way status, much like FhdAdapter but with colors and a third state. The adapter
 * keeps the caller's list and context as given, and getView reuses rows by caching their TextViews
 * in the view tag. Each bind also logs the item's isBind() value.
 */
package alnonor.cn.sale.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import alnonor.cn.sale.R;
import alnonor.cn.sale.bean.TrayData;

import java.util.List;

public class TrayDataOutAdapter extends BaseAdapter {
    private List<TrayData> mListData;
    private Context mContext;

    public TrayDataOutAdapter(List<TrayData> listData, Context context) {
        mListData = listData;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public Object getItem(int i) {
        return mListData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position.
        return i;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHodler viewHodler = null;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item1_layout, viewGroup, false);
            viewHodler = new ViewHodler();
            viewHodler.bianhao = (TextView) view.findViewById(R.id.bianhao);
            viewHodler.tuopan = (TextView) view.findViewById(R.id.tuopan);
            viewHodler.saomiao = (TextView) view.findViewById(R.id.saomiao);
            view.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) view.getTag();
        }
        viewHodler.tuopan.setText(mListData.get(i).getCode());
        viewHodler.bianhao.setText("" + (i + 1));
        // This logs at error level on every bind, so scrolling writes one log line per row shown.
        Log.e("isBind","isBind=="+mListData.get(i).isBind());
        // Status 1 gives black 已扫描, 2 gives red 未扫描 and 3 gives black 已绑定. Both text and color are
        // set in each branch so a recycled row takes on the new item's look.
        if (mListData.get(i).isBind() == 1) {
            viewHodler.saomiao.setText("已扫描");
            viewHodler.saomiao.setTextColor(Color.BLACK);
        } else if(mListData.get(i).isBind() ==2){
            viewHodler.saomiao.setText("未扫描");
            viewHodler.saomiao.setTextColor(Color.RED);
        } else if(mListData.get(i).isBind() ==3){
            viewHodler.saomiao.setText("已绑定");
            viewHodler.saomiao.setTextColor(Color.BLACK);
        }
        return view;
    }


    public class ViewHodler {
        private TextView bianhao;
        private TextView tuopan;
        private TextView saomiao;
    }
}
