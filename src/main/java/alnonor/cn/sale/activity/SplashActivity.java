/*
 * Shows a two second countdown and then opens the login screen. A Handler message every 1000 ms
 * decrements the counter and updates the label, and rescheduling stops when the counter reaches
 * zero.
 */
package alnonor.cn.sale.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import alnonor.cn.sale.R;
import alnonor.cn.sale.base.BaseActivity;
import alnonor.cn.sale.utils.DataCache;

public class SplashActivity extends BaseActivity {

    /**
     * Trace: the first tick makes it 1 and shows "1秒"; the second makes it 0, opens OneActivity
     * and stops the loop.
     */
    private int count = 2;
    private TextView textView;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 ) {
                textView.setText(getCount() + "秒");
                if (count > 0) {
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        DataCache.SetRegisterID();
        Log.e("DeviceCode88888","DeviceCode"+DataCache.GetRegisterID());
        textView =(TextView) findViewById(R.id.textView);
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    //倒计时结束时进入登录页
    private int getCount() {
        // Must run before the label update in handleMessage, since the value it returns is what
        // gets displayed.
        count--;
        if (count == 0) {
            SplashActivity.this.startActivity(new Intent(SplashActivity.this, OneActivity.class));
            SplashActivity.this.finish();
        }
        return count;
    }
}
