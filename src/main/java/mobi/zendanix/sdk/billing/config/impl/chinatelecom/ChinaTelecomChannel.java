/*
 * Charges in-app purchases by sending a text message whose body is a configured content string
 * followed by a channel suffix. init builds that suffix from the app's channel id and first
 * channel parameter, addCode registers the number and content for each billing code, and pay looks
 * the requested code up and either sends the message or reports an error. Sending shows a
 * non-cancelable spinner and registers an SMSReceiver for sent, delivered and timeout broadcasts,
 * handing it the listener, dialog, timeout handler, this channel and the suffix. pay closes the
 * transaction itself only when the code is unknown.
 */
package mobi.zendanix.sdk.billing.config.impl.chinatelecom;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import mobi.zendanix.sdk.app.AppInfo;
import mobi.zendanix.sdk.billing.BillingCode;
import mobi.zendanix.sdk.billing.BillingSDK;
import mobi.zendanix.sdk.billing.BillingSDKListener;
import mobi.zendanix.sdk.billing.config.Channel;
import mobi.zendanix.sdk.billing.sms.SMSReceiver;
import mobi.zendanix.sdk.billing.sms.SMSTimeoutHandler;
import mobi.zendanix.sdk.util.Logger;

public class ChinaTelecomChannel extends Channel {

	/**
	 * Keyed by billing code id; adding a second code with the same id replaces the first.
	 */
	private Map<String, SMSCode> codeMap = new HashMap<String, SMSCode>();

	/**
	 * Appended to every message body; stays empty until init runs.
	 */
	private String extCode = "";

	@Override
	public void init(BillingSDK billingSDK) {
		AppInfo appInfo = billingSDK.getCore().getAppInfo();
		String channelId = appInfo.getChannelId();
		String channelParam = appInfo.getChannelParam1();

		if (channelId == null) {
			channelId = "";
		}
		if (channelParam == null) {
			channelParam = "";
		}

		// For example, channel id "A1" with a null parameter gives "A1|", and both null give "|".
		extCode = channelId + "|" + channelParam;
	}

	public void addCode(SMSCode code) {
		if (code != null) {
			// Null codes are skipped, but a code whose own id is null is stored under the null
			// key.
			codeMap.put(code.getBillingCode(), code);
		}
	}

	@Override
	public void pay(Activity activity, BillingCode billingCode,
			BillingSDKListener listener) {
		// A second pay while one is open is dropped with no listener callback.
		if (inTransaction()) {
			return;
		}
		setTransactionFinish(false);

		SMSCode code = codeMap.get(billingCode.getId());
		if (code != null) {
			sendSMS(activity, billingCode, code, listener);
		} else {
			// A null listener is tolerated on this path.
			if (listener != null) {
				listener.onTransactionError(1, "无此计费代码：" + billingCode.getId());
			}
			setTransactionFinish(true);
		}
	}

	private void sendSMS(Context context, BillingCode billingCode,
			SMSCode smsCode, BillingSDKListener listener) {
		// The dialog is built with the passed context, while receiver registration and pending
		// intents use the application context.
		Context applicationContext = context.getApplicationContext();

		try {
			ProgressDialog progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle("提示");
			progressDialog.setMessage("正在获取道具，请稍候...");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();

			SMSTimeoutHandler smsTimeoutHandler = new SMSTimeoutHandler(
					applicationContext);

			// The receiver gets the dialog, timeout handler and this channel, so it can act on the
			// outcome after this method returns.
			SMSReceiver smsReceiver = new SMSReceiver(billingCode, listener,
					progressDialog, smsTimeoutHandler, this, extCode);

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("mobi.zendanix.intents.SMS_SENT");
			intentFilter.addAction("mobi.zendanix.intents.SMS_DELIVERD");
			intentFilter.addAction("mobi.zendanix.intents.SMS_TIMEOUT");

			// From API 33 the receiver is registered as not exported, so only broadcasts from this
			// app reach it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				applicationContext.registerReceiver(smsReceiver, intentFilter,
						Context.RECEIVER_NOT_EXPORTED);
			} else {
				applicationContext.registerReceiver(smsReceiver, intentFilter);
			}

			SmsManager smsManager = SmsManager.getDefault();

			Random random = new Random();

			Intent sentIntent = new Intent("mobi.zendanix.intents.SMS_SENT");
			// Restricting the broadcast to this package makes it explicit to this app.
			sentIntent.setPackage(applicationContext.getPackageName());
			sentIntent.putExtra("billing_code", billingCode);
			// Random request codes keep the sent and delivered PendingIntents apart from each
			// other and from earlier sends, so FLAG_UPDATE_CURRENT does not overwrite another
			// pending intent's billing code extra.
			PendingIntent sentPi = PendingIntent.getBroadcast(
					applicationContext, random.nextInt(), sentIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			Intent deliveredIntent = new Intent("mobi.zendanix.intents.SMS_DELIVERD");
			deliveredIntent.setPackage(applicationContext.getPackageName());
			deliveredIntent.putExtra("billing_code", billingCode);
			PendingIntent deliveredPi = PendingIntent.getBroadcast(
					applicationContext, random.nextInt(), deliveredIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			// Body is content plus suffix, e.g. "ABC" and "A1|x" give "ABCA1|x"; a null service
			// center means the default one.
			smsManager.sendTextMessage(smsCode.getSmsAddr(), null,
					smsCode.getSmsContent() + extCode, sentPi, deliveredPi);

			Logger.d("sendSMS:" + smsCode.getSmsAddr() + ","
					+ smsCode.getSmsContent() + extCode);
		} catch (Exception e) {
			// Failures while showing the dialog, registering or sending all report code -1.
			listener.onTransactionError(-1, "支付发生错误！");
		}
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("ChinaTelecomChannel{");
		sb.append("id='").append(id).append('\'');
		sb.append(", weight=").append(weight);
		sb.append(", codeMap=").append(codeMap);
		sb.append('}');
		return sb.toString();
	}

	/**
	 * One billing code's destination number and message content; the no-arg constructor and
	 * setters allow filling it field by field.
	 */
	public static class SMSCode {
		private String billingCode;

		private String smsAddr;

		private String smsContent;

		public SMSCode() {

		}

		public SMSCode(String billingCode, String smsAddr, String smsContent) {
			this.billingCode = billingCode;
			this.smsAddr = smsAddr;
			this.smsContent = smsContent;
		}

		public String getBillingCode() {
			return billingCode;
		}

		public void setBillingCode(String billingCode) {
			this.billingCode = billingCode;
		}

		public String getSmsAddr() {
			return smsAddr;
		}

		public void setSmsAddr(String smsAddr) {
			this.smsAddr = smsAddr;
		}

		public String getSmsContent() {
			return smsContent;
		}

		public void setSmsContent(String smsContent) {
			this.smsContent = smsContent;
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder("SMSCode{");
			sb.append("billingCode='").append(billingCode).append('\'');
			sb.append(", smsAddr='").append(smsAddr).append('\'');
			sb.append(", smsContent='").append(smsContent).append('\'');
			sb.append('}');
			return sb.toString();
		}
	}
}
