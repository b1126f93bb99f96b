// Stand-in for React Native's ReadableMap: the arguments that JavaScript passes.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    boolean hasKey(String name);

    /** Null for a missing key. */
    String getString(String name);

    HashMap<String, Object> toHashMap();
}
