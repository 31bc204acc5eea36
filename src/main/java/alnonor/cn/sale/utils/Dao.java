/*
 * Keeps a list of company names as a JSON array string under key company in the cache preferences
 * file, so the list survives restarts. save appends a name unless it is empty or already present.
 * getAll reads the list back in insertion order, and delete removes a matching entry. Each call
 * re-reads and rewrites the whole array.
 */
package alnonor.cn.sale.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Dao {

    public static String CHACHE = "cache";
    public static String COMPANY = "company";

    public static void save(Context context,String companyName) {
        SharedPreferences sp = context.getSharedPreferences(CHACHE, Context.MODE_PRIVATE);
        // A missing value defaults to "[]", so the first save starts from an empty array.
        String savedNames = sp.getString(COMPANY, "[]");
        if(TextUtils.isEmpty(companyName)){
            return;
        }else {
            JSONArray jsonArray = null;
            try {
                // If the stored text is not valid JSON, the exception is printed and nothing is
                // saved.
                jsonArray = new JSONArray(savedNames);
                // skip names already stored as a whole entry
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (jsonArray.optString(i).equals(companyName)) {
                        return;
                    }
                }
                jsonArray.put(companyName);
                // apply writes to disk asynchronously, but later reads through these preferences
                // see the new value at once.
                sp.edit().putString(COMPANY, jsonArray.toString()).apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * An unparseable stored value yields an empty list, because the exception is thrown before any
     * element is added.
     */
    public static ArrayList<String> getAll(Context context) {
        ArrayList<String> arrayList = new ArrayList<>();
        SharedPreferences sp = context.getSharedPreferences(CHACHE, Context.MODE_PRIVATE);
        String shops = sp.getString(COMPANY, "[]");
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(shops);
            if (jsonArray.length() != 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    arrayList.add(jsonArray.optString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * JSONArray.remove exists only from API 19, which is why the method targets KITKAT.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void delete(Context context, String companyname) {
        ArrayList<String> arrayList = new ArrayList<>();
        SharedPreferences sp = context.getSharedPreferences(CHACHE, Context.MODE_PRIVATE);
        String shops = sp.getString(COMPANY, "[]");
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(shops);
            if (jsonArray.length() != 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String cache = jsonArray.optString(i);
                    if(cache.equals(companyname)){
                        // Only the first match is removed. save never stores duplicates, so there
                        // is at most one. If the name is not found, nothing is written.
                        jsonArray.remove(i);
                        sp.edit().putString(COMPANY, jsonArray.toString()).apply();
                        return;
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
