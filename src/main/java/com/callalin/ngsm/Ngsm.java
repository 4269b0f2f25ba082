/*
 * Connects a game Activity to a native security library. ngsmInit, ngsmResume, ngsmRun and
 * ngsmPause forward to native methods, and the public on* methods report results and detections
 * back into Java. ngsmInit must succeed first, because it stores the Activity, Context and
 * listener that the later callbacks and dialogs use. The SecuData natives pass values through a
 * long handle that ngsmNativeCreateSecuData returns.
 */
package com.callalin.ngsm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.concurrent.Semaphore;

public class Ngsm {
	/**
	 * Built eagerly, and this instance, not the receiver, is what ngsmInit passes to native code,
	 * so its callbacks land here.
	 */
	private static Ngsm m_Instance = new Ngsm();
	private Activity m_Activity;
	private Context m_Context;
	private Semaphore m_Lock;

	static final String VERSION = "2.1.0";
	/**
	 * Holds the exit flag of the detection whose dialog is showing, and is read when OK is
	 * pressed.
	 */
	private boolean m_bExit;
	private OnInitListener m_initListener;
	private OnRunListener m_runListener;

	private native void ngsmNativeInit(Activity activity, Context context, Ngsm ngsm, int initMode);
	private native void ngsmNativeResume();
	private native void ngsmNativeRun(String keyCode, String rawData);
	private native void ngsmNativePause();
	private native String ngsmNativeVersion();

	public native long ngsmNativeCreateSecuData(int initCnt);
	public native boolean ngsmNativeAddSecuData(long dataPtr, long secuValue);
	public native boolean ngsmNativeSubSecuData(long dataPtr, long secuValue);
	public native boolean ngsmNativeSetSecuData(long dataPtr, long secuValue);
	public native long ngsmNativeGetSecuData(long dataPtr);

	public native boolean ngsmNativeAddSecuDataFloat(long dataPtr, float secuValue);
	public native boolean ngsmNativeAddSecuDataDouble(long dataPtr, double secuValue);
	public native boolean ngsmNativeSubSecuDataFloat(long dataPtr, float secuValue);
	public native boolean ngsmNativeSubSecuDataDouble(long dataPtr, double secuValue);
	public native boolean ngsmNativeSetSecuDataFloat(long dataPtr, float secuValue);
	public native boolean ngsmNativeSetSecuDataDouble(long dataPtr, double secuValue);
	public native float ngsmNativeGetSecuDataFloat(long dataPtr);
	public native double ngsmNativeGetSecuDataDouble(long dataPtr);

	public native void ngsmNativeReleaseSecuData(long dataPtr);

	public native void ngsmNativeReleaseSecuDataAll();

	/**
	 * Loads the "ngsm" native library, which must be done before any native method is called;
	 * building the static instance does this on first use of the class.
	 */
	public Ngsm() {
		this.m_Lock = new Semaphore(1);
		this.m_bExit = false;
		System.loadLibrary("ngsm");
	}

	public static Ngsm getInst() {
		return m_Instance;
	}

	public String getVersion() {
		return VERSION;
	}

	public String getNativeVersion() {
		return this.ngsmNativeVersion();
	}

	/**
	 * A null activity or an initMode of 0 reports code 1 to initListener and returns before any
	 * field changes, so an earlier init stays in place.
	 */
	public void ngsmInit(Activity activity, int initMode, OnInitListener initListener) {

		if (activity == null || initMode == 0) {
			if (initListener != null) {
				initListener.onInit(new NgsmResult(1, "invalid parameters."));
			}
			return;
		}

		this.m_Activity = activity;
		this.m_Context = activity.getBaseContext();
		this.m_initListener = initListener;

		Log.i("NGSM", "NGSM_SDK_VERSION : Ngsm_AOS_v" + VERSION);

		String nativeVersion = this.ngsmNativeVersion();
		// When the native version string contains "debug", a long toast is shown as a warning.
		if (nativeVersion.contains("debug")) {
			String strMsg = "NGSM 디버그 버전을 사용중입니다.\n(v" + nativeVersion + ")";
			Toast.makeText(m_Context, strMsg, Toast.LENGTH_LONG).show();
		}

		this.ngsmNativeInit(this.m_Activity, this.m_Context, m_Instance, initMode);
	}

	public void ngsmResume() {
		this.ngsmNativeResume();
	}

