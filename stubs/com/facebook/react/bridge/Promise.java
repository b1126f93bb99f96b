// Stand-in for React Native's Promise: the host's answer slot for one JavaScript call.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    /**
     * Only one of React Native's several reject overloads.
     */
    void reject(String code, String message);
}
