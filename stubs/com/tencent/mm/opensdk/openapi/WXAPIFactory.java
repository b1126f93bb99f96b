// Stand-in for the WeChat OpenSDK's WXAPIFactory: an IWXAPI that asks Android's PackageManager for
// WeChat, starts it with each request's fields in the extras, and reads its answers from an intent.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * checkSignature is ignored, whereas the OpenSDK uses it to verify WeChat's signing
     * certificate.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context, appId);
    }

    private static class WXApi implements IWXAPI {
        static final String WECHAT = "com.tencent.mm";
        /** The lowest WeChat API level (its version code) that takes this SDK's requests. */
        static final int SDK_API = 0x21020001;

        private final Context context;
        private String appId;

        WXApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        /**
         * Only records the id and reports whether WeChat is installed; the OpenSDK also registers
         * the app with WeChat.
         */
        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return isWXAppInstalled();
        }

        private PackageInfo wechat() {
            try {
                return context.getPackageManager().getPackageInfo(WECHAT, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        @Override public boolean isWXAppInstalled() { return wechat() != null; }

        @Override
        public int getWXAppSupportAPI() {
            PackageInfo info = wechat();
            return info == null ? 0 : info.versionCode;
        }

        @Override public boolean isWXAppSupportAPI() { return getWXAppSupportAPI() >= SDK_API; }

        @Override
        public boolean openWXApp() {
            return start(new Intent(Intent.ACTION_MAIN));
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Bundle bundle = new Bundle();
            req.toBundle(bundle);
            bundle.putInt("type", req.getType());
            bundle.putString("callerAppId", appId);
            bundle.putString("callerPackage", context.getPackageName());
            return start(new Intent(Intent.ACTION_SEND).putExtras(bundle));
        }

        private boolean start(Intent intent) {
            if (!isWXAppInstalled()) return false;
            context.startActivity(intent.setPackage(WECHAT).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        }

        /**
         * Never calls onReq and checks no signature: any intent whose type extra is 1 or 5 is
         * taken as an answer.
         */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            BaseResp resp;
            int type = intent.getIntExtra("type", 0);
            if (type == 1) resp = new SendAuth.Resp();
            else if (type == 5) resp = new PayResp();
            else return false;
            resp.fromBundle(intent.getExtras());
            handler.onResp(resp);
            return true;
        }
    }
}
