/*
 * Static accessors over one SharedPreferences store for login details, each value kept as a
 * string. sp must be assigned before any call, otherwise the access on a null field throws
 * NullPointerException. Getters return an empty string for a missing key. Setters write with
 * commit, which saves synchronously, and its result is ignored.
 */
package alnonor.cn.sale.net;

import android.content.SharedPreferences;

import alnonor.cn.sale.utils.StringUtils;

public class SPF {

	public static SharedPreferences sp;

	public static final String KEY_TOKEN="Token";
	public static final String KEY_IMEI="IMEI";
	public static final String KEY_ID="Id";
	public static final String KEY_USER_NAME="UserName";
	public static final String KEY_FIRM_TYPE="FirmType";
	public static final String KEY_FIRM_NAME="FirmName";

	public static String getToken() {
		return sp.getString(KEY_TOKEN, "");
	}

	public static void setToken(String token) {
		sp.edit().putString(KEY_TOKEN, token).commit();
	}

	public static String getIMEI() {
		return sp.getString(KEY_IMEI, "");
	}

	public static void setIMEI(String imei) {
		sp.edit().putString(KEY_IMEI, imei).commit();
	}

	public static void setId(String id){
		sp.edit().putString(KEY_ID,id).commit();
	}

	public static String getId(){
		return sp.getString(KEY_ID,"");
	}

	public static String getUserName(){
		return sp.getString(KEY_USER_NAME,"");
	}

	public static void setUserName(String userName){
		sp.edit().putString(KEY_USER_NAME,userName).commit();
	}

	public static String getFirmType(){
		return  sp.getString(KEY_FIRM_TYPE,"");
	}

	public static void setFirmType(String firmType){
		sp.edit().putString(KEY_FIRM_TYPE,firmType).commit();
	}

	public static String getFirmName(){
		return sp.getString(KEY_FIRM_NAME,"");
	}

	public static void setFirmName(String firmName){
		sp.edit().putString(KEY_FIRM_NAME,firmName).commit();
	}

	/**
	 * Logged in means a non-empty stored Id, as judged by StringUtils.isNullOrEmpty; the token is
	 * not checked.
	 */
	public static boolean isLogin(){
		return !StringUtils.isNullOrEmpty(getId());
	}
}
