/*
 * Shows TrayData rows with a two-state scan label, where only isBind() == 1 counts as scanned. It
 * shares the row layout and the ViewHolder recycling used by the other tray adapters.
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

public class AdapterForTrayCheck extends BaseListAdapter<TrayData> {

	public AdapterForTrayCheck(List<TrayData> listData, Context context) {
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
			// The row number is position + 1, so the third item reads "3".
			viewHolder.tv_number.setText(""+(position+1));
			viewHolder.tv_code.setText(info.getCode());
			// Any value other than 1, including 2 or 3, falls through to the red 未扫描 label.
			// Setting the color in both branches keeps recycled rows from showing a stale color.
			if(info.isBind()==1){
				viewHolder.tv_isbind.setTextColor(Color.BLACK);
				viewHolder.tv_isbind.setText("已扫描");
			}
			else{
				viewHolder.tv_isbind.setTextColor(Color.RED);
				viewHolder.tv_isbind.setText("未扫描");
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
