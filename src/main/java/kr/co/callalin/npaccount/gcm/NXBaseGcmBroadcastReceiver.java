/*
 * Sends push broadcasts on to a service. A broadcast whose extras hold the sender key is pointed
 * at the service class in intentServiceClassName, which is NXBaseGcmIntentService unless the
 * second constructor supplies another. That service is started with startWakefulService, and an
 * ordered broadcast is then aborted.
 */
package kr.co.callalin.npaccount.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.g;

import kr.co.callalin.mdev.log.NXLog;

public class NXBaseGcmBroadcastReceiver extends g {

	/**
	 * Taken as a class name inside this app's own package, because the ComponentName in onReceive
	 * is built from context.getPackageName().
	 */
	private String intentServiceClassName = NXBaseGcmIntentService.class.getName();

	public NXBaseGcmBroadcastReceiver(){

	}

	public NXBaseGcmBroadcastReceiver(String intentServiceClassName){
		this.intentServiceClassName = intentServiceClassName;
		NXLog.debug("NXBaseGcmBroadcast : " + intentServiceClassName);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NXLog.debug("NXGcmBroadcast : Base Broadcast Receiver");

		// The result code is set before the sender check, so an ordered broadcast gets RESULT_OK
		// even when this receiver ignores it.
		if (isOrderedBroadcast()) {
			setResultCode(Activity.RESULT_OK);
		}

		if (intent.getExtras().containsKey(NXBaseGcmIntentService.KEY_SENDER)) {

			ComponentName cn = new ComponentName(context.getPackageName(), intentServiceClassName);

			startWakefulService(context, (intent.setComponent(cn)));

			if (isOrderedBroadcast()) abortBroadcast();
		}
	}
}
