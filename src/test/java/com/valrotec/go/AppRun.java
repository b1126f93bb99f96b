/*
 * Each AppRun writes its own temporary APK and launches MainActivity through Robolectric, so every
 * test gets a fresh module to call. The constructor must finish before register, install or any
 * module call. Answer is the Promise handed to module calls: it keeps the last value, sorts map
 * answers by key and lets a test block until the first answer arrives. analytics reads ShadowLog,
 * which Robolectric shares for the whole test, so it also holds lines from earlier runs in the
 * same test.
 */
package com.valrotec.go;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.dorvodor.react_native_share.UShareModule;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Does the host's part for the tests and the example: lays the APK, launches the app, takes the module
 * as JavaScript reaches it, and holds what each call answered (a map with its keys sorted).
 */
public class AppRun {
    /**
     * The Robolectric application that every AppRun in one test shares; sourceDir and the granted
     * permission are set on it.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final UShareModule module;

    /** channelEntry: the APK's META-INF/channel_ entry, or null for none. */
    public AppRun(String channelEntry) throws IOException {
        // The APK holds a single empty entry: the channel entry when one is given, otherwise
        // classes.dex. With null, the APK has no channel entry, and UShareModuleTest expects
        // channel 100000 in that case.
        File apk = File.createTempFile("app", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry(channelEntry == null ? "classes.dex" : channelEntry));
        }
        // Points the application at this temporary file, so any read of the app's own APK reads
        // this one.
        app.getApplicationInfo().sourceDir = apk.getPath();
        // Granted before launch, so the permission is already held when the first module call
        // comes.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // setup runs create, start and resume. By the time it returns, the stub ReactActivity has
        // registered the modules and onHostResume has set the current activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // getNativeModule gives null when no UShareModule was registered, and every later module
        // call would then throw.
        module = activity.getReactContext().getNativeModule(UShareModule.class);
    }

    /** registerApp with test keys; url_api is the app server's address. */
    public Answer register(String urlApi) {
        Answer answer = new Answer();
        // Fixed test keys given as key, value pairs; only url_api changes from test to test.
        module.registerApp(map("wx_appid", "wx0001", "wx_secret", "wxsecret", "wx_partnerid", "1900000109",
                "um_appkey", "umkey", "qq_appid", "qq0001", "qq_secret", "qqsecret",
                "sina_appid", "sina0001", "sina_secret", "sinasecret", "sina_redirect", "http://sns.example/cb",
                "url_api", urlApi), answer);
        return answer;
    }

    /**
     * Reads the arguments as key, value pairs, for example map("a","1","b","2") gives {a=1, b=2}.
     * A repeated key keeps its later value, and an odd count throws ArrayIndexOutOfBoundsException
     * when it reaches the last key.
     */
    public static WritableMap map(String... keysAndValues) {
        WritableMap map = Arguments.createMap();
        for (int i = 0; i < keysAndValues.length; i += 2) map.putString(keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** Installs another app (WeChat, QQ, Weibo) in the PackageManager. */
    public void install(String packageName, int versionCode) {
        // Only the package name and version code are set; WeChatTest reads this version code back
        // as WeChat's API version.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** What reached analytics, one line a call. */
    public static List<String> analytics() {
        List<String> calls = new ArrayList<>();
        // Takes every line logged under the tag "MobclickAgent" since the last ShadowLog.clear, in
        // the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) calls.add(item.msg);
        return calls;
    }

    /**
     * Records a call's answer. The latch of one lets a test wait for an answer given on another
     * thread; later answers overwrite value, but the latch stays released.
     */
    public static class Answer implements Promise {
        private final CountDownLatch done = new CountDownLatch(1);
        public Object value;
        public String rejectCode;

        @Override public void resolve(Object value) {
            // A ReadableMap is copied into a TreeMap, so toString lists its keys sorted, for
            // example {errCode=-2, errStr=cancel, plat=wxpay}; any other value is kept as given.
            this.value = value instanceof ReadableMap ? new TreeMap<>(((ReadableMap) value).toHashMap()) : value;
            done.countDown();
        }

        /**
         * The message goes into value and the code into rejectCode, so tests check a rejection
         * through rejectCode.
         */
        @Override public void reject(String code, String message) {
            rejectCode = code;
            value = message;
            done.countDown();
        }

        public boolean answered() throws InterruptedException {
            // Waits at most 5 seconds and gives false if neither resolve nor reject came in that
            // time.
            return done.await(5, TimeUnit.SECONDS);
        }

        @Override public String toString() {
            // A resolved answer prints as its value alone, and a rejected one as, for example,
            // "rejected -1: message".
            return rejectCode == null ? String.valueOf(value) : "rejected " + rejectCode + ": " + value;
        }
    }
}
