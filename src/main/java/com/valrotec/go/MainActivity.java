package com.valrotec.go;

import com.facebook.react.ReactActivity;

/**
 * The app's launcher: the React Native host activity.
 */
public class MainActivity extends ReactActivity {
}
