/*
 * Charges purchases through the Unicom payment library's pay call. addPayIndex fills a forward map
 * from billing code to pay index and a reverse map back, init starts the library and builds a
 * channel-id suffix, and pay hands the looked-up index to a PayResultListener. That listener turns
 * the library's result code into a success or error callback, mapping a paid code back through
 * reverseMap and the channel config, and then closes the transaction.
 */
package mobi.zendanix.sdk.billing.config.impl.chinaunicom;

import android.app.Activity;
import android.content.Context;

import com.unicom.dcLoader.Utils;

import java.util.HashMap;
import java.util.Map;

import mobi.zendanix.sdk.app.AppInfo;
import mobi.zendanix.sdk.billing.BillingCode;
import mobi.zendanix.sdk.billing.BillingSDK;
import mobi.zendanix.sdk.billing.BillingSDKListener;
import mobi.zendanix.sdk.billing.PaymentMethod;
import mobi.zendanix.sdk.billing.config.Channel;
import mobi.zendanix.sdk.billing.server.ServerReport;

public class ChinaUnicomWoStoreChannel extends Channel {

	private Map<String, String> codeMap = new HashMap<String, String>();
	/**
	 * A repeated pay index overwrites its earlier billing code here.
	 */
	private Map<String, String> reverseMap = new HashMap<String, String>();

	/**
	 * Null until init runs.
	 */
	private String extCode;

	public void addPayIndex(String billingCode, String payIndex) {
		codeMap.put(billingCode, payIndex);
		reverseMap.put(payIndex, billingCode);
	}

	@Override
	public void init(BillingSDK billingSDK) {
		Context context = billingSDK.getContext();
		// The library is initialized here, so init must run before pay.
		Utils.getInstances().initSDK(context, 1);

		AppInfo appInfo = billingSDK.getCore().getAppInfo();
		String channelId = appInfo.getChannelId();
		String channelParam = appInfo.getChannelParam1();

		if (channelId == null) {
			channelId = "";
		}
		if (channelParam == null) {
			channelParam = "";
		}

		extCode = channelId + "|" + channelParam;
	}

	@Override
	public void pay(Activity activity, BillingCode bill,
			BillingSDKListener listener) {
		// A second pay while one is open is dropped with no callback.
		if (inTransaction()) {
			return;
		}
		setTransactionFinish(false);

		String payIndex = codeMap.get(bill.getId());
		if (payIndex != null) {
			Utils.getInstances().pay(activity, payIndex,
					new PayResultListener(listener));
		} else {
			// The listener is called without a null check, so it must be non-null.
			listener.onTransactionError(1, "无此计费代码：" + bill);
			setTransactionFinish(true);
		}
	}

	public class PayResultListener implements Utils.UnipayPayResultListener {

		private BillingSDKListener listener;

		public PayResultListener(BillingSDKListener listener) {
			this.listener = listener;
		}

		@Override
		public void PayResult(String payCode, int flag, String desc) {
			// 9: payment succeeded, 3: cancelled by the user
			if (flag == 9) {
				// The last three characters are taken as the pay index, e.g. "XYZ005" gives "005",
				// so only three-character indexes can match; a shorter code throws.
				String payIndex = payCode.substring(payCode.length() - 3);
				String id = reverseMap.get(payIndex);
				if (id != null) {
					// config is inherited from Channel and supplies the full code with its price.
					BillingCode billingCode = config.getBillingCode(id);
					if (billingCode != null) {
						listener.onTransactionFinished(
								PaymentMethod.CHINA_MOBILE, billingCode.getId(),
								billingCode.getPrice());

						// The purchase is reported with the channel suffix after the listener is
						// told.
						ServerReport.report(PaymentMethod.CHINA_MOBILE,
								billingCode.getId(), billingCode.getPrice(),
								extCode);
					} else {
						listener.onTransactionError(1, "错误的计费代码:" + payCode);
					}
				} else {
					listener.onTransactionError(1, "错误的计费代码:" + payCode);
				}
			} else if (flag == 3) {
				listener.onTransactionError(2, "用户取消支付");
			} else {
				listener.onTransactionError(flag, desc);
			}
			// Every result ends the transaction, so the next pay can proceed.
			setTransactionFinish(true);
		}

	}

}
