/*
 * Renders each Chilt as a list row showing its one-based position, its code and a bound or unbound
 * label. Row views are reused through a ViewHolder cached in the view tag, and the list and
 * context come from BaseListAdapter as mList and mContext.
 */
package alnonor.cn.sale.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import alnonor.cn.sale.R;
import alnonor.cn.sale.bean.Chilt;

import java.util.List;

public class AdapterForPackages extends BaseListAdapter<Chilt> {

	public AdapterForPackages(List<Chilt> listData, Context context) {
		super(listData, context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// three TextViews are looked up once and stored in the tag.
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
		Chilt chilt = mList.get(position);
		if (null != chilt) {
			// Position 0 displays as "1".
			viewHolder.tv_number.setText(""+(position+1));
			viewHolder.tv_code.setText(chilt.getCode());
			// A true isBind() shows 已绑定 (bound) and false shows 未绑定 (not bound).
			if(chilt.isBind()){
				viewHolder.tv_isbind.setText("已绑定");
			}
			else{
				viewHolder.tv_isbind.setText("未绑定");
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
