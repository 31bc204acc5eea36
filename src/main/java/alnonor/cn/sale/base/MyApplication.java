/*
 * Stores the running Application in a static field at startup and hands the private "SPF"
 * preferences file to SPF's static sp field.
 */
package alnonor.cn.sale.base;

import android.app.Application;
import android.content.Context;

import alnonor.cn.sale.net.SPF;

public class MyApplication extends Application {

    private static MyApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        SPF.sp = getSharedPreferences("SPF", Context.MODE_PRIVATE);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static MyApplication getAppLication() {
        return application;
    }
}
