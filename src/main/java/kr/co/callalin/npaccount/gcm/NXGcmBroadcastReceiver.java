/*
 * Passes the class name of NXGcmIntentService to its base receiver's constructor.
 */
package kr.co.callalin.npaccount.gcm;

public class NXGcmBroadcastReceiver extends NXBaseGcmBroadcastReceiver {

	public NXGcmBroadcastReceiver() {
		super(NXGcmIntentService.class.getName());
	}
}
