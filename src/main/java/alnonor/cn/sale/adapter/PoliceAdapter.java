/*
 * Displays PoliceData alarm records, one row per item, each showing its code, alarm content and
 * real temperature. The adapter holds the caller's list and context directly, and counts, items
 * and ids all come straight from list positions.
 */
package alnonor.cn.sale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import alnonor.cn.sale.R;
import alnonor.cn.sale.bean.PoliceData;

import java.util.List;

public class PoliceAdapter extends BaseAdapter {

    private List<PoliceData> mListData;
    private Context mContext;

    public PoliceAdapter(List<PoliceData> listData, Context context) {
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
        // The first use of a row inflates list_item_layout2 against the parent without attaching
        // it and caches the three TextViews; later calls take them back from the tag.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_layout2, viewGroup, false);
            viewHodler = new ViewHodler();
            viewHodler.tv_code = (TextView) view.findViewById(R.id.tv_code);
            viewHodler.tv_alarmContent = (TextView) view.findViewById(R.id.tv_alarmContent);
            viewHodler.tv_RealTemperature = (TextView) view.findViewById(R.id.tv_RealTemperature);
            view.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) view.getTag();
        }
        // Concatenating with "" turns getCode() into a String whatever its type. If it were an int
        // passed directly, setText(int) would treat it as a resource id.
        viewHodler.tv_code.setText(""+mListData.get(i).getCode());
        viewHodler.tv_alarmContent.setText(mListData.get(i).getAlarmContent());
        // The temperature is passed to setText as returned, with no conversion.
        viewHodler.tv_RealTemperature.setText(mListData.get(i).getRealTemperature());
        return view;
    }


    public class ViewHodler {
        private TextView tv_code;
        private TextView tv_alarmContent;
        private TextView tv_RealTemperature;

    }


}
