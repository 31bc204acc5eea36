/*
 * Sends one synchronous form POST with HttpURLConnection and returns the whole reply as a UTF-8
 * string. The body is built before the connection opens. The caller's headers are set after the
 * form content type, so a caller's own Content-Type replaces it. The finally block disconnects on
 * success and on any exception.
 */
package alnonor.cn.sale.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {

    /**
     * Posts params as a UTF-8 form with the given headers (either map may be null) and returns the
     * response body.
     */
    public static String post(String url, Map<String, String> headers, Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The ampersand goes only between pairs: {a=1, b=x y} gives "a=1&b=x+y", since
                // URLEncoder turns a space into '+'.
                if (body.length() > 0) {
                    body.append('&');
                }
                // A null key or value makes URLEncoder.encode throw before any connection is
                // opened.
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            // Each limit is 15 s; a slow connect or read throws SocketTimeoutException to the
            // caller.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // For a 4xx or 5xx status getInputStream throws, so the caller gets an exception, not
            // the error body.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
