/*
 * Reads and writes small values in SharedPreferences. It stores the JPush registration ID in the
 * dataCache file using the application context, and reads a company name from a separate FirmName
 * file.
 */
package alnonor.cn.sale.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;

import alnonor.cn.sale.base.MyApplication;

public class DataCache {
    public static void SetRegisterID(){
        Context context= MyApplication.getAppLication();
        SharedPreferences share = context.getSharedPreferences("dataCache", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        // commit writes synchronously, so the ID is on disk when this returns.
        edit.putString("registrationID", JPushInterface.getRegistrationID(context)).commit();
    }

    public static String GetRegisterID(){
        Context context=MyApplication.getAppLication();
        SharedPreferences share = context.getSharedPreferences("dataCache",Context.MODE_PRIVATE);
        // Returns "" until SetRegisterID has run at least once.
        return share.getString("registrationID", "");
    }

    public static String getCompanyName(Context context){
        SharedPreferences share = context.getSharedPreferences("FirmName",Context.MODE_PRIVATE);
        // Returns "" when no firm name has been stored.
        return share.getString("FirmName", "");
    }
}
