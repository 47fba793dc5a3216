/*
 * Holds attribution values as static strings that AppActivity reads and passes to Lua, gives out
 * one lazily created shared instance, and turns org.json trees into plain Java maps and lists. The
 * conversion recurses: toMap and toList call each other once per level of nesting.
 */
package com.raldanex.app.utils;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdSDKManager {

    /**
     * Read by AppActivity.getAFDelayLink and getAFDelayLinkSync, which send "-1" to Lua until
     * something assigns a value.
     */
    static public String af_delaylink = "-1";
    static public String af_delaylinkSub = "0";
    static public String afReferrerCustomerId="";
    static public String afReferrerFlyerId="";
    private static Context context = null;
    static public String m_gaid = "";

    private static AdSDKManager instance = null;
    private AdSDKManager(){
    }
    public void initAf(Context mInstance ,Handler myHandler){
    }
    /**
     * Synchronized, so two threads calling at once cannot each build an instance; the first call
     * creates it and later calls return the same object.
     */
    public  static synchronized AdSDKManager getInstance() {

        if(instance == null) {
            instance = new AdSDKManager();
        }
        return instance;
    }
    private static final String AF_DEV_KEY = "";
    private static Handler m_handler = null;


    static public void sendAFEvent(String eventName, String eventValue){
    }
    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> retMap = new HashMap<String, Object>();

        if(json != JSONObject.NULL) {
            retMap = toMap(json);
        }
        return retMap;
    }
    /**
     * Walks every key and replaces nested JSONArray values with Lists and nested JSONObject values
     * with Maps; strings, numbers and booleans are kept as they are. For example,
     * {"a":[1,{"b":2}]} becomes {a=[1, {b=2}]}.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        Iterator<String> keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Keeps the array's order by index; an empty array gives an empty list.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for(int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }
}
