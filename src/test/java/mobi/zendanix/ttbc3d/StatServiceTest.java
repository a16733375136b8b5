/*
 * Drives StatService under Robolectric: each test makes tracking calls, lets simulated time pass
 * with AppHost.passTime, then checks the requests StubServer decoded into received, through
 * awaitRequest's expected fragments or an assertion that no request holds a value.
 */
package mobi.zendanix.ttbc3d;

import static mobi.zendanix.ttbc3d.MainActivityTest.awaitRequest;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import mobi.zendanix.host.AppHost;
import mobi.zendanix.host.StubServer;
import mobi.zendanix.sdk.stat.b.StatMessage;
import mobi.zendanix.sdk.stat.c.StatManager;
import mobi.zendanix.sdk.stat.service.StatService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatServiceTest {
    private StatService service;

    @Before
    public void start() throws Exception {
        StubServer.start();
        // The list is static and start returns early while a server already runs, so this clear
        // stops an earlier test's requests from matching here.
        StubServer.received.clear();
        service = AppHost.setUpDevice("46003");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Zero seconds moves no clock but still runs what every looper has due, so work posted
        // during setup is done before a test begins.
        AppHost.passTime(0);
    }

    @Test
    public void trackingCallsAreUploaded() throws Exception {
        service.startLevel("L1");
        service.finishLevel("L1");
        service.failLevel("L2");
        service.pay(6.0, 60, 2);
        service.use("nitro", 2, 1.5);
        service.bonus(50, 2);
        service.onProfileSignIn("u1");
        service.onProfileSignOff();
        service.onEvent("crash", 3);
        AppHost.passTime(30);
        // Each type fragment ends in a space because the server prints " time=" right after the
        // type, so type=1 would not match type=10, 11 or 14.
        awaitRequest("type=4 ", "values=[L1]", "type=5 ", "type=6 ", "values=[L2]",
                "type=7 ", "values=[6.0, , 60, 0.0, 2]", "type=8 ", "values=[nitro, 2, 1.5]",
                "type=9 ", "values=[coin, 1, 50.0, 2]", "type=10 ", "values=[, u1]",
                "type=11 ", "type=14 ", "values=[crash, null, 3]");
    }

    @Test
    public void offlineMessagesWaitForTheNetwork() throws Exception {
        AppHost.setNetwork(false);
        service.startLevel("offline");
        AppHost.passTime(30);
        assertFalse(StubServer.received.stream().anyMatch(r -> r.contains("[offline]")));
        AppHost.setNetwork(true);
        AppHost.passTime(30);
        awaitRequest("values=[offline]");
    }

    @Test
    public void failedUploadKeepsItsMessages() throws Exception {
        StubServer.stop();
        service.startLevel("retry");
        AppHost.passTime(30);
        StubServer.start();
        AppHost.passTime(30);
        awaitRequest("values=[retry]");
    }

    @Test
    public void destroyedServiceStopsUploading() throws Exception {
        service.onDestroy();
        service.startLevel("late");
        AppHost.passTime(30);
        assertFalse(StubServer.received.stream().anyMatch(r -> r.contains("[late]")));
    }

    @Test
    public void messageWithoutEncoderIsSentEmptyAndTheRestStayAligned() throws Exception {
        StatManager.getInstance(RuntimeEnvironment.getApplication()).addMessage(new StatMessage(99) {
        });
        service.startLevel("after");
        AppHost.passTime(30);
        // The server writes a newline before each message, so length=0 followed by a newline means
        // the empty type 99 message was followed by another message that still decoded.
        awaitRequest("length=0\n", "values=[after]");
    }

    @Test
    public void unboundServiceRefusesCalls() {
        // Created but never passed to onBind, unlike the service that setUpDevice binds.
        StatService unbound = Robolectric.buildService(StatService.class).create().get();
        assertThrows(IllegalStateException.class, () -> unbound.startLevel("L1"));
    }
}
