package alnonor.cn.sale.activity.xiaoshou;

import alnonor.cn.sale.activity.HomeActivity;

/**
 * Main screen of the sale firm (FirmType 1): HomeActivity's tabs with the sale menu.
 */
public class MainActivity1 extends HomeActivity {
}
