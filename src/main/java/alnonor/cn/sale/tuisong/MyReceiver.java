/*
 * Receives JPush broadcasts and dispatches on the intent action. It logs registration IDs,
 * notification IDs and connection changes, and opens TestActivity when a notification is tapped.
 * It turns custom messages into app-local broadcasts. Every incoming intent first has its extras
 * dumped through printBundle for logging. For custom messages, a Flag in the extra JSON decides
 * which local broadcasts go out and what content they carry.
 */
package alnonor.cn.sale.tuisong;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;


import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JIGUANG-Example";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception in handling, including a parse failure of the extra field, is caught at
		// the bottom and only printed, so a bad push does not escape onReceive.
		try {
			Bundle bundle = intent.getExtras();
			Logger.d(TAG, "[MyReceiver] onReceive - " + intent.getAction()
					+ ", extras: " + printBundle(bundle));

			if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
				String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
				Logger.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

			} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
				Logger.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));

				String data = bundle.getString("cn.jpush.android.EXTRA");//得到自定义透传字段

				Log.i("zqt", "接到透传消息：" + data);

				// The extra string must be a JSON object with a Flag key; if parsing or the lookup
				// fails, the JSONException skips the inner try and lands in the outer catch, so
				// nothing is broadcast.
				JSONObject jsonObject = new JSONObject(data);
				String flag = jsonObject.getString("Flag");
				String message = bundle.getString("cn.jpush.android.MESSAGE");
				Log.e("da", "da = " + message);
				try {

					// Flag "1" requires the message body to be JSON with a BillID key, and
					// getString throws when it is missing, so the inner catch then skips both
					// broadcasts. Otherwise the "all" and "product" actions both go out with empty
					// content. Flag "2" forwards the raw message text as content on the product
					// action only. Any other flag sends nothing.
					if (flag.equals("1")) {
						JSONObject messageJson = new JSONObject(message);
						messageJson.getString("BillID");
						Intent intent_alarm = new Intent();
						intent_alarm.putExtra("content", "");
						intent_alarm.setAction("com.gxhy.lenglian.all");
						context.sendBroadcast(intent_alarm);

						Intent intent_alarm_product = new Intent();
						intent_alarm_product.putExtra("content", "");
						intent_alarm_product.setAction("com.gxhy.lenglian.product");
						context.sendBroadcast(intent_alarm_product);

					} else if (flag.equals("2")) {
						Intent intent_alarm_product = new Intent();
						intent_alarm_product.putExtra("content", message);
						intent_alarm_product.setAction("com.gxhy.lenglian.product");
						context.sendBroadcast(intent_alarm_product);
						Log.i("content", "laile:========" + message);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}


			} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
				Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知");
				int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
				Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

			} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
				Logger.d(TAG, "[MyReceiver] 用户点击打开了通知");
				// All push extras are copied so TestActivity can read the alert text. NEW_TASK is
				// needed because a receiver's context is not an Activity, and CLEAR_TOP clears any
				// activities above an existing TestActivity in that task.
				Intent i = new Intent(context, TestActivity.class);
				i.putExtras(bundle);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);

			} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
				Logger.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

			} else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
				// Defaults to false when the extra is absent.
				boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
				Logger.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);

			} else {
				Logger.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
			}
		} catch (Exception e){
			e.printStackTrace();
		}

	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Builds one line per extra key. The notification ID is read as an int and the connection
		// flag as a boolean, matching how the code reads them elsewhere; every other key is read
		// with getString.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));	
			} else if (key.equals("cn.jpush.android.EXTRA")) {
				// An empty extra is logged and skipped. A non-empty one is expanded into one line
				// per inner JSON key, so {"Flag":"2"} becomes "key:cn.jpush.android.EXTRA, value:
				// [Flag - 2]".
				if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
					Logger.i(TAG, "This message has no Extra data");
					continue;
				}

				try {
					JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
					Iterator<String> it =  json.keys();

					while (it.hasNext()) {
						String myKey = it.next();
						sb.append("\nkey:" + key + ", value: [" +
								myKey + " - " +json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					// Unparseable extra JSON adds no lines for this key; the loop then continues
					// with the next key.
					Logger.e(TAG, "Get message extra JSON error!");
				}

			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
}
