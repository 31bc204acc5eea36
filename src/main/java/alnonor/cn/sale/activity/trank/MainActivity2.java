package alnonor.cn.sale.activity.trank;

import android.support.v4.app.Fragment;

import alnonor.cn.sale.activity.HomeActivity;
import alnonor.cn.sale.activity.fragment.Home2Fragment;

/**
 * Main screen of the firm of FirmType 2: HomeActivity's tabs with this firm's menu in the first.
 */
public class MainActivity2 extends HomeActivity {

    @Override
    protected Fragment createHomeFragment() {
        return new Home2Fragment();
    }
}
