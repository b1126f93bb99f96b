/*
 * Serves as the app's Application. onCreate makes a UStorage before the framework's own onCreate
 * runs. getPackages hands the React host an immutable one-element list holding a new
 * USharePackage, so each call builds a fresh package.
 */
package com.valrotec.go;

import android.app.Application;

import com.dorvodor.react_native_share.USharePackage;
import com.dorvodor.react_native_share.UStorage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;

import java.util.Collections;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {
    @Override
    public void onCreate() {
        // The shared UStorage is made before anything asks for it.
        new UStorage();
        super.onCreate();
    }

    @Override
    public List<ReactPackage> getPackages() {
        return Collections.<ReactPackage>singletonList(new USharePackage());
    }
}
