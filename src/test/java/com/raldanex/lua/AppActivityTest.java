/*
 * Launches AppActivity under Robolectric and checks the static methods that the Lua side calls.
 * Each test sets a known Android ID and runs the activity through its start-up lifecycle first.
 * Cocos2dxActivity keeps the created instance in a static that helpers such as vibrate read.
 * Results bound for Lua are read back from the lines that Cocos2dxLuaJavaBridge logs under its own
 * tag. The main looper is drained before reading, so posted work has already run. Attribution
 * fields on AdSDKManager are static, so the test that sets them restores them in finally.
 */
package com.raldanex.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.raldanex.app.utils.AdSDKManager;
import com.raldanex.app.utils.ConstDefine;

import java.lang.reflect.Constructor;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.X509TrustManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * A fixed Android ID, so that getGloryUUID can be compared with the name-based UUID of these
     * bytes.
     */
    static final String ANDROID_ID = "a1b2c3d4e5f60718";

    ActivityController<AppActivity> controller;
    AppActivity activity;

    @Before
    public void launch() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, ANDROID_ID);
        // setup() takes the activity through create, start, resume and visible, so everything
        // AppActivity does on start-up is in place before a test body runs.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        // Drops the log lines written during launch, so lua() sees only the calls that the test
        // makes.
        ShadowLog.clear();
    }

    /** What the Lua side received, as the engine stand-in logs it. */
    static List<String> lua() {
        // Runs the work posted to the main thread first, including runOnGLThread runnables, which
        // Cocos2dxActivity posts to the UI thread.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = new ArrayList<>();
        // Each entry reads "retain id", "release id", "call id value" or "global name value", in
        // the order the calls were made.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            calls.add(item.msg);
        }
        return calls;
    }

    @Test
    public void startsTheGame() {
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        View decor = activity.getWindow().getDecorView();
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        // The flags are cleared and a visibility change is fired. Navigation must be hidden again
        // afterwards, so AppActivity reapplies the flag from that callback.
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(0);
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        // Nothing is saved yet, so the UUID comes from the Android ID set in launch.
        assertEquals(UUID.nameUUIDFromBytes(ANDROID_ID.getBytes()).toString(), AppActivity.getGloryUUID());
        assertEquals("com.raldanex.lua", AppActivity.getThisPackageName());

        // The text written to the clipboard is read back and handed to Lua callback 7, which is
        // then released; no retain line is logged for this call.
        AppActivity.copyToClipboardGlory("hello");
        AppActivity.getGloryCopyBoardData(7);
        assertEquals(List.of("call 7 hello", "release 7"), lua());

        // After a new intent and a pause and resume, the activity is left with no intent.
        controller.newIntent(new Intent("open")).pause().resume();
        assertNull(activity.getIntent());
    }

    @Test
    public void installsHttpsTrustRules() throws Exception {
        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
        // The default verifier is a class nested in AppActivity, so AppActivity has replaced the
        // platform default.
        assertEquals(AppActivity.class, verifier.getClass().getEnclosingClass());
        assertFalse(verifier.verify("", null));
        X509TrustManager[] asked = new X509TrustManager[1];
        X509TrustManager system = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {}
            public void checkServerTrusted(X509Certificate[] chain, String authType) { asked[0] = this; }
            public X509Certificate[] getAcceptedIssuers() { return null; }
        };
        X509TrustManager rules = null;
        // The trust manager is an anonymous class of AppActivity. The loop tries AppActivity$1, $2
        // and so on until one implements X509TrustManager. Class.forName throws
        // ClassNotFoundException if none does, which fails the test.
        for (int i = 1; rules == null; i++) {
            Class<?> anonymous = Class.forName(AppActivity.class.getName() + "$" + i);
            if (X509TrustManager.class.isAssignableFrom(anonymous)) {
                // Its constructor takes another X509TrustManager to pass checks on to; here that
                // is one that records being asked.
                Constructor<?> constructor = anonymous.getDeclaredConstructor(X509TrustManager.class);
                constructor.setAccessible(true);
                rules = (X509TrustManager) constructor.newInstance(system);
            }
        }
        X509TrustManager trust = rules;
        // A null chain or an empty chain throws IllegalArgumentException. An auth type other than
        // ECDHE_RSA throws CertificateException. All three fail before the wrapped manager is
        // consulted, as asked[0] shows.
        assertThrows(IllegalArgumentException.class, () -> trust.checkServerTrusted(null, "ECDHE_RSA"));
        assertThrows(IllegalArgumentException.class, () -> trust.checkServerTrusted(new X509Certificate[0], "ECDHE_RSA"));
        assertThrows(CertificateException.class, () -> trust.checkServerTrusted(new X509Certificate[1], "RSA"));
        assertNull(asked[0]);
        // With a one-entry chain and ECDHE_RSA, the check is handed to the wrapped manager.
        trust.checkServerTrusted(new X509Certificate[1], "ECDHE_RSA");
        assertSame(system, asked[0]);
    }

    @Test
    public void answersDeviceIdentity() {
        // Model and brand are read straight from Build.
        assertEquals(Build.MODEL, AppActivity.getGlorySystemModel());
        assertEquals(Build.BRAND, AppActivity.getGloryDeviceBrand());
        assertEquals("", AppActivity.getGloryDeviceToken());
        assertEquals("00000000-0000-0000-0000-000000000000", AppActivity.getGloryGAID());
    }

    @Test
    public void opensUrlUnlessEmpty() {
        // The empty URL starts nothing. So the one ACTION_VIEW intent recorded comes from the
        // second call, and the null check afterwards confirms no other was started.
        AppActivity.openGloryBrowser("");
        AppActivity.openGloryBrowser("https://example.org/x");
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/x", view.getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyClipboardGivesEmptyText() {
        // With nothing on the clipboard, Lua is still called, with an empty string, and the
        // callback is released.
        AppActivity.getGloryCopyBoardData(4);
        assertEquals(List.of("call 4 ", "release 4"), lua());
    }

    @Test
    public void sharesToEachTarget() {
        AppActivity.shareGloryToTarget(0, "debug", "join ", "https://r.example", -1);
        Intent facebook = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, facebook.getAction());
        assertEquals("text/plain", facebook.getType());
        assertEquals("com.facebook.katana", facebook.getPackage());
        assertEquals("join https://r.example", facebook.getStringExtra(Intent.EXTRA_TEXT));

        AppActivity.shareGloryToTarget(1, "debug", "join ", "https://r.example", -1);
        Intent whatsapp = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // WhatsApp gets the text alone, with the link left out.
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals("join ", whatsapp.getStringExtra(Intent.EXTRA_TEXT));

        AppActivity.shareGloryToTarget(2, "debug", "join ", "https://r.example", -1);
        // Type 2 starts an smsto: ACTION_SENDTO directly, not inside a chooser, with the text in
        // sms_body.
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertEquals("join ", sms.getStringExtra("sms_body"));

        AppActivity.shareGloryToTarget(3, "debug", "join ", "https://r.example", -1);
        // Any other type starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedShareToastsInLua() {
        // With checkActivities on, startActivity throws when no app resolves the intent. Each of
        // the three share types fails that way and is reported to Lua as a g_NativeToast global
        // call.
        shadowOf(activity.getApplication()).checkActivities(true);
        for (int type = 0; type <= 2; type++) {
            AppActivity.shareGloryToTarget(type, "debug", "join ", "https://r.example", -1);
        }
        String toast = "global g_NativeToast An exception occurred when sharing!";
        assertEquals(List.of(toast, toast, toast), lua());
    }

    @Test
    public void findsInstalledAndUpiApps() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.bank.pay";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = "com.bank.pay";
        shadowOf(activity.getPackageManager()).installPackage(installed);
        ResolveInfo upi = new ResolveInfo();
        upi.activityInfo = new ActivityInfo();
        upi.activityInfo.packageName = "com.bank.pay";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay")), upi);

        assertTrue(AppActivity.isAppInstalled("com.bank.pay"));
        assertFalse(AppActivity.isAppInstalled("com.absent"));
        assertTrue(AppActivity.isAppUPISupport("com.bank.pay"));
        assertFalse(AppActivity.isAppUPISupport("com.absent"));
    }

    @Test
    public void vibratesAndTellsOrientation() {
        // Cocos2dxHelper.vibrate multiplies seconds by 1000 and casts to long, so 0.5f becomes 500
        // ms.
        AppActivity.makeGloryPhoneVibrate(0.5f);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        // The default qualifiers give portrait, reported as 2; after switching to landscape the
        // answer is 1.
        assertEquals(2, AppActivity.GetGloryOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(1, AppActivity.GetGloryOrientation());
    }

    @Test
    public void handsAttributionValuesToLua() throws Exception {
        // These static fields outlive the test, so finally puts back the values the later
        // assertions expect.
        AdSDKManager.afReferrerCustomerId = "customer";
        AdSDKManager.af_delaylink = "link";
        try {
            AppActivity.getAFCustomerId(1);
            AppActivity.getAppsflyerId(2);
            AppActivity.getAFDelayLink(3);
            AppActivity.getAFShareLink("key", 4);
            AppActivity.sendAFEvent("event", "value");
            // The customer ID callback is retained, called with the value and released. The
            // AppsFlyer ID and the share link come back empty. The delay link is wrapped in JSON
            // with af_delaylinkSub set to "0". sendAFEvent adds nothing to the Lua log.
            assertEquals(List.of("retain 1", "call 1 customer", "release 1", "retain 2", "call 2 ", "release 2",
                    "retain 3", "call 3 {\"af_delaylink\":\"link\",\"af_delaylinkSub\":\"0\"}", "release 3",
                    "retain 4", "call 4 ", "release 4"), lua());
            // The sync variant returns the same JSON directly instead of through a callback.
            assertEquals("{\"af_delaylink\":\"link\",\"af_delaylinkSub\":\"0\"}", AppActivity.getAFDelayLinkSync());
        } finally {
            AdSDKManager.afReferrerCustomerId = "";
            AdSDKManager.af_delaylink = "-1";
        }
        // After the reset, attribution is an empty JSON object and each listed getter returns an
        // empty string.
        assertEquals("{}", AppActivity.getGloryAttribution());
        for (String fixed : new String[] {AppActivity.getAFPassword(), AppActivity.getGloryADID(),
                AppActivity.getIsIndiaTime(), AppActivity.getGloryLaunchData(), AppActivity.getIsRootSystem()}) {
            assertEquals("", fixed);
        }
    }

    @Test
    public void sendsMessagesToLua() {
        // A MSG_CALL_LUAFUNC message calls the global JdataCallback with its JSON; the empty
        // payload calls nothing. That line is logged last, after the direct calls, so the message
        // is handled later on the main looper while the other calls log at once.
        activity.sendMessageWith(Message.obtain(null, ConstDefine.MSG_CALL_LUAFUNC, "{\"a\":1}"));
        activity.sendMessageWith(Message.obtain(null, ConstDefine.MSG_CALL_LUAFUNC, ""));
        activity.CallLuaFunc(5, "five");
        // A negative callback ID is skipped by both CallLuaFunc and toLuaFunC, and neither of them
        // logs a retain before calling.
        activity.CallLuaFunc(-1, "none");
        activity.toLuaFunC(6, "six");
        activity.toLuaFunC(-1, "none");
        activity.CallLuaGlobalFunc("onNative", "g");
        assertEquals(List.of("call 5 five", "release 5", "call 6 six", "release 6", "global onNative g",
                "global JdataCallback {\"a\":1}"), lua());
    }

    @Test
    public void findsEventTokens() {
        // getToken maps an event number to its name and returns null for a number with no event.
        assertEquals("LOGIN_PHONE_CODE", AppActivity.EventEnum.getToken(2));
        assertNull(AppActivity.EventEnum.getToken(9));
    }
}
