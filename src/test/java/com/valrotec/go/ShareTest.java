/*
 * Checks share, login and pay flows by playing the other platform's app: an activity started for a
 * result is taken from Robolectric and answered through receiveResult. That result reaches the
 * module through the stub ReactActivity's onActivityResult and the context's listeners. Each test
 * builds its own AppRun and installs QQ or Weibo only at the point where it needs them. Answers
 * are checked through their sorted toString or by casting to Map.
 */
package com.valrotec.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dorvodor.react_native_share.UStorage;
import com.valrotec.go.AppRun.Answer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private static final String QQ = "com.tencent.mobileqq", WEIBO = "com.sina.weibo";

    /** Plays the platform's app: answers the activity that the app started for a result. */
    private static Intent answer(AppRun run, int resultCode, Intent result) {
        // Takes the next activity started for a result; if none was started, started is null and
        // this throws.
        ShadowActivity.IntentForResult started = shadowOf(run.activity).getNextStartedActivityForResult();
        // Delivered as onActivityResult on the host activity, which passes it on to the module's
        // listener.
        shadowOf(run.activity).receiveResult(started.intent, resultCode, result);
        return started.intent;
    }

    private static Answer share(AppRun run, String plat) {
        Answer answer = new Answer();
        run.module.share(AppRun.map("plat", plat, "title", "Title", "message", "Hi", "img", "http://img.example/a.png",
                "url", "http://go.example/p"), answer);
        return answer;
    }

    @Test
    public void isPlatInstalledAsksThePackageManager() throws Exception {
        AppRun run = new AppRun(null);
        // No SignServer is started in these tests.
        run.register("http://127.0.0.1:9/");
        run.install(QQ, 1);
        // Only QQ is installed: qzone counts as installed through QQ's package, sina and wxsession
        // count as not installed, and facebook is expected true with no app installed for it.
        for (String[] plat : new String[][] {{"qzone", "true"}, {"sina", "false"}, {"wxsession", "false"}, {"facebook", "true"}}) {
            Answer answer = new Answer();
            run.module.isPlatInstalled(AppRun.map("plat", plat[0]), answer);
            assertEquals(plat[0], Boolean.valueOf(plat[1]), answer.value);
        }
    }

    @Test
    public void loginAnswersOnceFromThePlatformApp() throws Exception {
        AppRun run = new AppRun(null);
        run.register("http://127.0.0.1:9/");
        Answer missing = new Answer();
        // Without QQ the login resolves, not rejects, with {error=error}.
        run.module.qqLogin(missing);
        assertEquals("{error=error}", missing.value.toString());

        run.install(WEIBO, 1);
        Answer weibo = new Answer();
        run.module.wbLogin(weibo);
        // The Weibo result's avatar_hd extra comes back as icon_url, and the other five extras
        // keep their names.
        Intent request = answer(run, Activity.RESULT_OK, new Intent().putExtra("uid", "u1").putExtra("name", "Wei")
                .putExtra("avatar_hd", "http://img.example/u1.jpg").putExtra("gender", "f")
                .putExtra("access_token", "at").putExtra("refresh_token", "rt"));
        assertEquals(WEIBO, request.getPackage());
        assertEquals("{access_token=at, gender=f, icon_url=http://img.example/u1.jpg, name=Wei, refresh_token=rt, uid=u1}",
                weibo.value.toString());
        // The auth promise slot is cleared once the login answers, so a late result finds nothing
        // to resolve.
        assertNull(UStorage.getInstance().getPromise("authPromise"));

        run.install(QQ, 1);
        Answer cancelled = new Answer();
        run.module.qqLogin(cancelled);
        // RESULT_CANCELED with no data resolves to {error=cancel}.
        answer(run, Activity.RESULT_CANCELED, null);
        assertEquals("{error=cancel}", cancelled.value.toString());
        assertNull(UStorage.getInstance().getPromise("authPromise"));
    }

    @Test
    public void shareReachesThePlatformAppOrTheBoard() throws Exception {
        AppRun run = new AppRun(null);
        run.register("http://127.0.0.1:9/");
        // WeChat is not installed, so the share resolves with the upper-case platform name and a
        // failure text in retval.
        Answer missing = share(run, "wxsession");
        assertEquals("WEIXIN", ((Map<?, ?>) missing.value).get("plat"));
        assertTrue(((String) ((Map<?, ?>) missing.value).get("retval")).startsWith("分享失败了"));

        run.install(QQ, 1);
        Answer qq = share(run, "qq");
        // RESULT_OK from QQ resolves to retcode 1 with a null retval; the intent carried url as
        // "url" and message as "description".
        Intent sent = answer(run, Activity.RESULT_OK, null);
        assertEquals(QQ, sent.getPackage());
        assertEquals("http://go.example/p", sent.getStringExtra("url"));
        assertEquals("Hi", sent.getStringExtra("description"));
        assertEquals("{plat=QQ, retcode=1, retval=null}", qq.value.toString());

        run.install(WEIBO, 1);
        Answer sina = share(run, "sina");
        // For Weibo, the text joins message and url with one space, img is passed as "image", and
        // a cancel gives retcode 0 with a cancel text.
        sent = answer(run, Activity.RESULT_CANCELED, null);
        assertEquals("Hi http://go.example/p", sent.getStringExtra("text"));
        assertEquals("http://img.example/a.png", sent.getStringExtra("image"));
        assertEquals("{plat=SINA, retcode=0, retval=分享取消了}", sina.value.toString());

        // An unknown plat opens a board dialog instead of an app; item 2 picks QZONE, which then
        // goes through the same result path.
        Answer board = share(run, "any");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        sent = answer(run, Activity.RESULT_OK, null);
        assertEquals("QZONE", sent.getStringExtra("platform"));
        assertEquals("Title", sent.getStringExtra("title"));
        assertEquals("{plat=QZONE, retcode=1, retval=null}", board.value.toString());
    }

    @Test
    public void aliPayAnswersUnpaidOnItsOwnThread() throws Exception {
        // Not registered first: aliPay answers here without registerApp.
        AppRun run = new AppRun(null);
        Answer pay = new Answer();
        run.module.aliPay(AppRun.map("order_string", "app_id=2015&biz_content=x&sign=y"), pay);
        // The answer comes from another thread, so the test waits on the latch before reading
        // value.
        assertTrue(pay.answered());
        // The three fields of the PayTask stub's map, plus errCode copied from resultStatus and
        // plat set to alipay.
        assertEquals("{errCode=6001, memo=unpaid: no Alipay service in this build, plat=alipay, result=, resultStatus=6001}",
                pay.value.toString());
    }
}
