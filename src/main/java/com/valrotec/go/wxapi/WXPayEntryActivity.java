/*
 * Turns WeChat's pay answer into a map for JavaScript. An answer whose type is not 5 goes to the
 * WXEntryActivity handling. A type 5 answer resolves the stored "payPromise" at most once and then
 * closes this activity, whether or not a promise was waiting.
 */
package com.valrotec.go.wxapi;

import android.util.Log;

import com.dorvodor.react_native_share.UStorage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * WeChat starts this activity with its answer to a PayReq. It makes the API and handles the intent
 * as WXEntryActivity does; a pay answer resolves the stored "payPromise".
 */
public class WXPayEntryActivity extends WXEntryActivity {
    private static final String TAG = "WXPayEntryActivity";

    @Override
    public void onResp(BaseResp baseResp) {
        // Type 5 is the pay answer: WeChatTest sends its pay request with type 5 and answers with
        // type 5.
        if(baseResp.getType() != 5) {
            super.onResp(baseResp);
            return;
        }
        Log.d(TAG, "onPayResp, errCode = " + baseResp.errCode);

        WritableMap jo = Arguments.createMap();
        jo.putString("plat", "wxpay");
        jo.putInt("errCode", baseResp.errCode);
        jo.putString("errStr", baseResp.errStr);

        Promise promise = UStorage.getInstance().getPromise("payPromise");
        if(promise != null) {
            promise.resolve(jo);
            // Clearing the slot after resolving means a second pay answer finds null and resolves
            // nothing.
            UStorage.getInstance().updatePromise("payPromise", null);
        }
        // Reached whether or not a promise waited, so the activity never stays open after a pay
        // answer.
        this.finish();
    }
}
