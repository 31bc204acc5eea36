package alnonor.cn.sale.activity.storage;

import android.support.v4.app.Fragment;

import alnonor.cn.sale.activity.HomeActivity;
import alnonor.cn.sale.activity.fragment.Home4Fragment;

/**
 * Main screen of the firm of FirmType 4: HomeActivity's tabs with this firm's menu in the first.
 */
public class MainActivity4 extends HomeActivity {

    @Override
    protected Fragment createHomeFragment() {
        return new Home4Fragment();
    }
}
