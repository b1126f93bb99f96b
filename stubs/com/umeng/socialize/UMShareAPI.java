// Stand-in for Umeng share's UMShareAPI: asks Android's PackageManager for each platform's app, starts
// it for a result to log in or share, and hands that result to the listener kept meanwhile.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    public static final int REQUEST_CODE = 10103;
    private static UMShareAPI instance;

    private SHARE_MEDIA platform;
    private UMAuthListener authListener;
    private UMShareListener shareListener;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            activity.getPackageManager().getPackageInfo(platform.appPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        if (!isInstall(activity, platform)) {
            listener.onError(platform, UMAuthListener.ACTION_GET_PROFILE, notInstalled(platform));
            return;
        }
        start(activity, platform, "com.umeng.socialize.GET_PROFILE", new Bundle());
        authListener = listener;
        shareListener = null;
    }

    void share(Activity activity, SHARE_MEDIA platform, Bundle content, UMShareListener listener) {
        listener.onStart(platform);
        if (!isInstall(activity, platform)) {
            listener.onError(platform, notInstalled(platform));
            return;
        }
        start(activity, platform, Intent.ACTION_SEND, content);
        shareListener = listener;
        authListener = null;
    }

    private static Throwable notInstalled(SHARE_MEDIA platform) {
        return new Throwable(platform + " app is not installed");
    }

    /**
     * Starts the platform's app with a plain intent and extras, where Umeng goes through each
     * platform's own SDK.
     */
    private void start(Activity activity, SHARE_MEDIA platform, String action, Bundle extras) {
        this.platform = platform;
        extras.putString("platform", platform.name());
        activity.startActivityForResult(new Intent(action).setPackage(platform.appPackage).putExtras(extras), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) return;
        boolean ok = resultCode == Activity.RESULT_OK;
        if (authListener != null) {
            UMAuthListener listener = authListener;
            authListener = null;
            if (!ok) {
                listener.onCancel(platform, UMAuthListener.ACTION_GET_PROFILE);
                return;
            }
            Map<String, String> info = new HashMap<>();
            Bundle extras = data == null ? null : data.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) info.put(key, extras.getString(key));
            }
            listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, info);
        } else if (shareListener != null) {
            UMShareListener listener = shareListener;
            shareListener = null;
            if (ok) listener.onResult(platform);
            else listener.onCancel(platform);
        }
    }
}
