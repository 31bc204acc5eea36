/*
 * Binds TrayData items to the same row layout as the package list, adding a colored status label
 * chosen from the integer returned by isBind(). Rows are recycled through a ViewHolder kept in the
 * view tag, so the TextView lookups happen only on first inflation.
 */
package alnonor.cn.sale.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import alnonor.cn.sale.R;
import alnonor.cn.sale.bean.TrayData;

import java.util.List;

public class AdapterForTray extends BaseListAdapter<TrayData> {

	public AdapterForTray(List<TrayData> listData, Context context) {
		super(listData, context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.listview_item_chilt,
					null);
			viewHolder.tv_number = (TextView) convertView
					.findViewById(R.id.tv_number);
			viewHolder.tv_code = (TextView) convertView
					.findViewById(R.id.tv_code);
			viewHolder.tv_isbind = (TextView) convertView
					.findViewById(R.id.tv_isbind);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		TrayData info = mList.get(position);
		if (null != info) {
			viewHolder.tv_number.setText(""+(position+1));
			viewHolder.tv_code.setText(info.getCode());
			// Status 1 shows 已扫描 (scanned) in black, while 2 shows 未扫描 (not scanned) and 3 shows
			// 已绑定 (bound), both in red. The color is set in each branch because a recycled row may
			// still carry the previous item's color.
			if(info.isBind()==1){
				viewHolder.tv_isbind.setTextColor(Color.BLACK);
				viewHolder.tv_isbind.setText("已扫描");
			}
			else if(info.isBind()==2){
				viewHolder.tv_isbind.setTextColor(Color.RED);
				viewHolder.tv_isbind.setText("未扫描");
			}
			else if(info.isBind()==3){
				viewHolder.tv_isbind.setTextColor(Color.RED);
				viewHolder.tv_isbind.setText("已绑定");
			}
		}

		return convertView;
	}

	class ViewHolder {
		public TextView tv_number;
		public TextView tv_code;
		public TextView tv_isbind;
	}
}
