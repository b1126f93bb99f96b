// Stand-in for React Native's Arguments: makes the one map class, kept on a HashMap.
package com.facebook.react.bridge;

import java.util.HashMap;

public class Arguments {
    /**
     * Gives a plain Java map, where React Native's createMap gives a WritableNativeMap.
     */
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    private static class JavaOnlyMap extends HashMap<String, Object> implements WritableMap {
        @Override public boolean hasKey(String name) { return containsKey(name); }
        @Override public String getString(String name) { return (String) get(name); }
        @Override public HashMap<String, Object> toHashMap() { return new HashMap<>(this); }
        @Override public void putString(String key, String value) { put(key, value); }
        @Override public void putInt(String key, int value) { put(key, value); }
        @Override public void putNull(String key) { put(key, null); }
    }
}