	/**
	 * keyCode and rawData must both be non-null and non-empty, or the listener gets code 1 and
	 * native run is skipped. Only the latest listener is kept.
	 */
	public void ngsmRun(String keyCode, String rawData, OnRunListener runListener) {

		if ((keyCode == null) || keyCode.isEmpty() || (rawData == null) || rawData.isEmpty()) {
			if (runListener != null) {
				runListener.onRun(new NgsmResult(1, "invalid parameters."));
			}
			return;
		}

		this.m_runListener = runListener;

		this.ngsmNativeRun(keyCode, rawData);
	}

	public void ngsmPause() {
		this.ngsmNativePause();
	}

	/**
	 * Tries three handlers in order. First a public OnHackDetected(int, String) on the activity.
	 * Next, only if the activity implements OnAbuseListener, its onAbuseDetected. Last the
	 * built-in dialog. The helper catches every exception, so a handler that throws also falls
	 * through to the next one.
	 */
	public void onAbuseDetect(int AbuseCode, String msg, boolean bExit) {
		Log.d("ngsm_java", "[NXLOG] onAbuseDetect Log");

		if (ShowMsgBoxFromGame(AbuseCode, msg, "OnHackDetected"))
			return;

		if (m_Activity instanceof OnAbuseListener) {
			if (ShowMsgBoxFromGame(AbuseCode, msg, "onAbuseDetected"))
				return;
		}

		ShowMsgBox(msg, bExit);
	}

	public void onInitComplete(int resultCode) {
		Log.d("ngsm_java", "[NXLOG] onInitComplete Log");

		if (this.m_initListener != null) {
			this.m_initListener.onInit(new NgsmResult(resultCode, "ngsm initialize fail."));
		}
	}

	public void onRunComplete(int resultCode) {
		Log.d("ngsm_java", "[NXLOG] onRunComplete Log");

		if (this.m_runListener != null)
			this.m_runListener.onRun(new NgsmResult(resultCode, "ngsm running fail."));
	}

	/**
	 * Finds a public method by name taking (int, String) on the activity's runtime class and calls
	 * it. Returns false on any exception, including a missing method, a null activity or a throw
	 * inside the method.
	 */
	private boolean ShowMsgBoxFromGame(int AbuseCode, String msg, String methodName) {
		try {
			Class[] parameterTypes = new Class[2];
			parameterTypes[0] = int.class;
			parameterTypes[1] = String.class;
			Class<?> myClass = m_Activity.getClass();
			Method method = myClass.getMethod(methodName, parameterTypes);
			method.invoke(m_Activity, AbuseCode, msg);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	private void ShowMsgBox(final String strAbuseMsg, boolean bExit) {
		Log.d("ngsm_java", "[NXLOG] ShowMsgBox Log");

		// tryAcquire allows one dialog at a time; OK on the UI thread releases it for the next one.
		// Detections that arrive while it is held are dropped, not queued.
		if (this.m_Lock.tryAcquire()) { //<- Call onAbuseDetect() from Another Thread
			// Set only after the permit is taken, so a detection that is dropped cannot change the
			// flag of the dialog already showing.
			this.m_bExit = bExit;

			this.m_Activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(m_Activity);

					Log.d("ngsm_java", "[NXLOG] builder create Log");
					// An empty message shows "SecurityEvent". The dialog cannot be cancelled, so
					// pressing OK is the only way the permit is released.
					builder.setMessage((strAbuseMsg.length() == 0) ? "SecurityEvent" : strAbuseMsg)
							.setCancelable(false)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (m_bExit) finishGame();
									try {
										m_Lock.release();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
					builder.show();
				}
			});
		}
	}

	/**
	 * Starts the home screen, then kills this process from a background thread after 300 ms, which
	 * gives the home intent time to be sent. An interrupted sleep still ends in the kill.
	 */
	private void finishGame() {
		Log.d("ngsm_java", "[NXLOG] finishGame Log");

		Intent mainIntent = new Intent(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_HOME);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		m_Activity.startActivity(mainIntent);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Process.killProcess(Process.myPid());
			}
		}).start();
	}

	public interface OnInitListener {
		public void onInit(NgsmResult nRet);
	}

	public interface OnRunListener {
		public void onRun(NgsmResult nRet);
	}

	/**
	 * onAbuseDetect checks for this interface with instanceof but calls its method by name through
	 * reflection, so the name and the (int, String) signature must match that lookup.
	 */
	public interface OnAbuseListener {
		public void onAbuseDetected(int AbuseCode, String msg);
	}

}
