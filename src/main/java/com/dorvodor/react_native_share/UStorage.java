/*
 * Keeps one shared store across the app: a string-keyed map of objects, such as pending React
 * Native promises, and a map of app keys.
 */
package com.dorvodor.react_native_share;

import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Map;

public class UStorage {
    private static String TAG = "UStorage";
    private static UStorage _self = null;

    private Map<String, Object> _objmap = null;
    private ReadableMap mAppKeys;

    /**
     * Only the first instance built becomes the shared one and gets the map.
     */
    public UStorage(){
        synchronized(UStorage.class){
            if(_self == null) {
                _self = this;
                _self._objmap = new HashMap<String, Object>();
            }
        }
    }

    /**
     * Builds the shared instance if none exists yet, logging an error first.
     */
    public static UStorage getInstance() {
        synchronized(UStorage.class){
            if(_self == null) {
                Log.e(TAG, "UStorage is not inialized!!!");
                _self = new UStorage();
            }
            return _self;
        }
    }

    public void setObject(String key, Object obj) {
        _objmap.put(key, obj);
    }

    public boolean hasObject(String key) {
        return _objmap.containsKey(key);
    }

    public Object getObject(String key) {
        if(_objmap.containsKey(key)) {
            return _objmap.get(key);
        } else {
            return null;
        }
    }

    public void setAppKeys(ReadableMap appkeys) { mAppKeys = appkeys; }

    /**
     * Null when no keys were set.
     */
    public String getAppKeyData(String key) { return mAppKeys == null ? null : mAppKeys.getString(key); }

    public void updatePromise(String key, Promise promise) {
        setObject(key, promise);
    }

    /**
     * Null for absent keys and for non-Promise values, including a key cleared by storing null.
     */
    public Promise getPromise(String key) {
        Object obj = getObject(key);

        if(!(obj instanceof Promise)) {
            obj = null;
        }
        return (Promise)obj;
    }
}
