/*
 * Drives the game's MainActivity under Robolectric, against a stub server and a host that fakes
 * the device. Each test picks a SIM operator code, starts the activity, and checks pay results,
 * server requests and stat uploads. The tests move time on with AppHost.passTime before they wait
 * for stat uploads or pay timeouts. Requests go out on background threads, so awaitRequest polls
 * what the server has printed rather than checking once. The server starts once for the class, and
 * its received list is cleared before each test.
 */
package mobi.zendanix.ttbc3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.Permission;
import java.util.Arrays;
import java.util.Random;

import mobi.zendanix.host.AppHost;
import mobi.zendanix.host.StubServer;
import mobi.zendanix.sdk.billing.BillingSDK;
import mobi.zendanix.sdk.billing.config.BillingConfig;
import mobi.zendanix.sdk.billing.config.impl.chinaunicom.ChinaUnicomWoStoreChannel;
import mobi.zendanix.sdk.billing.methods.Operator;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class, not per test.
        StubServer.start();
    }

    @Before
    public void clearServer() {
        // Clearing keeps one test's requests from satisfying another's awaitRequest.
        StubServer.received.clear();
    }

    private void start(String sim) {
        // The SIM is set before the activity is built, so it starts with that operator.
        AppHost.setUpDevice(sim);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // the first upload tick runs now, so that it does not split the test's messages
        AppHost.passTime(0);
    }

    /** Waits for the request that holds all the parts, as the server printed it. */
    static void awaitRequest(String... parts) throws InterruptedException {
        // Tries up to 100 times, 100 ms apart, for about 10 s. All parts must appear in one single
        // request, not spread over several.
        for (int i = 0; i < 100; i++) {
            for (String request : StubServer.received) {
                if (Arrays.stream(parts).allMatch(request::contains)) {
                    return;
                }
            }
            Thread.sleep(100);
        }
        // The message shows every request received, to help explain a miss.
        throw new AssertionError(String.join(" ", parts) + " not in " + StubServer.received);
    }

    @Test
    public void startActivatesBillingAndUploadsStartup() throws Exception {
        // 46003 is in CHINA_TELECOM's list of operator codes.
        start("46003");
        awaitRequest("/mini_game/stat/active", "\"channelId\":\"a1\"", "\"deviceId\":\"a0b1c2d3\"");
        AppHost.passTime(30);
        // type=1 is TYPE_STARTUP and type=2 is TYPE_RESUME; the trailing space stops "type=1" from
        // matching types 10 to 14.
        awaitRequest("package=mobi.zendanix.ttbc3d device=a0b1c2d3", "type=1 ");
        awaitRequest("type=2 ", "values=[mobi.zendanix.ttbc3d.MainActivity]");
    }

    @Test
    public void lifecycleReachesStatServer() throws Exception {
        start("46003");
        // Pausing and then resuming should upload a type 3 record, then a type 2 record.
        controller.pause().resume();
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        AppHost.passTime(30);
        awaitRequest("type=3 ", "type=2 ");
    }

    @Test
    public void payCodesAndSoundComeFromConfig() {
        start("46003");
        // "001" is a code in the config and "999" is not.
        assertTrue(activity.isPayIndexEnable("001"));
        assertFalse(activity.isPayIndexEnable("999"));
        assertTrue(activity.IsPlaySound());
    }

    @Test
    public void telecomPaySendsSmsAndIsPaidOnceSent() throws Exception {
        start("46003");
        // "finish@" alone means the pay started with no immediate error; an error would give
        // "finish@Pay Erro@..." as at 1235.
        assertEquals("finish@", activity.Pay("001"));
        assertEquals("1066916501", AppHost.lastSms().getDestinationAddress());
        assertEquals("TTBC001a1|p", AppHost.lastSms().getText());
        AppHost.answerSms(Activity.RESULT_OK);
        assertEquals("succeed@001", activity.GetPayResout());
        // A result is handed out once; the next read is empty.
        assertEquals("", activity.GetPayResout());
        awaitRequest("/mini_game/stat/report", "\"billing_code\":\"001\"", "\"ext_code\":\"a1|p\"");
        AppHost.passTime(30);
        // Each value is printed with String.valueOf, so a null map shows as "null". The pay
        // record's values read [money, item, number, price, source].
        awaitRequest("values=[AllMoney, null, 2]", "values=[2.0, 001, 1, 2.0, 1]");
    }

    @Test
    public void telecomPayTimeoutCountsAsPaid() {
        start("46003");
        activity.Pay("002");
        // No SMS answer is given; once this time passes, the pay ends as succeeded.
        AppHost.passTime(10);
        assertEquals("succeed@002", activity.GetPayResout());
    }

    @Test
    public void smsSendErrorsEndAsErrors() {
        start("46003");
        // Send results 1 to 4 each end in an error, which is read and then cleared before the next
        // pay.
        for (int error = 1; error <= 4; error++) {
            activity.Pay("001");
            AppHost.answerSms(error);
            assertTrue(activity.GetPayResout().startsWith("Pay Erro@"));
            assertEquals("", activity.GetPayResout());
        }
    }

    @Test
    public void unicomPayGoesThroughUnicomSdk() throws Exception {
        start("46001");
        // Here a Unicom pay ends in an error at once, so the test drives the channel's result
        // listener itself.
        assertTrue(activity.Pay("001").startsWith("finish@Pay Erro@"));
        ChinaUnicomWoStoreChannel channel = (ChinaUnicomWoStoreChannel) BillingConfig
                .load(activity).pickChannel(Operator.CHINA_UNICOM, new Random());
        channel.init(BillingSDK.getInstance());
        // Pay index 9000002 with result 9 maps back to code 002 and succeeds. Result 3 is a user
        // cancel, and an unknown index is reported as a wrong code.
        channel.new PayResultListener(activity).PayResult("9000002", 9, "");
        assertEquals("succeed@002", activity.GetPayResout());
        awaitRequest("/mini_game/stat/report", "\"billing_code\":\"002\"", "\"ext_code\":\"a1|p\"");
        channel.new PayResultListener(activity).PayResult("9000002", 3, "");
        assertEquals("Pay Erro@用户取消支付", activity.GetPayResout());
        channel.new PayResultListener(activity).PayResult("9000999", 9, "");
        assertEquals("Pay Erro@错误的计费代码:9000999", activity.GetPayResout());
    }

    @Test
    public void payErrors() {
        start("46003");
        assertEquals("finish@Pay Erro@无此计费代码：999", activity.Pay("999"));
        // Reads and discards the error, so the next pay starts with no result left over.
        activity.GetPayResout();
        activity.Pay("001");
        // A second pay while the first is still open returns "finish@", but no new SMS goes out:
        // the last text is still 001's.
        assertEquals("finish@", activity.Pay("002"));
        assertEquals("TTBC001a1|p", AppHost.lastSms().getText());
        // 46000 is CHINA_MOBILE, and the config has no channel for it, so pickChannel returns
        // null.
        AppHost.setSim("46000");
        assertEquals("finish@Pay Erro@当前手机卡不支持支付！", activity.Pay("003"));
    }

    @Test
    public void gameEventsReachStatServer() throws Exception {
        start("46003");
        activity.SendEvent("stage1");
        activity.SendPlayerLevel(3);
        activity.SendRecord("gold", 5);
        AppHost.passTime(30);
        // Event records carry the id and a null map; the record with a value adds 5 at the end.
        awaitRequest("type=13 ", "values=[stage1, null]", "type=12 ", "values=[3]",
                "type=14 ", "values=[gold, null, 5]");
    }

    @Test
    public void keyIdIsBase64Sha1OfCertificate() throws Exception {
        start("46003");
        // The expected key id is the Base64 form of a SHA-1 over the fake certificate, with no
        // line breaks.
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(AppHost.CERTIFICATE);
        assertEquals(Base64.encodeToString(digest, Base64.NO_WRAP), activity.GetKeyId());
    }

    @Test
    public void operatorComesFromSim() {
        // 46011 is telecom and 46006 is unicom; for 46000 all three checks are false.
        start("46011");
        assertTrue(activity.GetIsDianXin());
        assertFalse(activity.GetIsUnicom());
        AppHost.setSim("46006");
        assertTrue(activity.GetIsUnicom());
        assertFalse(activity.GetIsDianXin());
        AppHost.setSim("46000");
        assertFalse(activity.GetIsUnicom() || activity.GetIsDianXin() || activity.GetIsYDJD());
    }

    @Test
    public void exitAppAsksFirst() {
        start("46003");
        activity.exitApp();
        // Cancel leaves the activity running.
        AppHost.press("取消");
        assertFalse(activity.isFinishing());
        activity.exitApp();
        // Allows every permission but turns System.exit into an exception that carries the status,
        // so the test survives the exit and can check it was 0.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            assertEquals("exit 0", assertThrows(SecurityException.class,
                    () -> AppHost.press("退出")).getMessage());
        } finally {
            // Removed in finally, so later tests are not left with this manager installed.
            System.setSecurityManager(null);
        }
        // The activity was finishing before exit was reached.
        assertTrue(activity.isFinishing());
    }
}
