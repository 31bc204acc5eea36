package alnonor.cn.sale.base;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the tab screens: the content layout is wrapped in a BaseLayout under the shared title bar.
 */
public class NewBaseActivity extends FragmentActivity {

    protected BaseLayout baseLayout;

    /**
     * Shows layoutId under the title bar. type is kept for the callers' sake; every type gets the
     * same bar.
     */
    protected void setView(int layoutId, int type) {
        baseLayout = new BaseLayout(this, layoutId);
        setContentView(baseLayout);
    }

    protected void setHeaderBar(String title) {
        baseLayout.setTitle(title);
    }
}
