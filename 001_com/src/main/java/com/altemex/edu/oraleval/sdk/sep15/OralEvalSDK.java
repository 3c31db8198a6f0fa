/*
 * Runs one SDK session on its own background HandlerThread, where an Arbitrator is constructed and
 * later receives stop events. Through ISDK, that Arbitrator gets the start config, callback,
 * server endpoint, device identity and handler factory. Handlers from newHandler share the
 * thread's looper, so their work runs one message at a time alongside work posted to _handler.
 * quit clears Arbitrator.THIS and ends the looper, and join waits for the thread to finish.
 */
package com.altemex.edu.oraleval.sdk.sep15;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.altemex.edu.oraleval.sdk.sep15.handlers.Arbitrator;
import com.altemex.edu.oraleval.sdk.sep15.intf.ISDK;
import com.altemex.edu.oraleval.sdk.sep15.intf.MessageProcessor;
import com.altemex.edu.oraleval.sdk.sep15.utils.LogBuffer;

class OralEvalSDK implements IOralEvalSDK, ISDK {
	private Context _cxt;
	private OralEvalSDKFactory.StartConfig _startCfg;
	private IOralEvalSDK.ICallback _cb;

	/**
	 * Public and static, so every instance reports the same endpoint; until assigned, getServer
	 * returns null and getPort returns 0.
	 */
	public static String SERVER = null;
	public static int PORT = 0;

	HandlerThread _ht;
	
	Handler _handler;

	OralEvalSDK(Context cxt, OralEvalSDKFactory.StartConfig cfg, ICallback cb) {
		Runtime.getRuntime().gc();
		_cxt = cxt;
		_startCfg = cfg;
		_cb = cb;
		_ht = new HandlerThread("OralEvalSDK-BGT");
		_ht.start();
		_handler = new Handler(_ht.getLooper());
		LogBuffer.SETONE(cfg.isBufferLog());
		// Posted rather than run inline, so the Arbitrator is built on the background thread
		// instead of the caller's.
		_handler.post(new Runnable() {
			@Override
			public void run() {
				new Arbitrator(OralEvalSDK.this);
			}
		});
	}

	@Override
	public String getServer() {
		return SERVER;
	}

	@Override
	public int getPort() {
		return PORT;
	}

	@Override
	public String getDeviceInfo() {
		// One call fills both INFO and DID, so getDeviceID later finds its value cached.
		if (INFO == null)
			getDeviceInfo(_cxt);
		return INFO;
	}

	@Override
	public void quit() {
		// Cleared first, so a stop runnable that still runs skips the trigger.
		Arbitrator.THIS = null;
		_ht.quit();
	}

	@Override
	public String getDeviceID() {
		if (DID == null)
			getDeviceInfo(_cxt);
		return DID;
	}

	@Override
	public String getAppKey() {
		return "YOUR_APP_KEY";
	}

	@Override
	public ICallback cb() {
		return _cb;
	}

	@Override
	public void join() {
		try {
			_ht.join();

		} catch (InterruptedException e) {
			// Restores the interrupt flag that catching the exception cleared.
			Thread.currentThread().interrupt();
		}

	}

	@Override
	public Handler newHandler(final String name, final MessageProcessor h) {
		// All handlers reuse _ht's looper rather than starting new threads.
		final HandlerThread t = _ht;
		Log.i("SDK", "new  " + name + "handler @ t" + t.getId());
		return new Handler(t.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				h.handleMessage(msg);
			}
		};
		

	}

	@Override
	public Handler getWorkingHandler() {
		return _handler;
	}

	
	@Override
	public OralEvalSDKFactory.StartConfig getCfg() {
		return _startCfg;
	}

	
	@Override
	public void stop() {
		try {
			// Once the thread has ended, nothing is posted; otherwise the stop event is delivered
			// on the background thread.
			if (_ht != null && _ht.isAlive())
				_handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (Arbitrator.THIS != null)
								Arbitrator.THIS.trigger(
										com.altemex.edu.oraleval.sdk.sep15.handlers.Arbitrator.ExternalEvents.exStop,
										null
										);
						} catch (Exception ex) {
							LogBuffer.ONE.e("OralEvalSDK",
									"ERROR-----ERROR---------------", ex);
						}
					}
				});
			}
		catch (Exception ex) {
			LogBuffer.ONE.e("OralEvalSDK", "ERROR-----ERROR---------------",
					ex);
		}
	}

	@Override
	public String getLog() {
		return LogBuffer.ONE.getString();
	}


	/**
	 * Static caches shared by every instance, both filled by getDeviceInfo(Context).
	 */
	static String DID;
	
	static String INFO;

	// Fills DID from the Wi-Fi MAC address and INFO from OS, device and package details.
	static private void getDeviceInfo(Context cxt) {

		WifiManager manager   = (WifiManager) cxt.getSystemService(Context.WIFI_SERVICE);   
		WifiInfo info = manager.getConnectionInfo();
		DID = "MAC-" + info.getMacAddress();
		
		INFO="Android 3.4.6 "+ android.os.Build.BRAND+" "+android.os.Build.MODEL+
				 android.os.Build.VERSION.SDK+" "+cxt.getPackageName()+" "; 
		try {
			PackageInfo pi = cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), 0);			
			// If the package lookup throws, INFO keeps its text without the version name.
			INFO +=" " + pi.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			LogBuffer.ONE.e("SDK","SHOULD NOT SHOWN because we are looking for current package information", e);
		}		 
	}
	
}
