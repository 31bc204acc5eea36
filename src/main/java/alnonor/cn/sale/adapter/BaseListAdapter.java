/*
 * Answers the list view's count, item and id queries straight from the shared list and leaves
 * getView, the row building, to each subclass.
 */
package alnonor.cn.sale.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a list kept by reference; subclasses build the rows.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected List<T> mList;
    protected Context mContext;

    public BaseListAdapter(List<T> listData, Context context) {
        this.mList = listData;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // A null list passed to the constructor makes this throw as soon as the list view asks for
        // its count.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions: row 3 has id 3 whatever item it holds.
        return position;
    }
}
