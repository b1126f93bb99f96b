// Stand-in for React Native's ReactApplication: the app's Application gives its packages.
package com.facebook.react;

import java.util.List;

public interface ReactApplication {
    /**
     * React Native's interface has getReactNativeHost instead.
     */
    List<ReactPackage> getPackages();
}
