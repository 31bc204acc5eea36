/*
 * Lists TrayData entries with a prefixed row number, the tray code and a scan label, managing the
 * list itself rather than going through BaseListAdapter. The constructor keeps the caller's list
 * reference and context as given, and the count, items and ids all come straight from that list.
 */
package alnonor.cn.sale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import alnonor.cn.sale.R;
import alnonor.cn.sale.bean.TrayData;

import java.util.List;

public class FhdAdapter extends BaseAdapter {

    private List<TrayData> mListData;
    private Context mContext;
    public FhdAdapter(List<TrayData> listData, Context context) {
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
        // The position doubles as the id, so an item's id changes whenever items before it are
        // inserted or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHodler viewHodler=null;
        if (view==null){
            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // without adding it, since the ListView attaches the row itself.
            view= LayoutInflater.from(mContext).inflate(R.layout.list_item1_layout,viewGroup,false);
            viewHodler=new ViewHodler();
            viewHodler.bianhao=(TextView)view.findViewById(R.id.bianhao);
            viewHodler.tuopan=(TextView)view.findViewById(R.id.tuopan);
            viewHodler.saomiao=(TextView)view.findViewById(R.id.saomiao);
            view.setTag(viewHodler);
        }else {
            viewHodler=(ViewHodler)view.getTag();
        }
        // Position 4 displays as "编号5".
        viewHodler.bianhao .setText("编号"+(i+1));
        viewHodler.tuopan.setText(mListData.get(i).getCode());
        // A value of 1 reads as scanned and anything else as unscanned; no color is set, so only
        // the text differs.
        if(mListData.get(i).isBind()==1){
            viewHodler.saomiao.setText("已扫描");
        }else {
            viewHodler.saomiao.setText("未扫描");
        }
        return view;
    }


    public class ViewHodler {
        private TextView bianhao;
        private TextView tuopan;
        private TextView saomiao;
    }


}
