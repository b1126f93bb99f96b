/*
 * Checks the analytics and device-id side of UShareModule by reading what reached the
 * "MobclickAgent" log through AppRun.analytics. Each test launches its own AppRun, and the
 * launch's resume already logs a line, which is why counts and sublists skip the first entry.
 * registerApp has to come before getUmengOID, which rejects until then.
 */
package com.valrotec.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.valrotec.go.AppRun.Answer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UShareModuleTest {
    @Test
    public void registerAppStartsAnalyticsWithTheApkChannel() throws Exception {
        // The channel is the entry name's text after "channel_", so "META-INF/channel_a_b" gives
        // a_b.
        AppRun run = new AppRun("META-INF/channel_a_b");
        Answer answer = run.register("http://127.0.0.1:9/");
        assertEquals(true, answer.value);
        assertTrue(AppRun.analytics().contains("startWithConfigure appkey=umkey channel=a_b"));

        // Cleared so the second launch's lines are checked alone.
        ShadowLog.clear();
        // An APK with no channel entry gives channel 100000.
        new AppRun(null).register("http://127.0.0.1:9/");
        assertTrue(AppRun.analytics().contains("startWithConfigure appkey=umkey channel=100000"));
    }

    @Test
    public void getUmengOIDGivesTheDeviceIdElseTheWifiMac() throws Exception {
        AppRun run = new AppRun(null);
        Answer early = new Answer();
        run.module.getUmengOID(early);
        // Before registerApp the call rejects with code -1.
        assertEquals("-1", early.rejectCode);

        run.register("http://127.0.0.1:9/");
        // The MAC that Robolectric's Wi-Fi service reports, which the module is expected to echo.
        String mac = ((WifiManager) run.app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        Answer noDeviceId = new Answer();
        run.module.getUmengOID(noDeviceId);
        // The answer is a JSON string; with no device id set, device_id falls back to the MAC.
        JSONObject json = new JSONObject((String) noDeviceId.value);
        assertEquals(mac, json.getString("mac"));
        assertEquals(mac, json.getString("device_id"));

        // Once the telephony service has a device id, that id replaces the MAC as device_id.
        shadowOf((TelephonyManager) run.app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("867530900000001");
        Answer withDeviceId = new Answer();
        run.module.getUmengOID(withDeviceId);
        assertEquals("867530900000001", new JSONObject((String) withDeviceId.value).getString("device_id"));
    }

    @Test
    public void countEventSendsTheAttrMapOrThePlainEvent() throws Exception {
        AppRun run = new AppRun(null);
        Answer withAttr = new Answer();
        // A JSON object in attr is sent as a map, for example {"k":"v","n":2} is logged as {k=v,
        // n=2}.
        run.module.countEvent(AppRun.map("eventid", "buy", "attr", "{\"k\":\"v\",\"n\":2}"), withAttr);
        // The text "null" in attr sends the plain event with no attributes.
        run.module.countEvent(AppRun.map("eventid", "open", "attr", "null"), new Answer());
        Answer broken = new Answer();
        // Attr text that is not JSON still resolves with retcode 0, but logs no event.
        run.module.countEvent(AppRun.map("eventid", "bad", "attr", "{not json"), broken);

        Map<String, Object> ok = new HashMap<>();
        ok.put("retcode", 0);
        ok.put("retval", null);
        assertEquals(ok, withAttr.value);
        assertEquals(ok, broken.value);
        // Entry 0 is the launch's onResume line, so the two events are entries 1 and 2.
        assertEquals(Arrays.asList("onEvent buy {k=v, n=2}", "onEvent open"), AppRun.analytics().subList(1, 3));
        // Three lines in all: onResume, buy and open; the broken event added none.
        assertEquals(3, AppRun.analytics().size());
    }

    @Test
    public void analyticsSessionFollowsTheActivity() throws Exception {
        AppRun run = new AppRun(null);
        // Each pause and resume is logged with the activity's class name, after the launch's first
        // onResume.
        run.controller.pause().resume();
        assertEquals(Arrays.asList("onResume " + MainActivity.class.getName(), "onPause " + MainActivity.class.getName(),
                "onResume " + MainActivity.class.getName()), AppRun.analytics());
    }
}
