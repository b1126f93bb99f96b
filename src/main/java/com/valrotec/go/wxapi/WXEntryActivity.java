/*
 * Receives WeChat OpenSDK callbacks for the app. On creation it reads the app id from the shared
 * UStorage and hands the launching intent to the SDK, which then calls onReq or onResp. A login
 * response becomes a map that resolves the promise stored under authPromise, and the activity then
 * finishes. Other responses go to the Umeng base class.
 */
package com.valrotec.go.wxapi;

import android.os.Bundle;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.dorvodor.react_native_share.UStorage;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
    private static final String TAG = "WXEntryActivity";

    private IWXAPI api;
    private String wxcode = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an app id the intent is never handled, so no callbacks arrive.
        String wx_appid = UStorage.getInstance().getAppKeyData("wx_appid");

        if(wx_appid == null){
            Log.e(TAG, "Can't get wx_appid!");
        }
        else{
            api = WXAPIFactory.createWXAPI(this, wx_appid);
            api.handleIntent(getIntent(), this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d(TAG, "onReq " + baseReq.toString());
        super.onReq(baseReq);
    }


    @Override
    public void onResp(BaseResp baseResp) {
        Log.d(TAG, "onResp, errCode = " + baseResp.errCode + " this=" + this.toString());

        if(baseResp.getType() == 1) Log.d(TAG, "ConstantsAPI.COMMAND_SENDAUTH");

        if(baseResp instanceof SendAuth.Resp) {

            // wxcode belongs to this activity instance, so only its first login response resolves
            // the promise.
            if(wxcode != null) {
                Log.d(TAG, "wxcode is not null , duplicate response, ignore it!");
                return;
            }

            SendAuth.Resp newResp = (SendAuth.Resp) baseResp;
            wxcode = newResp.code;
            Log.d(TAG, "wxAuth code received");

            WritableMap jo = Arguments.createMap();
            jo.putString("type", "wxauth");
            jo.putInt("errCode", baseResp.errCode);
            jo.putString("errStr", baseResp.errStr);
            jo.putString("code", wxcode);
            jo.putString("state", newResp.state);

            Promise promise = UStorage.getInstance().getPromise("authPromise");
            if(promise != null) {
                promise.resolve(jo);
                // Clears the stored promise so a later response cannot resolve it again.
                UStorage.getInstance().updatePromise("authPromise", null);
            }

            // Closes this callback activity once the login result is handled, whether or not a
            // promise was waiting.
            this.finish();

        }
        else{
            // Non-login responses keep the base class handling.
            super.onResp(baseResp);
        }
    }
}
