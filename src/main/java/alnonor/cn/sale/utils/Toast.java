/*
 * Shows the text as a platform android.widget.Toast with the short duration.
 */
package alnonor.cn.sale.utils;

import android.content.Context;

public class Toast {

    public static void show(Context context, String text) {
        android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
    }
}
