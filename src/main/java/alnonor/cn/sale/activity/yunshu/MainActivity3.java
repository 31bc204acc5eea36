package alnonor.cn.sale.activity.yunshu;

import android.support.v4.app.Fragment;

import alnonor.cn.sale.activity.HomeActivity;
import alnonor.cn.sale.activity.fragment.Home3Fragment;

/**
 * Main screen of the firm of FirmType 3: HomeActivity's tabs with this firm's menu in the first.
 */
public class MainActivity3 extends HomeActivity {

    @Override
    protected Fragment createHomeFragment() {
        return new Home3Fragment();
    }
}
