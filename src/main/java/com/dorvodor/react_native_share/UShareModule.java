/*
 * Connects React Native calls to social login, sharing, analytics and payment SDKs, and returns
 * every outcome through a Promise. registerApp must run first: it stores the key map that
 * getAppKeys reads and runs the one-time pluginInitialize. Methods that check bInitialized reject
 * with "-1" until then. Share, login and pay calls park their Promise in UStorage under
 * "sharePromise", "authPromise" or "payPromise" and then launch the SDK action. The listeners or
 * the payment thread later fetch that Promise, resolve it and store null in its place. Activity
 * results go to UMShareAPI, and host resume/pause go to MobclickAgent.
 */
package com.dorvodor.react_native_share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class UShareModule extends ReactContextBaseJavaModule implements ActivityEventListener, LifecycleEventListener {

    private static String TAG = "UShareModule";
    /**
     * Built once in pluginInitialize from the wx_appid key. The IWXAPI query methods below read it
     * only after the bInitialized gate, so it is set whenever they use it.
     */
    private IWXAPI api = null;
    /**
     * Reassigned to the current Activity by most entry points before use. It holds whichever
     * Activity was in front at the last call, not the application context.
     */
    private Context mContext;
    ReactApplicationContext reactContext;
    /**
     * Boxed flag set to false in the constructor, so the unboxing checks never meet null.
     * pluginInitialize flips it to true once and nothing resets it.
     */
    private Boolean bInitialized;
    /**
     * Channel string from getRealChannelID. It is computed once during initialization and passed
     * into the analytics configuration.
     */
    String channelid = null;
    /**
     * Key map handed over by registerApp. getAppKeys dereferences it, so any path that reaches
     * getAppKeys before registerApp fails.
     */
    private ReadableMap mAppKeys;

    public UShareModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Registering for lifecycle and activity events on the bridge context is what makes React
        // Native call onActivityResult, onHostResume and onHostPause below.
        reactContext.addLifecycleEventListener(this);
        reactContext.addActivityEventListener(this);
        this.reactContext = reactContext;
        bInitialized = false;
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to UMShareAPI. Share and login flows that finish in
        // another Activity need this to report back to the listener passed to the SDK.
        UMShareAPI.get(getCurrentActivity()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onHostResume() {
        // Analytics session tracking follows the host Activity: resume here and pause in
        // onHostPause, both against the current Activity.
        MobclickAgent.onResume(getCurrentActivity());
    }

    @Override
    public void onHostPause() {
        MobclickAgent.onPause(getCurrentActivity());
    }

    @Override
    public void onHostDestroy() {
    }

    /**
     * Shared by every ShareAction in share(). Each outcome resolves, never rejects, the Promise
     * stored under "sharePromise" and then stores null there, so a second callback for the same
     * share only logs. retcode is 1 on success and 0 on error or cancel, and plat holds
     * platform.toString().
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            WritableMap jr = Arguments.createMap();
            jr.putInt("retcode", 1);
            jr.putString("plat", platform.toString());
            jr.putNull("retval");
            Promise mPromise = UStorage.getInstance().getPromise("sharePromise");
            if (mPromise == null)
                Log.d(TAG, "Share promise invalid !");
            else {
                mPromise.resolve(jr);
                UStorage.getInstance().updatePromise("sharePromise", null);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            WritableMap jr = Arguments.createMap();
            jr.putInt("retcode", 0);
            jr.putString("plat", platform.toString());
            // retval joins a fixed prefix with the throwable's message; a null message yields the
            // prefix followed by "null".
            jr.putString("retval", "分享失败了"+t.getMessage());
            Promise mPromise = UStorage.getInstance().getPromise("sharePromise");
            if (mPromise == null)
                Log.d(TAG, "Share promise invalid !");
            else {
                mPromise.resolve(jr);
                UStorage.getInstance().updatePromise("sharePromise", null);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            WritableMap jr = Arguments.createMap();
            jr.putInt("retcode", 0);
            jr.putString("plat", platform.toString());
            jr.putString("retval", "分享取消了");
            Promise mPromise = UStorage.getInstance().getPromise("sharePromise");
            if (mPromise == null)
                Log.d(TAG, "Share promise invalid !");
            else {
                mPromise.resolve(jr);
                UStorage.getInstance().updatePromise("sharePromise", null);
            }
        }
    };

    /**
     * Receives the getPlatformInfo results started by wbLogin and qqLogin and resolves the
     * "authPromise" entry. Failures also resolve rather than reject, with only an error field set
     * to "error" or "cancel". A JS caller therefore sees success and failure in the same then
     * branch, told apart by which keys are present.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            //开始授权的回调
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            WritableMap jr = Arguments.createMap();
            // Copies six entries out of the SDK map; icon_url takes the avatar_hd entry. A key
            // absent from data becomes a null value in the result.
            jr.putString("uid", data.get("uid"));
            jr.putString("name", data.get("name"));
            jr.putString("icon_url", data.get("avatar_hd"));
            jr.putString("gender", data.get("gender"));
            jr.putString("access_token", data.get("access_token"));
            jr.putString("refresh_token", data.get("refresh_token"));
            Promise mPromise = UStorage.getInstance().getPromise("authPromise");
            if (mPromise == null)
                Log.d(TAG, "Auth promise invalid !");
            else {
                mPromise.resolve(jr);
                UStorage.getInstance().updatePromise("authPromise", null);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            WritableMap jr = Arguments.createMap();
            jr.putString("error", "error");
            Promise mPromise = UStorage.getInstance().getPromise("authPromise");
            if (mPromise == null)
                Log.d(TAG, "Auth promise invalid !");
            else {
                mPromise.resolve(jr);
                UStorage.getInstance().updatePromise("authPromise", null);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            WritableMap jr = Arguments.createMap();
            jr.putString("error", "cancel");
            Promise mPromise = UStorage.getInstance().getPromise("authPromise");
            if (mPromise == null)
                Log.d(TAG, "Auth promise invalid !");
            else {
                mPromise.resolve(jr);
                UStorage.getInstance().updatePromise("authPromise", null);
            }
        }
    };

    /**
     * Builds a JSON string {"mac":...,"device_id":...}. device_id falls back from the telephony
     * device id to the Wi-Fi MAC and then to Settings.Secure.ANDROID_ID, each step taken only when
     * the previous value is null or empty. Any exception, including a SecurityException from a
     * missing permission, returns null instead of partial JSON.
     */
    private String getDeviceInfo(Context context) {
        try {
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            String device_id = tm.getDeviceId();

            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);

            String mac = wifi.getConnectionInfo().getMacAddress();
            // mac is stored before the fallbacks run, so the "mac" key always holds the Wi-Fi
            // value, even when that value also becomes device_id.
            json.put("mac", mac);

            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }

            if (TextUtils.isEmpty(device_id)) {
                device_id = Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);

            return json.toString();
        } catch (SecurityException e) {
        }   catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 渠道号取自 APK 中 META-INF/channel_xxx 条目名的下划线之后部分
    private String getRealChannelID()
    {
        // Scans the entries of the installed APK at sourceDir and keeps the first name that starts
        // with "META-INF/channel". Trace: "META-INF/channel_abc" splits on "_" into
        // ["META-INF/channel","abc"], and the substring after the first underscore gives "abc";
        // "META-INF/channel_a_b" gives "a_b". With no match, an IOException, or a name with no
        // text after the underscore (e.g. "META-INF/channel_"), split yields one piece and
        // "100000" is returned.
        mContext = getCurrentActivity();
        ZipFile zipfile = null;
        ApplicationInfo appinfo = mContext.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        String ret = "";
        try{
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while(entries.hasMoreElements()){
                ZipEntry entry = ((ZipEntry)entries.nextElement());
                String entryName = entry.getName();
                if(entryName.startsWith("META-INF/channel")){
                    ret = entryName;
                    break;
                }
            }
        }catch(IOException e){
            e.printStackTrace();
        }finally{
            // The finally block closes the zip on both the success and the IOException path; a
            // failed open leaves zipfile null and ret empty.
            if(zipfile != null){
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String[] splits = ret.split("_");
        if (splits == null || splits.length < 2)
            return "100000";
        return ret.substring(splits[0].length()+1);
    }

    /**
     * The body runs once per module instance, guarded by bInitialized, which is set first. It
     * needs mAppKeys for wx_appid, um_appkey and the sina and qq entries, and a current Activity
     * for getDeviceInfo and getRealChannelID. channelid must be computed before
     * startWithConfigure, which takes it. A later registerApp with new keys updates mAppKeys but
     * does not reconfigure the SDKs set up here.
     */
    private void pluginInitialize(){
        if(!bInitialized) {
            bInitialized = true;
            api = WXAPIFactory.createWXAPI(getReactApplicationContext().getBaseContext(), getAppKeys("wx_appid"), true);
            mContext = getCurrentActivity();
            String umeng_token = getDeviceInfo(mContext);
            // The device JSON is only logged here; getUmengOID rebuilds it on demand.
            Log.d("umeng", String.valueOf(umeng_token));
            UMShareAPI.get(mContext);
            Config.DEBUG = true;
            channelid = getRealChannelID();
            MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(mContext, getAppKeys("um_appkey"), channelid));

            MobclickAgent.setDebugMode(true);
            PlatformConfig.setWeixin(getAppKeys("wx_appid"), getAppKeys("wx_secret"));
            PlatformConfig.setSinaWeibo(getAppKeys("sina_appid"), getAppKeys("sina_secret"), getAppKeys("sina_redirect"));
            PlatformConfig.setQQZone(getAppKeys("qq_appid"), getAppKeys("qq_secret"));
        }
    }

    @Override
    public String getName() {
        // JS reaches this module as NativeModules.UShareModule, so changing this string breaks
        // every JS caller.
        return "UShareModule";
    }

    /**
     * 初始化
     */
    @ReactMethod
    public void registerApp(ReadableMap appKeys, Promise promise){
        // Keys are stored before pluginInitialize because initialization reads them through
        // getAppKeys. A repeat call still resolves true, but only the stored keys change.
        mAppKeys = appKeys;
        UStorage.getInstance().setAppKeys(mAppKeys);
        pluginInitialize();
        promise.resolve(true);
    }

    /**
     * 获取友盟ID
     */
    @ReactMethod
    public void getUmengOID(Promise promise) {
        // Resolves with the string getDeviceInfo builds, e.g. {"mac":"...","device_id":"..."}, or
        // with null if building it threw.
        if (!bInitialized) {
            promise.reject("-1", "Call registerApp first!");
            return;
        }
        mContext = getCurrentActivity();
        String umeng_token = getDeviceInfo(mContext);
        Log.d("umeng", String.valueOf(umeng_token));
        promise.resolve(umeng_token);
    }

    /**
     * attr is a JSON object string whose keys are trimmed into an insertion-ordered map, e.g. {"
     * amount ":5} becomes {amount=5}; keys that collide after trimming keep the later value. A
     * null attr or the literal "null" records the event with no attributes. A parse failure only
     * logs and records nothing, yet the promise still resolves with retcode 0, the same as
     * success.
     */
    @ReactMethod
    public void countEvent(ReadableMap args, Promise promise) {
        String eventId = args.getString("eventid");
        String attrString = args.getString("attr");

        if (attrString != null && !"null".equals(attrString)) {
            try {
                JSONObject jr = new JSONObject(attrString);
                HashMap m = new LinkedHashMap<>();
                for (Iterator<String> keyStr = jr.keys(); keyStr.hasNext(); ) {
                    String key = keyStr.next();
                    m.put(key.trim(), jr.get(key));
                }
                MobclickAgent.onEvent(getCurrentActivity(), eventId, m);
            } catch (JSONException e) {
                Log.d(TAG, "Can't convert attrString to HashMap when countEvent" + eventId + ":" + e.getMessage());
            }
        } else
            MobclickAgent.onEvent(getCurrentActivity(), eventId);

        WritableMap jr = Arguments.createMap();
        jr.putInt("retcode", 0);
        jr.putNull("retval");
        promise.resolve(jr);
    }


    /**
     * 微信是否安装了
     */
    @ReactMethod
    public void isWXAppInstalled(Promise promise){
        if (!bInitialized) {
            promise.reject("-1", "Call registerApp first!");
            return;
        }
        // Answered by the IWXAPI built in pluginInitialize, which is why the initialization gate
        // comes first.
        promise.resolve(api.isWXAppInstalled());
    }

    @ReactMethod
    public void isPlatInstalled(ReadableMap args, Promise promise){
        if (!bInitialized) {
            promise.reject("-1", "Call registerApp first!");
            return;
        }
        // Maps plat case-insensitively to a SHARE_MEDIA value and asks UMShareAPI on the UI
        // thread, resolving from there. A plat outside the five known names resolves true, because
        // ret starts true and no branch changes it.
        mContext = getCurrentActivity();
        final String plat = args.getString("plat");
        Runnable runnable = new Runnable() {
            @Override public void run() {
                boolean ret = true;
                Activity ctx = getCurrentActivity();
                UMShareAPI umapi = UMShareAPI.get(ctx);
                if (plat.equalsIgnoreCase("wxsession"))
                    ret = umapi.isInstall(ctx, SHARE_MEDIA.WEIXIN);
                else if (plat.equalsIgnoreCase("wxtimeline"))
                    ret = umapi.isInstall(ctx, SHARE_MEDIA.WEIXIN_CIRCLE);
                else if (plat.equalsIgnoreCase("qq"))
                    ret = umapi.isInstall(ctx, SHARE_MEDIA.QQ);
                else if (plat.equalsIgnoreCase("qzone"))
                    ret = umapi.isInstall(ctx, SHARE_MEDIA.QZONE);
                else if (plat.equalsIgnoreCase("sina"))
                    ret = umapi.isInstall(ctx, SHARE_MEDIA.SINA);

                promise.resolve(ret);
            }
        };
        // getCurrentActivity() must be non-null at this point; the runnable fetches the Activity
        // again when it runs.
        getCurrentActivity().runOnUiThread(runnable);
    }

    /**
     * 获取api 版本兼容
     */
    @ReactMethod
    public void getApiVersion(Promise promise){
        if (!bInitialized) {
            promise.reject("-1", "Call registerApp first!");
            return;
        }
        // Resolves with the integer that getWXAppSupportAPI returns from the shared IWXAPI.
        promise.resolve(api.getWXAppSupportAPI());
    }

    /**
     * 打开微信
     */
    @ReactMethod
    public void openWXApp(Promise promise){
        if (!bInitialized) {
            promise.reject("-1", "Call registerApp first!");
            return;
        }
        // Resolves with openWXApp's boolean result, not with any later state of the launched app.
        promise.resolve(api.openWXApp());
    }

    /**
     * 微信支持api
     */
    @ReactMethod
    public void isWXAppSupportApi(Promise promise){
        if (!bInitialized) {
            promise.reject("-1", "Call registerApp first!");
            return;
        }
        promise.resolve(api.isWXAppSupportAPI());
    }

    /**
     * 微博登录
     */
    @ReactMethod
    synchronized public void wbLogin(Promise promise){
        if (!bInitialized) {
            promise.reject("-1", "Call registerApp first!");
            return;
        }
        // synchronized serialises the check, log and replace of the shared promise slot against
        // the other synchronized methods on this instance. umAuthListener resolves the slot once
        // getPlatformInfo reports back.
        mContext = getCurrentActivity();

        // A pending promise here means an earlier login has not called back. It is only logged and
        // then overwritten, so umAuthListener will not resolve the earlier caller.
        Promise mPromise = UStorage.getInstance().getPromise("authPromise");
        if (mPromise != null)
            Log.e(TAG, "Try new auth action after an auth action!");
        UStorage.getInstance().updatePromise("authPromise", promise);

        Runnable runnable = new Runnable() {
            @Override public void run() {
                UMShareAPI mShareAPI = UMShareAPI.get(getCurrentActivity());
                mShareAPI.getPlatformInfo(getCurrentActivity(), SHARE_MEDIA.SINA, umAuthListener);
            }
        };
        getCurrentActivity().runOnUiThread(runnable);
    }

    /**
     * QQ登录
     */
    @ReactMethod
    synchronized public void qqLogin(Promise promise){
        if (!bInitialized) {
            promise.reject("-1", "Call registerApp first!");
            return;
        }
        // Same flow as wbLogin with SHARE_MEDIA.QQ. Both use the single "authPromise" slot, so a
        // QQ login and a Sina login cannot both be pending without one replacing the other.
        mContext = getCurrentActivity();

        Promise mPromise = UStorage.getInstance().getPromise("authPromise");
        if (mPromise != null)
            Log.e(TAG, "Try new auth action after an auth action!");
        UStorage.getInstance().updatePromise("authPromise", promise);

        Runnable runnable = new Runnable() {
            @Override public void run() {
                UMShareAPI mShareAPI = UMShareAPI.get(getCurrentActivity());
                mShareAPI.getPlatformInfo(getCurrentActivity(), SHARE_MEDIA.QQ, umAuthListener);
            }
        };
        getCurrentActivity().runOnUiThread(runnable);
    }

    /**
     * 微信登录
     */
    @ReactMethod
    synchronized public void wxLogin(Promise promise){
        if (!bInitialized) {
            promise.reject("-1", "Call registerApp first!");
            return;
        }
        // Unlike the other logins, the request goes straight through a fresh IWXAPI rather than
        // UMShareAPI. umAuthListener is not involved, and nothing in this method resolves the
        // stored "authPromise".
        mContext = getCurrentActivity();

        Promise mPromise = UStorage.getInstance().getPromise("authPromise");
        if (mPromise != null)
            Log.e(TAG, "Try new auth action after an auth action!");
        UStorage.getInstance().updatePromise("authPromise", promise);

        IWXAPI wxapi = WXAPIFactory.createWXAPI(mContext, null);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "com_example.app";
        // registerApp with wx_appid has to come before sendReq on this fresh instance, which was
        // created without an app id.
        wxapi.registerApp(getAppKeys("wx_appid"));
        wxapi.sendReq(req);
    }

    /**
     * 分享
     */
    @ReactMethod
    synchronized public void share(ReadableMap args, Promise promise){
        if (!bInitialized) {
            promise.reject("-1", "Call registerApp first!");
            return;
        }

        // Reads plat, title, message, img and url, claims the "sharePromise" slot and runs the
        // ShareAction on the UI thread; umShareListener resolves the promise. An unrecognised or
        // differently spelled plat leaves sm null and opens a share board listing five platforms
        // instead of sharing directly.
        final String plat = args.getString("plat");
        final String title = args.getString("title");
        final String message = args.getString("message");
        final String imagestr = args.getString("img");
        final String urlstr = args.getString("url");

        mContext = getCurrentActivity();
        Promise mPromise = UStorage.getInstance().getPromise("sharePromise");
        if (mPromise != null)
            Log.e(TAG, "Try new share action when last not ended!");
        UStorage.getInstance().updatePromise("sharePromise", promise);

        SHARE_MEDIA plattype = null;
        if (plat.equalsIgnoreCase("wxsession"))
            plattype = SHARE_MEDIA.WEIXIN;
        else if (plat.equalsIgnoreCase("wxtimeline"))
            plattype = SHARE_MEDIA.WEIXIN_CIRCLE;
        else if (plat.equalsIgnoreCase("qq"))
            plattype = SHARE_MEDIA.QQ;
        else if (plat.equalsIgnoreCase("qzone"))
            plattype = SHARE_MEDIA.QZONE;
        else if (plat.equalsIgnoreCase("sina"))
            plattype = SHARE_MEDIA.SINA;

        final SHARE_MEDIA sm = plattype;
        final String msg = (sm == SHARE_MEDIA.SINA) ? (message + " " + urlstr) : message;

        Runnable runnable = new Runnable() {
            @Override public void run() {
                // Used only on the board path. Whatever platform the user taps gets a UMWeb link
                // card with title, thumbnail and msg, reported through umShareListener.
                ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        UMImage umimg = new UMImage(getCurrentActivity(), imagestr);
                        UMWeb web = new UMWeb(urlstr);
                        web.setTitle(title);//标题
                        web.setThumb(umimg);  //缩略图
                        web.setDescription(msg);//描述
                        new ShareAction(getCurrentActivity())
                                .setPlatform(share_media)
                                .setCallback(umShareListener)
                                .withMedia(web)
                                .share();
                    }
                };
                if (sm == null) {
                    Log.d(TAG, "no share media set, open share board!");
                    new ShareAction(getCurrentActivity())
                            .setDisplayList(SHARE_MEDIA.SINA,
                                    SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                                    SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setShareboardclickCallback(shareBoardlistener)
                            .open();
                } else {
                    Log.d(TAG, "share to " + sm.toString());
                    // This string test matches the sm == SHARE_MEDIA.SINA case, since only "sina"
                    // maps to that value.
                    if (plat.equalsIgnoreCase("sina")) {
                        new ShareAction(getCurrentActivity())
                                .setPlatform(sm)
                                .setCallback(umShareListener)
                                .withMedia(new UMImage(getCurrentActivity(), imagestr))
                                .withText(msg)
                                .share();
                    } else {
                        UMImage umimg = new UMImage(getCurrentActivity(), imagestr);
                        UMWeb web = new UMWeb(urlstr);
                        web.setTitle(title);//标题
                        web.setThumb(umimg);  //缩略图
                        web.setDescription(msg);//描述
                        new ShareAction(getCurrentActivity())
                                .setPlatform(sm)
                                .setCallback(umShareListener)
                                .withMedia(web)
                                .share();
                    }
                }
            }
        };
        getCurrentActivity().runOnUiThread(runnable);
    }

    /**
     * md5加密
     */
    static public final String getMessageDigest(byte[] buffer) {
        // Returns the MD5 of buffer as 32 lowercase hex characters, or null if no digest can be
        // made. Each byte gives two characters, high nibble first: byte 0xA3 (-93) widens to
        // 0xFFFFFFA3, then >>> 4 and & 0xf give 0xA, and & 0xf alone gives 0x3, so it writes "a3".
        // The & 0xf mask keeps sign extension out of the array index.
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        String s = null;
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(buffer);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            s = new String(str);
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * 随机串（随机数的md5）
     */
    private String genNonceStr() {
        // Hashes 16 SecureRandom bytes with getMessageDigest, giving a 32-character hex nonce for
        // the pay request.
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return getMessageDigest(bytes);
    }

    /**
     * 秒计时
     */
    private long genTimeStamp() {
        // Unix time in whole seconds, truncated rather than rounded: 12345999 ms gives 12345.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 创建签名
     *
     * @param kvs
     *            订单参数
     * @return sign值
     */
    public String genAppSign(List<NameValuePair> kvs, String channel, String hy_session) {
        // Signing is delegated to a server. The body is
        // {"session":hy_session,"pay_channel":channel,"pay_sub_channel":"1","props":{...}}, with
        // props holding kvs in list order, posted to url_api + "getSign"; retval.sign of the reply
        // is returned. The call blocks on httppost. A failed post yields "", which fails JSON
        // parsing, so the method returns an empty sign instead of throwing; a reply missing retval
        // or sign does the same.
        JSONObject params = new JSONObject();
        JSONStringer vm = new JSONStringer();
        try {
            params.put("session", hy_session);
            params.put("pay_channel", channel);
            params.put("pay_sub_channel", "1");
            vm.object();
            for (int i = 0; i < kvs.size(); i++) {
                vm.key(kvs.get(i).getName()).value(kvs.get(i).getValue());
            }
            vm.endObject();
            params.put("props", new JSONObject(vm.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String strResult = httppost(getCurrentActivity(), getAppKeys("url_api")+"getSign", params);

        String sign="";
        try {
            JSONObject jr = new JSONObject(strResult);
            sign = jr.getJSONObject("retval").getString("sign");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sign;
    }

    /**
     * POSTs params as UTF-8 JSON and returns the response body with line breaks removed, because
     * readLine strips them and lines are appended directly. Any IOException, including an error
     * status that makes getInputStream throw, leaves the result as "". The connection is
     * disconnected in finally on every path.
     */
    public static String httppost(Context ctx, String strUrl, JSONObject params) {
        HttpURLConnection conn = null;
        String result = "";
        try {
            URL url = new URL(strUrl);
            conn = (HttpURLConnection) url.openConnection();// 打开你请求路径,连接.
            conn.setRequestMethod("POST");// 提交方式.
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setDoInput(true);//接受输入流
            conn.setDoOutput(true);//传递参数
            conn.setUseCaches(false);//不使用缓存
            // The method, headers and doOutput flag have to be set before connect();
            // HttpURLConnection refuses such changes once connected.
            conn.connect();

            DataOutputStream printout = new DataOutputStream(conn.getOutputStream());
            printout.write(params.toString().getBytes("UTF-8"));
            printout.flush();
            printout.close();

            InputStream responseStream = new BufferedInputStream(conn.getInputStream());// 得到服务器返回的字节流
            BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
            String line = "";
            StringBuilder stringBuilder = new StringBuilder();
            while ((line = responseStreamReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            result = stringBuilder.toString();
            responseStream.close();
        } catch (IOException ie) {
            ie.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * 微信支付下单
     */
    @ReactMethod
    synchronized public void wxPay(ReadableMap args, Promise promise){
        // Builds a PayReq from the stored wx_appid and wx_partnerid plus the caller's prepay_id, a
        // fresh nonce and the current second. Its sign comes from the server through genAppSign,
        // with pay channel "1" and the caller's session. The promise waits in "payPromise", and
        // the request is sent through a new IWXAPI, so this method resolves nothing itself. The
        // network round trip for the sign finishes before sendReq.
        if (!bInitialized) {
            promise.reject("-1", "Call registerApp first!");
            return;
        }
        IWXAPI msgApi = WXAPIFactory.createWXAPI(getCurrentActivity(), null);

        String prepay_id = args.getString("prepay_id");
        String hy_session = args.getString("session");

        Promise mPromise = UStorage.getInstance().getPromise("payPromise");
        if (mPromise != null)
            Log.e(TAG, "Try new pay action after a pay action!");
        UStorage.getInstance().updatePromise("payPromise", promise);

        PayReq req = new PayReq();

        req.appId = getAppKeys("wx_appid");
        req.partnerId = getAppKeys("wx_partnerid");
        req.prepayId = prepay_id;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = genNonceStr();
        req.timeStamp = String.valueOf(genTimeStamp());

        List<NameValuePair> signParams = new LinkedList<NameValuePair>();
        // 去掉sign key 签名
        signParams.add(new BasicNameValuePair("appid", req.appId));
        // The six signed fields are added in ascending key order, and genAppSign keeps that order
        // in props. Their values are read back from req, so the signed fields equal the ones sent.
        signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
        signParams.add(new BasicNameValuePair("package", req.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
        req.sign = genAppSign(signParams, "1", hy_session);
        Log.e("orion", "sign:" + req.sign);

        msgApi.registerApp(getAppKeys("wx_appid"));
        msgApi.sendReq(req);
    }

    /**
     * 支付宝下单
     */
    @ReactMethod
    synchronized public void aliPay(ReadableMap args, Promise promise){
        // payV2 returns only when the payment flow ends, so it runs on its own Thread. That thread
        // resolves "payPromise" with plat "alipay", the raw resultStatus, result and memo, plus
        // errCode as resultStatus parsed to an int, e.g. "123" gives 123. The slot is cleared
        // after resolving; if it was emptied in the meantime, nothing is resolved.
        String orderInfo = args.getString("order_string");
        UStorage.getInstance().updatePromise("payPromise", promise);

        Runnable payRunnable = new Runnable() {
            @Override public void run() {
                PayTask alipay = new PayTask(getCurrentActivity());
                Map<String, String> result = alipay.payV2(orderInfo, true); //Return map may contains multi key-value pair, like:"resultCode=xxx;memo=xxx"
                PayResult payResult = new PayResult(result);
                String resultInfo = payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                int nResultStatus = Integer.parseInt(resultStatus);
                WritableMap jo = Arguments.createMap();
                jo.putString("plat", "alipay");
                jo.putString("resultStatus", resultStatus);
                jo.putString("result", resultInfo);
                jo.putString("memo", payResult.getMemo());
                jo.putInt("errCode", nResultStatus);
                Promise mPromise = UStorage.getInstance().getPromise("payPromise");
                if (mPromise != null) {
                    mPromise.resolve(jo);
                    UStorage.getInstance().updatePromise("payPromise", null);
                }
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private String getAppKeys(String key){
        // A missing key yields null rather than an exception, so an absent entry such as
        // wx_partnerid becomes a null field in whatever request it feeds. mAppKeys itself must
        // already have been set by registerApp.
        return mAppKeys.hasKey(key) ? mAppKeys.getString(key) : null;
    }
}
