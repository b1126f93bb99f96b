/*
 * Gives React Native a new list holding one new UShareModule, built on the context passed in, each
 * time it is asked. The stub ReactActivity asks once in every onCreate and registers the modules
 * it gets back.
 */
package com.dorvodor.react_native_share;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers UShareModule with React Native.
 */
public class USharePackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new UShareModule(reactContext));
        return modules;
    }
}
