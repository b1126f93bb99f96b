/*
 * Starts the sign server first, because its url has to be handed to registerApp. The APK carries
 * channel entry 8001, and WeChat is installed before any call is made. The wxPay promise is never
 * answered here, because nothing delivers a pay answer; only the sign that wxPay sent to WeChat is
 * printed.
 */
package com.valrotec.go;

import static org.robolectric.Shadows.shadowOf;

import com.valrotec.go.AppRun.Answer;

import appserver.SignServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part only: starts the app's sign server, launches the app and calls a few jobs as the
 * JavaScript would, printing what each promise answered. Run: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        SignServer server = new SignServer("apikey0123456789");
        AppRun run = new AppRun("META-INF/channel_8001");
        // The same version code as WeChatTest, where an installed WeChat makes isWXAppInstalled
        // and the API check answer true.
        run.install("com.tencent.mm", 0x28000000);

        Answer register = run.register(server.url()), oid = new Answer(), event = new Answer(),
                installed = new Answer(), qq = new Answer(), alipay = new Answer();
        run.module.getUmengOID(oid);
        run.module.countEvent(AppRun.map("eventid", "open_page", "attr", "{\"page\":\"home\"}"), event);
        run.module.isWXAppInstalled(installed);
        run.module.isPlatInstalled(AppRun.map("plat", "qq"), qq);
        // Read right after the call, like WeChatTest, which finds the pay request already started
        // at this point.
        run.module.wxPay(AppRun.map("prepay_id", "wx2017033010242291fcfe0db70013231072", "session", "s1"), new Answer());
        // The next started activity is the pay request that wxPay sent to WeChat; its "sign" extra
        // came from the server.
        String sign = shadowOf(run.app).getNextStartedActivity().getStringExtra("sign");
        run.module.aliPay(AppRun.map("order_string", "app_id=2015&biz_content=x"), alipay);
        // aliPay answers on its own thread, so the test waits for it before printing; a time-out
        // is not checked and would print null.
        alipay.answered();
        // Stopped only after the wxPay call has fetched its sign.
        server.stop();

        System.out.println("registerApp: " + register + "\ngetUmengOID: " + oid + "\ncountEvent: " + event
                + "\nisWXAppInstalled: " + installed + "\nisPlatInstalled qq: " + qq + "\naliPay: " + alipay
                + "\nwxPay sign sent to WeChat: " + sign + "\nanalytics: " + AppRun.analytics());
    }
}
