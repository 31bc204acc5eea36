/*
 * Shows the text through the platform toast with the short duration, as utils.Toast.show does.
 */
package alnonor.cn.sale.utils;

import android.content.Context;

public class Utils {

    public static void toast(Context context, String text) {
        android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
    }
}
