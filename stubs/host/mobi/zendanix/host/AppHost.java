/*
 * Runs as a single JUnit test under Robolectric, launched by main through JUnitCore with exit
 * status 0 on success and 1 otherwise. run prepares the device with setUpDevice, starts
 * MainActivity, prints a first report, then reads standard input line by line until it ends;
 * handle dispatches the first word, an exception is printed after "!" and the loop goes on, and
 * report prints each new SMS or dialog once by remembering the last one printed. Words handle does
 * not know go to call, which invokes the first declared MainActivity method with that name and
 * argument count, passing int or String arguments and null for other parameter types.
 */
package mobi.zendanix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import mobi.zendanix.sdk.stat.service.StatService;
import mobi.zendanix.ttbc3d.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

/**
 * Stand-in for the phone and the Unity player around the app, with Robolectric as the Android
 * host. The device: the SIM operator from -Dsim, the signing certificate, the binding of
 * StatService, each sent SMS printed. The player: each dialog printed, and one line of standard
 * input a call: a MainActivity method and its arguments (Pay 001), or one of
 *   onPause, onResume         the activity's lifecycle
 *   sms CODE                  answers the last SMS's sent result (-1 sent, 1 to 4 RESULT_ERROR_*)
 *   time SECONDS              lets time pass
 *   network on|off            connects or cuts the network
 *   press TEXT                presses the shown dialog's button with that text
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    /** Stands in for the certificate that the app is signed with. */
    public static final byte[] CERTIFICATE = "mobi.zendanix.ttbc3d release key".getBytes();

    private TextSmsParams printedSms;
    private AlertDialog lastDialog;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppHost.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The device's parts, set before the app's activity starts; returns the StatService it binds. */
    public static StatService setUpDevice(String simOperator) {
        Application app = RuntimeEnvironment.getApplication();
        setSim(simOperator);
        PackageInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[] {new Signature(CERTIFICATE)};
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a0b1c2d3");
        // Robolectric does not create a bound service: the device binds StatService as Android does.
        Intent intent = new Intent(app, StatService.class);
        StatService service = Robolectric.buildService(StatService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, StatService.class), service.onBind(intent));
        return service;
    }

    public static void setSim(String simOperator) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                .setSimOperator(simOperator);
    }

    public static void passTime(long seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
    }

    /** Answers the sent result of the last SMS as the radio would. */
    public static void answerSms(int resultCode) {
        Application app = RuntimeEnvironment.getApplication();
        Intent sent = shadowOf(lastSms().getSentIntent()).getSavedIntent();
        app.sendOrderedBroadcast(sent, null, null, null, resultCode, null, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static TextSmsParams lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    public static void setNetwork(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void press(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int which = AlertDialog.BUTTON_POSITIVE; which >= AlertDialog.BUTTON_NEUTRAL; which--) {
            Button button = dialog.getButton(which);
            if (button != null && text.contentEquals(button.getText())) {
                button.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls the MainActivity method of that name and argument count, as Unity's scripts do. */
    public static Object call(MainActivity activity, String name, String... args) throws Exception {
        for (Method method : MainActivity.class.getDeclaredMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.getName().equals(name) && types.length == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = types[i] == int.class ? Integer.valueOf(args[i])
                            : types[i] == String.class ? args[i] : null;
                }
                method.setAccessible(true);
                return method.invoke(activity, values);
            }
        }
        return "no such call";
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        setUpDevice(System.getProperty("sim", "46003"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = controller.setup().get();
        report();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; report()) {
            String[] words = line.trim().split("\\s+");
            String[] args = Arrays.copyOfRange(words, 1, words.length);
            try {
                handle(controller, activity, words[0], args);
            } catch (Exception e) {
                System.out.println("! " + e);
            }
        }
    }

    private static void handle(ActivityController<MainActivity> controller, MainActivity activity,
            String name, String[] args) throws Exception {
        switch (name) {
            case "":
                break;
            case "onPause":
                controller.pause();
                break;
            case "onResume":
                controller.resume();
                break;
            case "sms":
                answerSms(Integer.parseInt(args[0]));
                break;
            case "time":
                passTime(Long.parseLong(args[0]));
                break;
            case "network":
                setNetwork("on".equals(args[0]));
                break;
            case "press":
                press(args[0]);
                break;
            default:
                System.out.println("= " + call(activity, name, args));
                shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void report() {
        TextSmsParams sms = lastSms();
        if (sms != null && sms != printedSms) {
            printedSms = sms;
            System.out.println("SMS to " + sms.getDestinationAddress() + ": " + sms.getText());
        }
        if (lastDialog != null && !lastDialog.isShowing()) {
            System.out.println("dialog closed");
            lastDialog = null;
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            StringBuilder text = new StringBuilder("dialog: " + shadowOf(dialog).getTitle() + " / "
                    + shadowOf(dialog).getMessage());
            for (int which = AlertDialog.BUTTON_POSITIVE; which >= AlertDialog.BUTTON_NEUTRAL; which--) {
                Button button = dialog.getButton(which);
                if (button != null && button.getText().length() > 0) {
                    text.append(" [").append(button.getText()).append(']');
                }
            }
            System.out.println(text);
        }
    }
}
