/*
 * Lists plain strings as numbered rows, each showing the string in the tray column and a value in
 * the count column. Rows are reused through a ViewHolder stored as the view tag.
 */
package alnonor.cn.sale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import alnonor.cn.sale.R;

import java.util.List;

public class ProductAdapter extends BaseAdapter {

    private List<String> mListData;
    private Context mContext;
    /**
     * This field is private and assigned only here, so every row's count column reads "1".
     */
    private int num = 1;

    public ProductAdapter(List<String> listData, Context context) {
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHodler viewHodler = null;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_priduct_layout, viewGroup, false);
            viewHodler = new ViewHodler();
            viewHodler.bianhao = (TextView) view.findViewById(R.id.bianhao);
            viewHodler.tuopan = (TextView) view.findViewById(R.id.tuopan);
            viewHodler.coumn = (TextView) view.findViewById(R.id.coumn);
            view.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) view.getTag();
        }
        // Row numbers start at 1, so index 0 shows "1".
        viewHodler.bianhao.setText("" + (i + 1));
        viewHodler.tuopan.setText(mListData.get(i));
        // Concatenating with "" produces a String, so setText does not take the int as a resource
        // id.
        viewHodler.coumn.setText("" + num);
        return view;
    }


    public class ViewHodler {
        private TextView bianhao;
        private TextView tuopan;
        private TextView coumn;

    }


}
