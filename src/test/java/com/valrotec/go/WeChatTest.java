/*
 * Checks the WeChat paths: the queries answered from the installed WeChat, login answered on
 * WXEntryActivity, and pay answered on WXPayEntryActivity. The WeChat answer is played by
 * launching the entry activity with an intent that carries the answer's extras. The pay test needs
 * a running SignServer whose url is given to registerApp before wxPay, because the sign in the pay
 * request comes from that server. Keys left in the shared UStorage carry over within a test, which
 * is why one test clears them first.
 */
package com.valrotec.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.dorvodor.react_native_share.UShareModule;
import com.dorvodor.react_native_share.UStorage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.valrotec.go.AppRun.Answer;
import com.valrotec.go.wxapi.WXEntryActivity;
import com.valrotec.go.wxapi.WXPayEntryActivity;

import appserver.SignServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    private static final String WECHAT = "com.tencent.mm";

    /**
     * Runs the four queries in this order and returns their answers in the same order.
     */
    private static List<Object> queries(UShareModule module) {
        Answer installed = new Answer(), version = new Answer(), supported = new Answer(), open = new Answer();
        module.isWXAppInstalled(installed);
        module.getApiVersion(version);
        module.isWXAppSupportApi(supported);
        module.openWXApp(open);
        return Arrays.asList(installed.value, version.value, supported.value, open.value);
    }

    @Test
    public void queriesAnswerFromTheInstalledWeChat() throws Exception {
        AppRun run = new AppRun(null);
        run.register("http://127.0.0.1:9/");
        // Without WeChat the answers are false, 0, false and false, and openWXApp starts nothing.
        assertEquals(Arrays.asList(false, 0, false, false), queries(run.module));
        assertNull(shadowOf(run.app).getNextStartedActivity());

        run.install(WECHAT, 0x28000000);
        // With WeChat installed at version code 0x28000000, that code comes back as the API
        // version, the API check answers true and openWXApp starts WeChat.
        assertEquals(Arrays.asList(true, 0x28000000, true, true), queries(run.module));
        assertEquals(WECHAT, shadowOf(run.app).getNextStartedActivity().getPackage());
    }

    @Test
    public void wxLoginIsAnsweredOnWXEntryActivity() throws Exception {
        AppRun run = new AppRun(null);
        // Clears the keys in the shared UStorage, so the entry activity below starts with no
        // registered app.
        UStorage.getInstance().setAppKeys(null);
        Intent early = new Intent().putExtra("type", 1).putExtra("errCode", 0).putExtra("code", "C0DE");
        // With no keys, the entry activity does not finish on a login answer.
        assertFalse(Robolectric.buildActivity(WXEntryActivity.class, early).setup().get().isFinishing());

        run.register("http://127.0.0.1:9/");
        run.install(WECHAT, 0x28000000);
        Answer login = new Answer();
        run.module.wxLogin(login);
        Intent request = shadowOf(run.app).getNextStartedActivity();
        assertEquals(WECHAT, request.getPackage());
        // The login request asks for the snsapi_userinfo scope under the registered app id wx0001.
        assertEquals("snsapi_userinfo", request.getStringExtra("scope"));
        assertEquals("wx0001", request.getStringExtra("callerAppId"));

        // Echoes the request's state, as WeChat would; the expected map shows that state as
        // com_example.app.
        Intent answer = new Intent().putExtra("type", 1).putExtra("errCode", 0).putExtra("code", "C0DE")
                .putExtra("state", request.getStringExtra("state"));
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        assertEquals("{code=C0DE, errCode=0, errStr=null, state=com_example.app, type=wxauth}", login.value.toString());
        // The entry activity finishes once it has answered the login.
        assertTrue(entry.isFinishing());

        Answer again = new Answer();
        run.module.wxLogin(again);
        SendAuth.Resp duplicate = new SendAuth.Resp();
        duplicate.code = "OTHER";
        // A second response carrying no state, passed straight to the finished entry, leaves the
        // new login promise unanswered.
        entry.onResp(duplicate);
        assertNull(again.value);
    }

    @Test
    public void wxPaySendsTheServerSignAndIsAnsweredOnWXPayEntryActivity() throws Exception {
        SignServer server = new SignServer("apikey0123456789");
        AppRun run = new AppRun(null);
        run.register(server.url());
        run.install(WECHAT, 0x28000000);
        // Taken in seconds before the call, so the request's timeStamp must lie between this value
        // and now.
        long before = System.currentTimeMillis() / 1000;
        Answer pay = new Answer();
        run.module.wxPay(AppRun.map("prepay_id", "wx201410272009395522657a690389285100", "session", "s1"), pay);
        server.stop();

        // The pay request as it was started for WeChat, read from its extras.
        Bundle req = shadowOf(run.app).getNextStartedActivity().getExtras();
        assertEquals(5, req.getInt("type"));
        assertEquals("wx201410272009395522657a690389285100", req.getString("prepayId"));
        assertEquals("1900000109", req.getString("partnerId"));
        assertEquals("wx0001", req.getString("appId"));
        // The nonce is expected to be 32 characters long.
        assertEquals(32, req.getString("nonceStr").length());
        long timeStamp = Long.parseLong(req.getString("timeStamp"));
        assertTrue(timeStamp >= before && timeStamp <= System.currentTimeMillis() / 1000);
        // The six props the app is expected to send for signing, with package fixed to
        // "Sign=WXPay"; signing them again on the server must give the same sign.
        JSONObject props = new JSONObject().put("appid", "wx0001").put("noncestr", req.getString("nonceStr"))
                .put("package", "Sign=WXPay").put("partnerid", "1900000109")
                .put("prepayid", "wx201410272009395522657a690389285100").put("timestamp", req.getString("timeStamp"));
        assertEquals(server.sign(props), req.getString("sign"));

        // A pay answer of type 5 with errCode -2 resolves the pay promise with those fields and
        // plat wxpay.
        Intent answer = new Intent().putExtra("type", 5).putExtra("errCode", -2).putExtra("errStr", "cancel");
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        assertEquals("{errCode=-2, errStr=cancel, plat=wxpay}", pay.value.toString());

        // The server is stopped by now, so this pay still starts WeChat, but with an empty sign.
        run.register(server.url());
        run.module.wxPay(AppRun.map("prepay_id", "wx2", "session", "s1"), new Answer());
        assertEquals("", shadowOf(run.app).getNextStartedActivity().getStringExtra("sign"));
    }

    @Test
    public void getMessageDigestIsLowerCaseMd5Hex() {
        // The known MD5 of "abc", in lower-case hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", UShareModule.getMessageDigest("abc".getBytes()));
    }
}
