/*
 * Gives the SDKs one shared core over an Android context. App info is read once at construction,
 * while device info and network state are looked up again on each call. makeRequest turns the
 * request's params into JSON with the shared Gson and posts them on a new thread. It then parses
 * the reply into the request's response class and only logs the outcome, so callers get nothing
 * back and never learn of a failure.
 */
package mobi.zendanix.sdk;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

import mobi.zendanix.sdk.app.AppInfo;
import mobi.zendanix.sdk.server.ServerRequest;
import mobi.zendanix.sdk.stat.util.DeviceInfo;
import mobi.zendanix.sdk.stat.util.Utils;
import mobi.zendanix.sdk.util.Logger;

/**
 * The core under the SDKs: what is known of the app and the device, the network state, and the
 * requests to the server.
 */
public class ZendaNixSDK {

    public static final boolean ENABLE_SSL = false;

    private final Context context;
    private final AppInfo appInfo;
    private final Gson gson = new Gson();

    public ZendaNixSDK(Context context) {
        this.context = context;
        this.appInfo = new AppInfo(context);
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public DeviceInfo getDeviceInfo() {
        // A new DeviceInfo on every call, so the Android id is read again each time.
        return Utils.getDeviceInfo(context);
    }

    public boolean isNetworkAvaliable() {
        return Utils.isNetworkAvailable(context);
    }

    /** Posts the request's params as JSON off the main thread and reads the reply as its response class. */
    public void makeRequest(final ServerRequest request) {
        // Each request gets its own thread, so several requests run at once and may finish in any
        // order.
        new Thread(() -> {
            try {
                HttpURLConnection connection =
                        (HttpURLConnection) new URL(request.getUrl()).openConnection();
                // Without these limits, a server that never connects or stops sending would block
                // this thread; with them it ends in an IOException that is caught below.
                connection.setConnectTimeout(10 * 1000);
                connection.setReadTimeout(10 * 1000);
                // Setting doOutput makes HttpURLConnection send a POST with the JSON as its body.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (Writer out = new OutputStreamWriter(connection.getOutputStream(), "UTF-8")) {
                    gson.toJson(request.getParams(), out);
                }
                // A non-2xx reply makes getInputStream throw an IOException, which is logged like
                // any other failure.
                try (Reader in = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                    // A reply that is not JSON of this class throws JsonParseException, caught
                    // with the IO errors.
                    Object response = gson.fromJson(in, request.getResponseClass());
                    Logger.d(request.getUrl() + " answered " + gson.toJson(response));
                }
            } catch (IOException | JsonParseException e) {
                Logger.d(request.getUrl() + " failed: " + e);
            }
        }).start();
    }
}
