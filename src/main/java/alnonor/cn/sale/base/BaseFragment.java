package alnonor.cn.sale.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the tab fragments: the view is built by initView, then filled by initData and wired by
 * setListener once the fragment's activity exists.
 */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        return initView(inflater, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData(savedInstanceState);
        setListener();
    }

    protected abstract View initView(LayoutInflater inflater, ViewGroup container);

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void setListener();
}
