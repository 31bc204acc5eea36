/*
 * Shows the alert text of a tapped push notification, which MyReceiver passes in as the
 * cn.jpush.android.ALERT extra, and offers a return control that closes the screen.
 */
package alnonor.cn.sale.tuisong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import alnonor.cn.sale.R;

public class TestActivity extends Activity {

	private RelativeLayout rl;
	private TextView tv_return;
	private TextView tv_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_test);

		rl = (RelativeLayout) findViewById(R.id.rl);
		tv_return = (TextView) findViewById(R.id.tv_return);
		tv_text = (TextView) findViewById(R.id.tv_text);

		tv_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_text.setText("用户自定义打开的Activity");
		Intent intent = getIntent();
		if (null != intent) {
			rl.setVisibility(View.GONE);
			Bundle bundle = getIntent().getExtras();
			String content = null;
			if (bundle != null) {
				content = bundle.getString("cn.jpush.android.ALERT");
			}
			// Without alert text the rl layout is shown and the text hidden; with text it is the
			// reverse.
			if(content == null){
				rl.setVisibility(View.VISIBLE);
				tv_text.setVisibility(View.GONE);
			}else{
				rl.setVisibility(View.GONE);
				tv_text.setVisibility(View.VISIBLE);
			}
			// Overwrites the placeholder set earlier; a null content clears the text view.
			tv_text.setText(content);
		}
	}
}
