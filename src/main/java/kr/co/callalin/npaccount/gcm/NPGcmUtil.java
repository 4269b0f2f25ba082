package kr.co.callalin.npaccount.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.a.c;

import java.io.IOException;

import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.npaccount.listener.NPGCMListener;
import kr.co.callalin.toy.api.request.NXToyRequest;

/**
 * State is kept in static fields, so each gcmInit call replaces the sender ID and regid shared by
 * all callers.
 */
public class NPGcmUtil {

	private static String senderID;
	private static String regid;

	/** App version */
	private static final String PROPERTY_APP_VERSION = "appVersion";

	/** Tag */
	private static final String TAG = "NPGCM";
	
	public static final String PROPERTY_REG_ID = "registration_id";
	
	/** GoogleCloudMessaging Instance */
	private static c gcm = null;					// Google Cloud Messaging

	/**
	 *
	 * @param activity
	 * @param listener
	 * @param showDialog
	 * @param aSenderID
	 * @return true if the registration check was started
	 */
	public static boolean gcmInit(final Activity activity, final NPGCMListener listener, boolean showDialog, String aSenderID){
		boolean isAsync = false;
		
		final Context appContext = activity.getApplicationContext();
		
		senderID = aSenderID;

		
		// Check device for Play Services APK.
		int errorCode = NPGoogleSignIn.isAvailable(activity, false);
		
		// 1: Google Play services missing
		if (errorCode == 1) {
			// Result 1 triggers a check for the package "com.android.vending", and without it the
			// listener gets 1. If the package exists, errorCode is still nonzero and the branch
			// below returns false.
			try {
				activity.getPackageManager().getApplicationInfo("com.android.vending", 0 );
			} catch( PackageManager.NameNotFoundException e ) {
				Log.i(TAG, "Android market is not installed");
				if(listener != null)
				{
					listener.onResult(1);
				}
				return false;
			}
		}
		
		
		if (errorCode != 0) {
			
			NPGoogleSignIn.isAvailable(activity, !showDialog);
			
			if(listener != null)
			{
				listener.onResult(errorCode);
			}
			
			return false;
		}
		
		isAsync = true;
		// Instantiate Google Cloud Messaging with retrieved application ID.
		gcm = c.a(activity);
		
		// The preference and package reads run on a new thread, so gcmInit returns before the
		// listener is called. Registration is posted back to the UI thread because
		// AsyncTask.execute must be invoked on the main thread.
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				SharedPreferences prefs = getGcmPreferences(appContext);

				regid = prefs.getString(PROPERTY_REG_ID, "");
				
				if (regid.equalsIgnoreCase("")) {
					
					Log.i(TAG, "Registration not found.");
					
					regid = "";
				}

				// Check if app was updated; if so, it must clear the registration ID
				// since the existing regID is not guaranteed to work with the new
				// app version.
				int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
						Integer.MIN_VALUE);
				int currentVersion = getAppVersion(appContext);
				
				// A missing stored version reads as Integer.MIN_VALUE and never matches, so a
				// regid saved without a version counts as stale and forces a new registration.
				if (registeredVersion != currentVersion) {
					Log.i(TAG, "App version changed.");
					regid = "";
				}
				
				if (regid.equalsIgnoreCase("")) {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Log.i(TAG,"registerInBackground");
							registerInBackground(appContext,listener);
						}
					});
					
				}
				else
				{
					if (listener != null) {
						listener.onResult(0);
					}
				}
				
				
			}
		};
		
		new Thread(r).start();

		return isAsync;
	}

	/**
	 *
	 * @param activity
	 * @param aSenderId
	 */
	public static boolean gcmInit(Activity activity, String aSenderId){
		return gcmInit(activity, null, false, aSenderId);
	}
	/**
	 *
	 * @param activity
	 * @param aSenderId
	 * @param listener
	 */
	public static boolean gcmInit(Activity activity, String aSenderId, NPGCMListener listener){
		return gcmInit(activity, listener, true, aSenderId);
	}

	/**
	 * Saves the registration ID together with the current app version.
	 * @param context
	 * @param regId
	 */
	private static void storeRegistrationId(final Context context, final String regId) {
		
		SharedPreferences prefs = getGcmPreferences(context);
		
		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// Id and version are written in one commit so they are always read back as a pair.
		editor.commit();
	}
	

	/**
	 *
	 * @param context
	 * @return
	 */
	public static String getRegistrationId(Context context) {
		// Returns "" when no id is stored or when it was stored under another versionCode.
		// getPushToken returns the stored value without that check.
		String regid = "";
		
		SharedPreferences prefs = getGcmPreferences(context);

		regid = prefs.getString(PROPERTY_REG_ID, "");
		
		if (regid.equalsIgnoreCase("")) {
			
			Log.i(TAG, "Registration not found.");
			
			regid = "";
		}
		else
		{
			// Check if app was updated; if so, it must clear the registration ID
			// since the existing regID is not guaranteed to work with the new
			// app version.
			int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
					Integer.MIN_VALUE);
			int currentVersion = getAppVersion(context);
			
			if (registeredVersion != currentVersion) {
				Log.i(TAG, "App version changed.");
				regid = "";
			}
		}

		return regid ;
	}

	/**
	 * @param context
	 * @param listener
	 */
	private static void registerInBackground(final Context context, final NPGCMListener listener) {
		final AsyncTask<Void,Void,String> taskRegister = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg;
				try {
					

					if (gcm == null) {
						gcm = c.a(context);
					}
					
					
					regid = gcm.a(senderID);
					
					msg = "Device registered, registration ID=" + regid;

					// Send the registration ID to the server, then store it locally with the app version.
					sendRegistrationIdToBackend();
					storeRegistrationId(context, regid);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				Log.i(TAG, msg);
				
				
				NXLog.debug(regid);
				
				// A failed registration leaves regid empty and answers the network error.
				if (listener != null) {
					listener.onResult(regid.equals("") ? NXToyRequest.CODE_NETWORK_ERROR : 0);
				}
			}
		};
		
		taskRegister.execute((Void) null, (Void) null, (Void) null);
	}
	

	/**
	 * Gets the current app version.
	 * This is used to determine when the app has been
	 * updated and the registration ID must be renewed.
	 * @param context
	 * @return
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Gets the preferences we can use to save the gcmId and the app version.
	 * @param context
	 * @return
	 */
	private static SharedPreferences getGcmPreferences(Context context) {
		// Mode 0 keeps the file private to the app. Renaming the file drops every stored id.
		return context.getSharedPreferences("NPAccountGCMPref", 0);
	}

	/**
	 * Sends the registration ID to a backend; currently does nothing.
	 */
	private static void sendRegistrationIdToBackend() {
	}
	
	
	/**
	 * Returns push token for server side
	 * @param context
	 * @return
	 */
	public static String getPushToken(Context context)
	{
		SharedPreferences prefs = getGcmPreferences(context);
		return prefs.getString(PROPERTY_REG_ID, "");
	}
}
