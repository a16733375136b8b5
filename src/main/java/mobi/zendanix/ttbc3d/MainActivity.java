/*
 * Unity host activity that connects the game to a billing SDK and several analytics agents.
 * onCreate sets up billing and then StatSDK, and the resume and pause callbacks forward to all
 * four components, so billingSDK must exist before onResume runs. Pay starts a purchase; the
 * transaction callbacks store the outcome in m_PayResout, which GetPayResout returns once and then
 * clears. The remaining methods report events, levels and records to the analytics agents and
 * query the operator, sound setting and signing certificate.
 */
package mobi.zendanix.ttbc3d;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.chinaMobile.MobileAgent;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayerActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import mobi.zendanix.sdk.billing.BillingSDK;
import mobi.zendanix.sdk.billing.BillingSDKListener;
import mobi.zendanix.sdk.billing.PaymentMethod;
import mobi.zendanix.sdk.billing.exit.ExitListener;
import mobi.zendanix.sdk.billing.methods.Operator;
import mobi.zendanix.sdk.stat.StatSDK;

public class MainActivity extends UnityPlayerActivity implements
		View.OnClickListener, BillingSDKListener {
	BillingSDK billingSDK = null;

	/**
	 * Holds the latest purchase outcome as a prefix, "@" and a detail, or "" when nothing is
	 * pending; GetPayResout reads and resets it.
	 */
	private String m_PayResout = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Billing is set up before StatSDK.init, and both happen before the first onResume, which
		// dereferences billingSDK.
		sdkInit();
		StatSDK.init(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobileAgent.onResume(this);
		billingSDK.onResume(this);
		MobclickAgent.onResume(this);
		StatSDK.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobileAgent.onPause(this);
		MobclickAgent.onPause(this);
		StatSDK.onPause(this);
		billingSDK.onPause(this);
	}

	private void sdkInit() {
		billingSDK = BillingSDK.getInstance(this);
		billingSDK.init(this);
		billingSDK.setGameName("3D天天飙车");
		billingSDK.setServicePhone("010-12345678");
	}

	// 根据支付代码返回该代码是否可用
	public boolean isPayIndexEnable(String _index) {
		return billingSDK.isPayCodeAvaliable(_index);
	}

	// 获取声音是否开启
	public boolean IsPlaySound() {
		return billingSDK.isSoundEnabled();
	}

	public void onTransactionFinished(PaymentMethod paymentMethod,
			String payCode, double amount) {
		System.out.println("onTransactionFinished = " + payCode);
		// An empty pay code counts as a failure and gives "fail@"; otherwise, for example, code
		// "001" gives "succeed@001" and the amount is reported to the analytics agents.
		if ("".equals(payCode)) {
			m_PayResout = "fail@" + payCode;
		} else {
			m_PayResout = "succeed@" + payCode;
			// 统计商城消费
			this.SendRecord("AllMoney", (int) amount);
			// 统计商城消费调用方法
			StatSDK.pay(amount, payCode, 1, amount, 1);
		}
	}

	public void onTransactionError(int code, String message) {
		// An error replaces any earlier result with "Pay Erro@" followed by the SDK's message
		// text.
		m_PayResout = "Pay Erro@" + message;
		System.out.println("onTransactionError = " + code + "--m_PayResout = "
				+ m_PayResout);
	}

	public void onClick(View v) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		billingSDK.onActivityResult(this, requestCode, resultCode, data);
	}

	public void SendEvent(String pEventId) {
		MobileAgent.onEvent(this, pEventId); // 移动
		MobclickAgent.onEvent(this, pEventId);// 友盟
		StatSDK.onEvent(pEventId);

	}

	public void SendPlayerLevel(int Level) {
		StatSDK.setPlayerLevel(Level);
		MobileAgent.onEvent(this, "Level" + String.valueOf(Level));
	}

	public void SendRecord(String pRecordId, int pAddValue) {
		HashMap<String, String> _m = new HashMap<String, String>();
		// One agent receives the value as a string under the "__ct__" key, while StatSDK receives
		// it as an int with no attributes.
		_m.put("__ct__", String.valueOf(pAddValue));
		MobclickAgent.onEvent(this, pRecordId, _m);
		StatSDK.onEventValue(pRecordId, null, pAddValue);
	}

	/**
	 * Returns right after startPay, so the string holds m_PayResout as it is at that moment: this
	 * purchase's outcome only if the callback has already run, otherwise an earlier value or just
	 * "finish@".
	 */
	public String Pay(String pPayCode) {
		try {
			this.billingSDK.startPay(this, pPayCode, this);
		} catch (Exception e) {
			Log.e("Unity", "Pay", e);
		}
		return "finish@" + this.m_PayResout;
	}

	/**
	 * Read-once accessor that returns "" when nothing is stored; otherwise it returns the stored
	 * result and clears it so the same outcome is not reported twice.
	 */
	public String GetPayResout() {
		if ("".equals(m_PayResout))
			return "";
		else {
			String _RetStr = this.m_PayResout;
			m_PayResout = "";
			return _RetStr;
		}
	}

	/**
	 * Returns the Base64 SHA digest of the first signing certificate, or "" if there is no
	 * signature or a lookup fails. Base64.DEFAULT adds line breaks, which the replaceAll calls
	 * remove.
	 */
	public String GetKeyId() {
		String _key = "";
		try {
			PackageInfo packageInfo = super
					.getPackageManager().getPackageInfo(super.getPackageName(),
							PackageManager.GET_SIGNATURES);
			Signature[] signatures = packageInfo.signatures;
			if (signatures.length != 0) {
				Signature signature = signatures[0];
				MessageDigest messageDigest = MessageDigest
						.getInstance("SHA");
				messageDigest.update(signature.toByteArray());
				_key = Base64.encodeToString(
						messageDigest.digest(), Base64.DEFAULT);
				_key = _key.replaceAll(" ", "");
				_key = _key.replaceAll("\n", "");
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		}
		return _key;
	}

	/**
	 * Always false; no operator lookup is made.
	 */
	public boolean GetIsYDJD() {
		return false;
	}

	public boolean GetIsUnicom() {
		// equals is called on the constant, so a null operator from the billing SDK gives false
		// rather than an exception.
		return Operator.CHINA_UNICOM.equals(billingSDK.getOperator(MainActivity.this));
	}

	public boolean GetIsDianXin() {
		return Operator.CHINA_TELECOM.equals(billingSDK
				.getOperator(MainActivity.this));
	}

	public void exitApp() {
		// The billing SDK handles exit confirmation; on confirm, the SDK's exit runs, the activity
		// finishes and System.exit(0) ends the process, while cancel does nothing.
		billingSDK.onExit(this, new ExitListener() {

			public void onConfirmExit() {
				billingSDK.exit(MainActivity.this);
				MainActivity.this.finish();
				System.exit(0);
			}

			public void onCancelExit() {
			}
		});
	}
}
