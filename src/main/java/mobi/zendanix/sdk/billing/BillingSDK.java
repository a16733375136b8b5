package mobi.zendanix.sdk.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Random;

import mobi.zendanix.sdk.ZendaNixSDK;
import mobi.zendanix.sdk.billing.config.BillingConfig;
import mobi.zendanix.sdk.billing.config.Channel;
import mobi.zendanix.sdk.billing.exit.ExitListener;
import mobi.zendanix.sdk.billing.methods.Operator;
import mobi.zendanix.sdk.billing.server.ServerRequestUtil;

/**
 * The billing SDK: reads the billing config, makes its channels and hands each pay to one of the
 * channels of the SIM's operator.
 */
public class BillingSDK {

    /** Set by BillingApplication, or by the first getInstance(Context). */
    static BillingSDK instance;

    private final Context context;
    private final ZendaNixSDK core;
    private final Random random = new Random();
    private BillingConfig config;
    private String gameName;
    private String servicePhone;

    BillingSDK(Context context) {
        this.context = context.getApplicationContext();
        this.core = new ZendaNixSDK(this.context);
    }

    public static BillingSDK getInstance() {
        return instance;
    }

    public static synchronized BillingSDK getInstance(Context context) {
        if (instance == null) {
            instance = new BillingSDK(context);
        }
        return instance;
    }

    public void init(Activity activity) {
        config = BillingConfig.load(context);
        for (Channel channel : config.getChannels()) {
            channel.init(this);
        }
        if (core.isNetworkAvaliable()) {
            core.makeRequest(ServerRequestUtil.makeActiveRequest(this));
        }
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setServicePhone(String servicePhone) {
        this.servicePhone = servicePhone;
    }

    public boolean isPayCodeAvaliable(String code) {
        return config.getBillingCode(code) != null;
    }

    public boolean isSoundEnabled() {
        return config.isSoundEnabled();
    }

    public Operator getOperator(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return Operator.of(telephonyManager.getSimOperator());
    }

    /**
     * An unknown code, or a SIM with no channel, ends in onTransactionError; else one of the SIM
     * operator's channels, picked at random by weight, pays.
     */
    public void startPay(Activity activity, String code, BillingSDKListener listener) {
        BillingCode billingCode = config.getBillingCode(code);
        if (billingCode == null) {
            listener.onTransactionError(1, "无此计费代码：" + code);
            return;
        }
        Channel channel = config.pickChannel(getOperator(activity), random);
        if (channel == null) {
            listener.onTransactionError(-1, "当前手机卡不支持支付！");
            return;
        }
        channel.pay(activity, billingCode, listener);
    }

    /** Asks to confirm the exit; the title is the game name and the message gives the service phone. */
    public void onExit(Activity activity, final ExitListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(gameName)
                .setMessage("确定退出游戏吗？\n客服电话：" + servicePhone)
                .setPositiveButton("退出", (dialog, which) -> listener.onConfirmExit())
                .setNegativeButton("取消", (dialog, which) -> listener.onCancelExit())
                .show();
    }

    // None of the SDK's parts has work to do at these points of the host's lifecycle.
    public void exit(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public ZendaNixSDK getCore() {
        return core;
    }

    public Context getContext() {
        return context;
    }
}
