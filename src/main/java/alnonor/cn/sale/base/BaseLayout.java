/*
 * Builds a screen container that stacks a shared title bar over a content layout chosen by the
 * caller. The constructor first inflates and attaches the header through setHeaderBar, then
 * inflates the layout named by layoutId and anchors it below the header at full width. The
 * header's text views and buttons are public fields, so callers can set their text and listeners
 * directly.
 */
package alnonor.cn.sale.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import alnonor.cn.sale.R;

public class BaseLayout extends RelativeLayout {
    private View header_bar;
    public TextView tv_header;
    public TextView tv_right;
    public ImageButton btn_back;
    public ImageButton ib_right;

    public BaseLayout(Context context, int layoutId) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header is added before the content so the BELOW rule has a sibling to refer to;
        // setHeaderBar is protected, so an override runs during this constructor while a
        // subclass's own fields are still unset.
        setHeaderBar(inflater);
        View contentView = inflater.inflate(layoutId, null);
        RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        lp.addRule(RelativeLayout.BELOW, R.id.header_bar);
        addView(contentView, lp);
    }

    /**
     * A null or empty title is ignored, which leaves the header's text and visibility as they
     * were.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            tv_header.setVisibility(VISIBLE);
            tv_header.setText(title);
        }
    }

    protected void setHeaderBar(LayoutInflater inflater) {
        header_bar = inflater.inflate(R.layout.title_bar, null);
        tv_header = (TextView) header_bar.findViewById(R.id.tv_header);
        tv_right = (TextView) header_bar.findViewById(R.id.tv_right);
        btn_back = (ImageButton) header_bar.findViewById(R.id.btn_back);
        ib_right = (ImageButton) header_bar.findViewById(R.id.ib_right);
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_TOP);
        addView(header_bar, lp);
    }

}
