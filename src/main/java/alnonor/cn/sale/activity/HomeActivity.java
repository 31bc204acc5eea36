/*
 * Hosts the four main tabs as fragments in one container and switches between them with the bottom
 * RadioGroup. initData adds all four at once. switchContent hides every one and shows the chosen
 * one, so hidden fragments stay alive. onCheckedChanged maps each radio button to its fragment and
 * hands it to switchContent.
 */
package alnonor.cn.sale.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import alnonor.cn.sale.R;
import alnonor.cn.sale.activity.fragment.CompletedOrderFragment;
import alnonor.cn.sale.activity.fragment.HomeFragment;
import alnonor.cn.sale.activity.fragment.MeFragment;
import alnonor.cn.sale.activity.fragment.NotCompleteOrderFragment;
import alnonor.cn.sale.base.NewBaseActivity;
import alnonor.cn.sale.utils.DataCache;

public class HomeActivity extends NewBaseActivity implements RadioGroup.OnCheckedChangeListener {

    private Fragment mHomeFragment;
    private Fragment mNotCompleteOrderFragment;
    private Fragment mCompletedOrderFragment;
    private Fragment mMeFragment;

    private RadioGroup rg_bottom;
    private Fragment mCurrentFragment;
    private FragmentTransaction transaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The four fragments are made anew in initData, so the ones saved with the state are not restored.
        super.onCreate(null);
        setView(R.layout.activity_home, 1);

        // initView has to run first, because initData calls rg_bottom.check and relies on the
        // listener set there.
        initView();
        initData();
    }

    private void initView() {
        rg_bottom = (RadioGroup) findViewById(R.id.rg_bottom);
        rg_bottom.setOnCheckedChangeListener(this);
    }

    private void initData() {
        // The header shows the company name from DataCache, and its back button is hidden on this
        // screen.
        setHeaderBar(DataCache.getCompanyName(getApplicationContext()));
        baseLayout.btn_back.setVisibility(View.GONE);

        mHomeFragment = createHomeFragment();
        mNotCompleteOrderFragment = new NotCompleteOrderFragment();
        mCompletedOrderFragment = new CompletedOrderFragment();
        mMeFragment = new MeFragment();

        // All four fragments are added to the same frameLayout in one transaction. After that,
        // tabs are changed only by hiding and showing them.
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frameLayout, mHomeFragment);
        transaction.add(R.id.frameLayout, mNotCompleteOrderFragment);
        transaction.add(R.id.frameLayout, mCompletedOrderFragment);
        transaction.add(R.id.frameLayout, mMeFragment);
        transaction.commit();
        switchContent(mHomeFragment);
        // Checking rb_package fires onCheckedChanged, which calls switchContent with mHomeFragment
        // again, so the first tab is both shown and marked.
        rg_bottom.check(R.id.rb_package);
    }


    /**
     * The firm's menu shown in the first tab; HomeFragment is the sale firm's.
     */
    protected Fragment createHomeFragment() {
        return new HomeFragment();
    }

    public void switchContent(Fragment fg) {
        // Each call starts a fresh transaction. Hiding all four before showing fg leaves exactly
        // one visible, whatever was shown before.
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(mNotCompleteOrderFragment).hide(mCompletedOrderFragment).hide(mMeFragment).hide(mHomeFragment).show(fg).commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id not listed here leaves mCurrentFragment unchanged, so switchContent shows the
        // previous choice again.
        switch (checkedId) {
            case R.id.rb_package:
                mCurrentFragment = mHomeFragment;
                break;
            case R.id.rb_not_complete_order:
                mCurrentFragment = mNotCompleteOrderFragment;
                break;
            case R.id.rb_complete_order:
                mCurrentFragment = mCompletedOrderFragment;
                break;
            case R.id.rb_me:
                mCurrentFragment = mMeFragment;
                break;
        }

        switchContent(mCurrentFragment);
    }
}
