/*
 * Runs one HTTP POST on a background thread and hands the parsed JSON back through a callback.
 * execute takes one or two maps: the first holds the request parameters and the second the
 * headers. HttpUtils.post sends them to the url given at construction, and onPostExecute passes
 * the result to the PostRunnable on the main thread.
 */
package alnonor.cn.sale.net;

import android.os.AsyncTask;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class AsyncHttpClient extends AsyncTask<Map<String, String>, Void, JSONObject> {

    private String url;
    private PostRunnable postRun;
    private int type;

    public AsyncHttpClient(String url, PostRunnable postRun) {
        super();
        this.url = url;
        this.postRun = postRun;

    }

    public interface PostRunnable {
        void run(JSONObject json);
    }

    @Override
    protected JSONObject doInBackground(Map<String, String>... Pm) {
        Map<String, String> Params = null, Headers = null;
        if (Pm != null) {
            // Any other argument count, including none, sends the request with neither parameters
            // nor headers.
            if (Pm.length == 1) {
                Params = Pm[0];
            } else if (Pm.length == 2) {
                Params = Pm[0];
                Headers = Pm[1];
            }
        }
        JSONObject JO = null;
        try {
            String jString = HttpUtils.post(url, Headers, Params);

            Log.i("zq", "请求结果:[ " + url + " ]");
            // The response body may carry session tokens, so only its size is logged
            Log.i("zq", "         " + (jString == null ? 0 : jString.length()));
            Log.i("zq", "＿＿＿＿＿＿＿＿＿＿");
            JO = new JSONObject(jString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return JO;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        postRun.run(result);
    }

}
