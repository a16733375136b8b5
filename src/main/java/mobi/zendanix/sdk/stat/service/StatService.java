/*
 * A bound Android service that queues game analytics messages and uploads them in batches. Binding
 * creates the shared StatManager queue, adds a startup message, schedules the recurring UploadTask
 * and registers a connectivity receiver. The public recording methods wrap their arguments in
 * message objects and add them to that queue. UploadTask runs on the AlarmTimer and does nothing
 * while the volatile networkAvailable flag is false; otherwise it polls the queue, writes a
 * deflate-compressed payload and posts it over HTTP. Every recording method needs onBind to have
 * run first, because statManager stays null until then.
 */
package mobi.zendanix.sdk.stat.service;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Binder;
import android.os.IBinder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import mobi.zendanix.sdk.stat.b.BonusMessage;
import mobi.zendanix.sdk.stat.b.EventMessage;
import mobi.zendanix.sdk.stat.b.EventValueMessage;
import mobi.zendanix.sdk.stat.b.FailLevelMessage;
import mobi.zendanix.sdk.stat.b.FinishLevelMessage;
import mobi.zendanix.sdk.stat.b.PauseMessage;
import mobi.zendanix.sdk.stat.b.PayMessage;
import mobi.zendanix.sdk.stat.b.PlayerLevelMessage;
import mobi.zendanix.sdk.stat.b.ProfileSignInMessage;
import mobi.zendanix.sdk.stat.b.ProfileSignOffMessage;
import mobi.zendanix.sdk.stat.b.ResumeMessage;
import mobi.zendanix.sdk.stat.b.StartLevelMessage;
import mobi.zendanix.sdk.stat.b.StartupMessage;
import mobi.zendanix.sdk.stat.b.StatHeader;
import mobi.zendanix.sdk.stat.b.StatMessage;
import mobi.zendanix.sdk.stat.b.UseMessage;
import mobi.zendanix.sdk.stat.b.a.EncoderFactory;
import mobi.zendanix.sdk.stat.b.a.MessageEncoder;
import mobi.zendanix.sdk.stat.c.StatManager;
import mobi.zendanix.sdk.stat.util.AlarmTimer;
import mobi.zendanix.sdk.stat.util.BaseTask;
import mobi.zendanix.sdk.stat.util.DeviceInfo;
import mobi.zendanix.sdk.stat.util.Utils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class StatService extends Service {
	/**
	 * Null until onBind runs; checkInitialized throws IllegalStateException while it is still
	 * null.
	 */
	private StatManager statManager = null;
	/**
	 * Filled lazily by the first upload that builds a header, then reused in every later header.
	 */
	private String deviceId = null;
	
	/**
	 * Written by onBind and the connectivity receiver and read by UploadTask; volatile makes a
	 * write on one thread visible to the task when it runs on another.
	 */
	private volatile boolean networkAvailable = false;
	private UploadTask uploadTask = null;
	private ConnectivityReceiver receiver = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		statManager = StatManager.getInstance(getApplicationContext());
		statManager.addMessage(new StartupMessage());
		
		AlarmTimer timer = AlarmTimer.getInstance(getApplicationContext());
		// The first upload runs at once (delay 0), then every 30 000 ms, until onDestroy; a later
		// bind keeps that one task.
		if (uploadTask == null) {
			uploadTask = new UploadTask();
			timer.schedule(uploadTask, 0, 30 * 1000);
		}
		
		Context ctx = getApplicationContext();
		// Seeds the flag from the current state before the receiver exists, so the first upload at
		// delay 0 does not depend on a broadcast arriving first.
		networkAvailable = Utils.isNetworkAvailable(ctx);
		
		// Guarded like uploadTask so that repeated binds register only one receiver; onDestroy
		// unregisters it.
		if (receiver == null) {
			receiver = new ConnectivityReceiver();
			ctx.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
		
		// Each bind returns a new LocalBinder, but every one of them hands back this same service
		// instance.
		return new LocalBinder();
	}

	@Override
	public void onDestroy() {
		if (uploadTask != null) {
			AlarmTimer.getInstance(getApplicationContext()).cancel(uploadTask);
		}
		if (receiver != null) {
			getApplicationContext().unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	/**
	 * Activity onResume 时调用方法
	 * 
	 * @param activity
	 */
	public void onResume(Activity activity) {
		checkInitialized();
		
		statManager.addMessage(new ResumeMessage(activity));
	}

	/**
	 * Activity onPause 时调用方法
	 * 
	 * @param activity
	 */
	public void onPause(Activity activity) {
		checkInitialized();
		
		statManager.addMessage(new PauseMessage(activity));
	}

	/**
	 * 开始一个关卡
	 * 
	 * @param levelID
	 *            关卡ID
	 */
	public void startLevel(String levelID) {
		checkInitialized();
		
		statManager.addMessage(new StartLevelMessage(levelID));
	}

	/**
	 * 完成一个关卡
	 * 
	 * @param levelID
	 *            关卡ID
	 */
	public void finishLevel(String levelID) {
		checkInitialized();
		
		statManager.addMessage(new FinishLevelMessage(levelID));
	}

	/**
	 * 闯关失败
	 * 
	 * @param levelID
	 *            关卡ID
	 */
	public void failLevel(String levelID) {
		checkInitialized();
		
		statManager.addMessage(new FailLevelMessage(levelID));
	}

	/**
	 * 充值
	 * 
	 * @param money
	 *            充值的钱
	 * @param item
	 *            使用的道具
	 * @param number
	 *            使用道具的数量
	 * @param price
	 *            使用道具的单价
	 * @param source
	 *            使用充值兑换虚拟币的方式
	 */
	public void pay(double money, String item, int number, double price, int source) {
		checkInitialized();
		
		statManager.addMessage(new PayMessage(money, item, number, price, source));
	}

	/**
	 * 充值，玩家使用现金购买货币
	 * 
	 * @param money
	 *            用户充值的钱
	 * @param coin
	 *            可以兑换的虚拟币的数量
	 * @param source
	 *            使用充值兑换虚拟币的方式
	 */
	public void pay(double money, int coin, int source) {
		// Cash-to-coin recharge becomes a PayMessage with an empty item, the coin count as number
		// and price 0; pay(6.0, 60, 1) records money 6.0, item "", number 60, price 0, source 1.
		pay(money, "", coin, 0, source);
	}

	/**
	 * 使用虚拟币购买物品
	 * 
	 * @param item
	 *            使用的道具
	 * @param number
	 *            使用道具的数量
	 * @param price
	 *            使用道具的单价
	 */
	public void use(String item, int number, double price) {
		checkInitialized();
		
		statManager.addMessage(new UseMessage(item, number, price));
	}

	/**
	 * 赠送虚拟币
	 * 
	 * @param coin
	 *            赠送的虚拟币数量
	 * @param source
	 *            赠送的原因
	 */
	public void bonus(double coin, int source) {
		// A coin gift is recorded as one unit of an item named "coin" whose price is the coin
		// amount, so bonus(50, 2) becomes BonusMessage("coin", 1, 50.0, 2).
		bonus("coin", 1, coin, source);
	}

	/**
	 * 赠送道具
	 * 
	 * @param item
	 *            赠送的道具
	 * @param num
	 *            赠送的道具数量
	 * @param price
	 *            赠送的道具单价
	 * @param source
	 *            赠送的原因
	 */
	public void bonus(String item, int num, double price, int source) {
		checkInitialized();
		
		statManager.addMessage(new BonusMessage(item, num, price, source));
	}

	/**
	 * 登录用户
	 * 
	 * @param ID
	 *            用户ID
	 */
	public void onProfileSignIn(String ID) {
		// Delegates with an empty type string.
		onProfileSignIn("", ID);
	}

	/**
	 * 玩家身份认证
	 * 
	 * @param type
	 *            玩家类型
	 * @param ID
	 *            玩家ID
	 */
	public void onProfileSignIn(String type, String ID) {
		checkInitialized();
		
		statManager.addMessage(new ProfileSignInMessage(type, ID));
	}
	
	/**
	 * 退出账户登录
	 */
	public void onProfileSignOff() {
		checkInitialized();
		
		statManager.addMessage(new ProfileSignOffMessage());
	}
	
	/**
	 * 用于标识用户等级
	 * 
	 * @param level 用户等级
	 */
	public void setPlayerLevel(int level) {
		checkInitialized();
		
		statManager.addMessage(new PlayerLevelMessage(level));
	}
	
	/**
	 * 用于统计游戏中自定义事件发生的次数
	 * 
	 * @param eventID 自定义事件id
	 */
	public void onEvent(String eventID) {
		// Delegates with a null attribute map.
		onEvent(eventID, null);
	}
	
	/**
	 * 用于统计游戏中自定义事件发生的次数
	 * 
	 * @param eventID 自定义事件id
	 * @param map 事件属性键值对
	 */
	public void onEvent(String eventID, HashMap<String, String> map) {
		checkInitialized();
		
		statManager.addMessage(new EventMessage(eventID, map));
	}
	
	/**
	 * 用于统计游戏中自定义计数事件
	 * 
	 * @param eventID 自定义事件id
	 * @param value 该计数事件的数值
	 */
	public void onEvent(String eventID, int value) {
		// Counting variant without attributes: onEvent("kills", 3) records
		// EventValueMessage("kills", null, 3).
		onEventValue(eventID, null, value);
	}
	
	/**
	 * 用于统计游戏中自定义计数事件
	 * 
	 * @param eventID 自定义事件id
	 * @param map 事件属性键值对
	 * @param value 该计数事件的数值
	 */
	public void onEventValue(String eventID, HashMap<String, String> map, int value) {
		checkInitialized();
		
		statManager.addMessage(new EventValueMessage(eventID, map, value));
	}
	
	public StatService() {
	}

	/**
	 * Returned from onBind so that a client in the same process can call the recording methods
	 * directly on the service.
	 */
	public class LocalBinder extends Binder {
		public StatService getService() {
			return StatService.this;
		}
	}
	
	/**
	 * Builds one request per tick; inside the deflate stream the payload is an int header length,
	 * the header bytes, an int message count, then for each message an int length and its encoded
	 * bytes.
	 */
	private class UploadTask extends BaseTask {

		@Override
		public void run() {
			// Returning before polling leaves the queued messages in place while offline.
			if (!networkAvailable) {
				return;
			}
			
			// This is a JVM-wide system property, so it affects every HTTP connection in the
			// process, not just this upload.
			System.setProperty("http.keepAlive", "false");
			
			try {
				List<StatMessage> messages = statManager.pollMessages();
				// Null and empty batches both end the tick, so a payload with a zero message count
				// is never sent.
				if (messages == null || messages.size() <= 0) {
					return;
				}
				
				try {
					// 4096 is only the starting capacity; the buffer grows as the compressed
					// payload needs.
					ByteArrayOutputStream outputBytes = new ByteArrayOutputStream(4096);
					
					// DataOutputStream writes ints big-endian, and the deflater sits between it
					// and the byte buffer, so the buffer only ever holds compressed data.
					DataOutputStream dout = new DataOutputStream(new DeflaterOutputStream(outputBytes));
					StatHeader header = new StatHeader();
					
					header.setPackageName(getApplicationContext().getPackageName());
					if (deviceId == null) {
						DeviceInfo info = Utils.getDeviceInfo(getApplicationContext());
						deviceId = info.getDeviceId();
					}
					header.setDeviceId(deviceId);
					header.setChannel("");
					
					byte[] headerBytes = header.getBytes();
					
					dout.writeInt(headerBytes.length);
					dout.write(headerBytes, 0, headerBytes.length);
					
					EncoderFactory encoderFactory = EncoderFactory.getInstance(getApplicationContext());
					
					// each message is written length-prefixed; 0 marks a message that could not be encoded
					dout.writeInt(messages.size());
					for (StatMessage msg : messages) {
						// The encoder is picked by message type; a type without an encoder still
						// keeps its place in the count through a zero length, so the count written
						// above stays valid.
						MessageEncoder encoder = encoderFactory.getEncoder(msg.getType());
						if (encoder == null) {
							dout.writeInt(0);
							continue;
						}
						
						byte[] content = encoder.encode(msg);
						if (content == null || content.length <= 0) {
							dout.writeInt(0);
							continue;
						}
						
						dout.writeInt(content.length);
						dout.write(content, 0, content.length);
					}
					
					// Closing finishes the deflate stream; reading the buffer before this point
					// would yield an incomplete compressed payload.
					dout.close();
					
					byte[] bytes = outputBytes.toByteArray();
					if(bytes == null) {
						return;
					}
					
					String url = "http://stats.gamestat.example/report";
					HttpClient httpClient = new DefaultHttpClient();
					
					HttpParams params = httpClient.getParams();
					// The connect and read timeouts are both 10 000 ms, which bounds how long a
					// stalled server can hold the timer task in each phase.
					HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
					HttpConnectionParams.setSoTimeout(params, 10 * 1000);
					
					// Redirects are not followed; a redirect reply ends the tick like a success
					// reply.
					HttpClientParams.setRedirecting(params, false);
					
					HttpPost post = new HttpPost(url);
					post.setEntity(new ByteArrayEntity(outputBytes.toByteArray()));
					
					try {
						HttpResponse resp = httpClient.execute(post);
						
						if (resp.getEntity() != null) {
							InputStream in = resp.getEntity().getContent();
						
							byte[] buffer = new byte[128];
						
							// drain the response body
							int index = in.read(buffer);
							while(index != -1) {
								index = in.read(buffer);
							}
						
							in.close();
						}
						// An error status fails the upload like a network error, so the messages are kept.
						if (resp.getStatusLine().getStatusCode() >= 400) {
							throw new IOException("HTTP " + resp.getStatusLine().getStatusCode());
						}
					} finally {
						// Runs whether the post succeeded, returned an error status or threw, so
						// the client's connections are released every time.
						httpClient.getConnectionManager().shutdown();
					}
				} catch (IOException e) {
					System.err.println(e.getMessage());
					// The polled messages go back to the queue for the next tick.
					statManager.requeue(messages);
				}
			} catch (Exception e) {
				// Exceptions other than IOException are only printed here; unlike the inner
				// handler, this path does not requeue the batch.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Called first by each recording method; since statManager is only set in onBind, any call
	 * made before binding fails with IllegalStateException.
	 */
	private void checkInitialized() {
		if (statManager == null) {
			throw new IllegalStateException("Service is not initialized!");
		}
	}
	
	/**
	 * Updates networkAvailable from connectivity broadcasts; states other than CONNECTED and
	 * DISCONNECTED, such as CONNECTING, leave the previous value in place.
	 */
	private class ConnectivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				State state = info.getState();
				switch (state) {
					case CONNECTED:
						networkAvailable = true;
						break;
					case DISCONNECTED:
						networkAvailable = false;
						break;
					default:
						break;
				}
			}
		}

	}
}
