/*
 * Sends Volley string requests to servers whose addresses are read from shared preferences before
 * each call, and hands each reply back as a JSONObject. One lazily created instance owns a single
 * RequestQueue and a Gson that turns non-string parameters into text. POST methods send form
 * parameters filtered by getParamers. GET methods either append a path built by the caller or
 * build a query string from a map. Every request gets the headers from setRequestHeaders, a
 * 15-second timeout with no retry, and a listener that receives null on a network error or on a
 * body that is not a JSON object.
 */
package alnonor.cn.sale.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import alnonor.cn.sale.base.MyApplication;
import alnonor.cn.sale.utils.DataCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NetWorkManager {

	 private String  baseUrl;
	 private String  baseUrl2 = "http://203.0.113.10:8056/api";
	/**
	 * Shared instance, created by getInstance on first use.
	 */
	private static NetWorkManager manager;
	private RequestQueue mRequestQueue;
	/**
	 * Needed by getParamers and by the map-based GET. It is created together with the queue in
	 * getRequestQueue, so it is set once the constructor has run.
	 */
	private Gson gson;
	private NetWorkManager() {
		// Calling getRequestQueue here also creates gson, so every public request method finds
		// both ready.
		mRequestQueue = getRequestQueue();
	}

	/**
	 * 获取NetWorkManager单例
	 */
	public static NetWorkManager getInstance() {
		// Checks once without the lock and again inside it, so concurrent first calls build only
		// one instance while later calls skip synchronization.
		if (manager == null) {
			synchronized (NetWorkManager.class){
				if (manager ==null){
					manager = new NetWorkManager();
				}
			}
		}
		return manager;
	}

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			// Built on the application context, so the queue does not hold on to an activity.
			mRequestQueue = Volley.newRequestQueue(MyApplication.getAppLication());
		}
		if (gson ==null){
			gson = new Gson();
		}
		return mRequestQueue;
	}

	public void postStringRequest(final String type, final Map<String, Object> params, final NetWorkerListener listener) {
		readUrls();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, baseUrl + "/" + type,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Any body that JSONObject cannot parse, such as an array or an HTML error
						// page, ends in the catch and reaches the listener as null, so callers
						// must treat null as failure.
						try {
							Log.i("zq", "请求结果:["+" "+type+" "+"]");
							Log.i("zq", "         " + response);
							Log.i("zq", "＿＿＿＿＿＿＿＿＿＿");
							listener.onResult(new JSONObject(response));
						} catch (Exception e) {
							e.printStackTrace();
							listener.onResult(null);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Timeouts, connection errors and non-2xx statuses all arrive here. The
						// listener gets null with no status code, so callers cannot tell these
						// apart from a parse failure.
						listener.onResult(null);
						Log.d("zq", "post_error_message:" + error.getMessage());
					}
				}) {
			@Override
			protected com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response) {
				Map<String, String> headers = response.headers;
				checkDeviceId(headers);
				return super.parseNetworkResponse(response);
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Headers are rebuilt when the request is sent, so a token saved after the request
				// was created is still picked up.
				return setRequestHeaders();
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Stays null if getParamers throws, because the exception is swallowed below.
				Map<String, String> params_request = null;

				try {
					// A null map from the caller becomes an empty one, because getParamers
					// iterates its argument's keys.
					if (params == null) {
						Map<String, Object> paramer = new HashMap<>();
						params_request = getParamers(paramer);
					}
					else {
						params_request = getParamers(params);
					}
				} catch (Exception e) {
				}
				return params_request;
			}
		};

		// A 15000 ms timeout with 0 retries means a slow server produces exactly one error
		// callback after 15 s, not a repeated POST. The 1.0 multiplier has no effect when there
		// are no retries.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
		// Tagging by type lets callers cancel pending requests for that endpoint with
		// RequestQueue.cancelAll(type).
		stringRequest.setTag(type);
		Log.i("zq", "- - - - - - - - - - - - - - - - - - - - - -  - - - - - -网络请求- - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
		Log.i("zq", "请求地址: " + baseUrl + "/" + type);
		mRequestQueue.add(stringRequest);
	}


	/**
	 * Same POST handling as postStringRequest, but the address is baseUrl_get followed by "/" and
	 * type, with no "/api" segment.
	 */
	public void postStringRequest5(final String type, final Map<String, Object> params, final NetWorkerListener listener) {
		readUrls();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, baseUrl_get + "/" + type,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							Log.i("zq", "请求结果:["+" "+type+" "+"]");
							Log.i("zq", "         " + response);
							Log.i("zq", "＿＿＿＿＿＿＿＿＿＿");
							listener.onResult(new JSONObject(response));
						} catch (Exception e) {
							e.printStackTrace();
							listener.onResult(null);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onResult(null);
						Log.d("zq", "post_error_message:" + error.getMessage());
					}
				}) {
			@Override
			protected com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response) {
				Map<String, String> headers = response.headers;
				checkDeviceId(headers);
				return super.parseNetworkResponse(response);
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return setRequestHeaders();
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params_request = null;

				try {
					if (params == null) {
						Map<String, Object> paramer = new HashMap<>();
						params_request = getParamers(paramer);
					}
					else {
						params_request = getParamers(params);
					}
				} catch (Exception e) {
				}
				return params_request;
			}
		};

		stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
		stringRequest.setTag(type);
		Log.i("zq", "- - - - - - - - - - - - - - - - - - - - - -  - - - - - -网络请求- - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
		Log.i("zq", "请求地址: " + baseUrl_get + "/" + type);
		mRequestQueue.add(stringRequest);
	}




	/**
	 * Bases for the GET-style servers, assigned only in readUrls, which each request method calls
	 * before reading them. baseUrl_get serves postStringRequest5, getStringRequest(String,
	 * NetWorkerListener) and getStringRequest3; baseUrl_get2 serves the map-based GET.
	 */
	private String baseUrl_get;
	private String baseUrl_get2;

	/**
	 * Reads the server addresses from the "http" preferences at each request, so an address scanned
	 * after an earlier request is used at once. The device platform's addresses keep their defaults
	 * until the preferences "baseUrl_get" and "baseUrl_get2" are set.
	 */
	private void readUrls() {
		SharedPreferences sharedPreferences = MyApplication.getAppLication().getSharedPreferences("http",Context.MODE_PRIVATE);
		baseUrl = sharedPreferences.getString("http","")+"/api";
		baseUrl_get = sharedPreferences.getString("baseUrl_get", "http://203.0.113.20:9001/");
		baseUrl_get2 = sharedPreferences.getString("baseUrl_get2", "http://203.0.113.10:9001/");
	}

	/**
	 * Identical to postStringRequest: same URL, parameters, headers and callbacks.
	 */
	public void postStringRequest2(final String type, final Map<String, Object> params, final NetWorkerListener listener) {
		readUrls();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, baseUrl + "/" + type,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							Log.i("zq", "请求结果:["+" "+type+" "+"]");
							Log.i("zq", "         " + response);
							Log.i("zq", "＿＿＿＿＿＿＿＿＿＿");
							listener.onResult(new JSONObject(response));
						} catch (Exception e) {
							e.printStackTrace();
							listener.onResult(null);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onResult(null);
						Log.d("zq", "post_error_message:" + error.getMessage());
					}
				}) {
			@Override
			protected com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response) {
				Map<String, String> headers = response.headers;
				checkDeviceId(headers);
				return super.parseNetworkResponse(response);
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return setRequestHeaders();
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params_request = null;

				try {
					if (params == null) {
						Map<String, Object> paramer = new HashMap<>();
						params_request = getParamers(paramer);
					}
					else {
						params_request = getParamers(params);
					}
				} catch (Exception e) {
				}
				return params_request;
			}
		};

		stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
		stringRequest.setTag(type);
		Log.i("zq", "- - - - - - - - - - - - - - - - - - - - - -  - - - - - -网络请求- - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
		Log.i("zq", "请求地址: " + baseUrl + "/" + type);
		mRequestQueue.add(stringRequest);
	}


	/**
	 * The url is appended to baseUrl_get with no separator, so it must already hold any path and
	 * query. A null url adds the text "null".
	 */
	public void getStringRequest(final String url, final NetWorkerListener listener) {
		readUrls();
		StringRequest stringRequest = new StringRequest(Request.Method.GET, baseUrl_get + url,new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {

				try {
					Log.i("zq", "请求结果:["+" "+url+" "+"]");
					Log.i("zq", "         " + result);
					Log.i("zq", "＿＿＿＿＿＿＿＿＿＿");
					listener.onResult(new JSONObject(result));
				} catch (Exception e) {
					e.printStackTrace();
					listener.onResult(null);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onResult(null);
				Log.d("zq", "get_error_message:" + error.getMessage());
			}
		}) {
			@Override
			protected com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response) {
				Map<String, String> headers = response.headers;
				checkDeviceId(headers);
				return super.parseNetworkResponse(response);
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return setRequestHeaders();
			}
		};
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
		// The tag is the url as passed, so cancelAll needs that same text.
		stringRequest.setTag(url);
		Log.i("zq", "- - - - - - - - - - - - - - - - - - - - - -  - - - - - -网络请求- - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
		Log.i("zq", "接口名称: " + baseUrl_get + url);
		mRequestQueue.add(stringRequest);
	}
	/**
	 * Same behaviour as getStringRequest(String, NetWorkerListener), against baseUrl_get.
	 */
	public void getStringRequest3(final String url, final NetWorkerListener listener) {
		readUrls();
		StringRequest stringRequest = new StringRequest(Request.Method.GET, baseUrl_get + url,new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {

				try {
					Log.i("zq", "请求结果:["+" "+url+" "+"]");
					Log.i("zq", "         " + result);
					Log.i("zq", "＿＿＿＿＿＿＿＿＿＿");
					listener.onResult(new JSONObject(result));
				} catch (Exception e) {
					e.printStackTrace();
					listener.onResult(null);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onResult(null);
				Log.d("zq", "get_error_message:" + error.getMessage());
			}
		}) {
			@Override
			protected com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response) {
				Map<String, String> headers = response.headers;
				checkDeviceId(headers);
				return super.parseNetworkResponse(response);
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return setRequestHeaders();
			}
		};
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
		stringRequest.setTag(url);
		Log.i("zq", "- - - - - - - - - - - - - - - - - - - - - -  - - - - - -网络请求- - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
		Log.i("zq", "接口名称: " + baseUrl_get + url);
		mRequestQueue.add(stringRequest);
	}

	/**
	 * Builds a query string from the map and sends it to baseUrl_get2. For example, type "list"
	 * with {"page": 2, "q": "a b", "tag": ""} gives "list?page=2&q=a%20b", with pairs in the map's
	 * iteration order. The empty "tag" is dropped.
	 */
	public void getStringRequest(final String type, final Map<String, Object> paramer, final NetWorkerListener listener) {
		readUrls();
		StringBuilder url = new StringBuilder();
		// The "?" is added even with no parameters, so a null or empty map leaves a trailing "?",
		// as in "list?".
		url.append(type + "?");
		if (paramer != null && paramer.size() > 0) {
			for (String key : paramer.keySet()) {
				Object object = paramer.get(key);
				if (object instanceof String) {
					if (!TextUtils.isEmpty((String) object)) {
						// Values are encoded with Uri.encode but keys are appended as given, so
						// keys must already be URL-safe.
						url.append(key + "=" + Uri.encode((String) object) + "&");
						Log.i("zq", "         " + key + "=" + object);
					}
				} else {
					if (object != null) {
						// Non-string values go through Gson first, so a list [1,2] is sent as the
						// encoded text of "[1,2]".
						url.append(key + "=" + Uri.encode(gson.toJson(object)) + "&");
						Log.i("zq", "         " + key + "=" + gson.toJson(object));
					}
				}
			}
			// Removes the last character, normally the trailing "&". If every value was skipped,
			// it removes the "?" instead, leaving just type.
			url.deleteCharAt(url.length() - 1);
		}

		StringRequest stringRequest = new StringRequest(Request.Method.GET, baseUrl_get2+ url.toString(),new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {

				try {
					Log.i("zq", "请求结果:["+" "+type+" "+"]");
					Log.i("zq", "         " + result);
					Log.i("zq", "＿＿＿＿＿＿＿＿＿＿");
					listener.onResult(new JSONObject(result));
				} catch (Exception e) {
					e.printStackTrace();
					listener.onResult(null);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onResult(null);
				Log.d("zq", "get_error_message:" + error.getMessage());
			}
		}) {
			@Override
			protected com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response) {
				Map<String, String> headers = response.headers;
				checkDeviceId(headers);
				return super.parseNetworkResponse(response);
			}
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return setRequestHeaders();
			}
		};
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
		stringRequest.setTag(url);
		Log.i("zq", "- - - - - - - - - - - - - - - - - - - - - -  - - - - - -网络请求- - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
		Log.i("zq", "接口名称: " + baseUrl_get2 + url);
		mRequestQueue.add(stringRequest);
	}

	/**
	 * Returns its argument unchanged, so getParamers iterates the caller's map itself, not a copy.
	 */
	private Map<String, Object> addCommonParams(Map<String, Object> paramer) {
		return  paramer;
	}

	/**
	 * Converts values to form strings. Strings pass through unless empty, other non-null values
	 * become Gson JSON, and null or empty values are omitted; for example, {"id": 7, "name": "",
	 * "note": null} becomes {"id": "7"}. A null map throws, which is why getParams replaces null
	 * with an empty map first.
	 */
	private Map<String, String> getParamers(Map<String, Object> params) throws Exception {
		Map<String, Object> added_pargramers = addCommonParams(params);
		Map<String, String> newParamers = new HashMap<>();
		for (String key : added_pargramers.keySet()) {
			Object object = added_pargramers.get(key);
			if (object instanceof String) {
				if (!TextUtils.isEmpty((String) object)) {
					newParamers.put(key, (String) object);
					Log.i("zq", "         " + key + "=" + object);
				}
			} else {
				if (object != null) {
					newParamers.put(key, gson.toJson(object));
					Log.i("zq", "         " + key + "=" + gson.toJson(object));
				}
			}
		}
		return newParamers;
	}

	/**
	 * Receives the parsed reply object, or null on any network or parse failure. Volley delivers
	 * it on the main thread.
	 */
	public static interface NetWorkerListener {
		void onResult(JSONObject jsonObject);
	}
	private void checkDeviceId(Map<String, String> headers) {

		if (headers != null) {
			for (String key : headers.keySet()) {
				String value = headers.get(key);
			}
			String deviceId = headers.get("EquipmentID");
		}
	}

	/**
	 * Builds a fresh header map per request. Token is read from the "IsLogin" preferences under
	 * "islogin" and is an empty string when nothing is stored; DeviceCode comes from
	 * DataCache.GetRegisterID().
	 */
	private Map<String, String> setRequestHeaders() {
				Map<String, String> headers = new HashMap<>();
				SharedPreferences sharedPreferences = MyApplication.getAppLication().getSharedPreferences("IsLogin", Context.MODE_PRIVATE);

				String Token = sharedPreferences.getString("islogin","");
				headers.put("DeviceCode", DataCache.GetRegisterID());
				Log.e("DeviceCode","DeviceCode"+DataCache.GetRegisterID());
				headers.put("Token", Token);
				return headers;
	}
}
