/*
 * Passes push notifications to the Unity side by sending a message to the NPAccount object's
 * OnReceiveNotification with the notification's meta string. A system notification is posted when
 * that send fails or when the notification is marked forced. Local pushes go to Unity only while
 * the app is in the foreground and otherwise become a system notification.
 */
package kr.co.callalin.npaccount.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import kr.co.callalin.mdev.log.NXLog;

public class NXGcmIntentService extends NXBaseGcmIntentService {

	public NXGcmIntentService() {
		super("NXGcmIntentService", true);
		NXLog.debug("NXGcmNoti : NXGcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		super.onHandleIntent(intent);
		NXLog.debug("NXGcmNoti : Unity onHandleIntent");
	}

	@Override
	protected void notify(NXNotification noti) {
		NXLog.debug("NXGcmNoti : Unity sendNotification");
		boolean forceNoti = noti.isForce;

		try {
			NXLog.debug("NXGcmNoti : Unity sendMessage");
			// Without the force flag, a successful Unity send is the only delivery, and no system
			// notification appears.
			UnityPlayer.UnitySendMessage("NPAccount", "OnReceiveNotification", noti.metaString);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
			if (!forceNoti) {
				sendNotification(this, noti);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (!forceNoti) {
				sendNotification(this, noti);
			}
		}

		// Posting forced notifications here rather than in the catches shows them exactly once,
		// whether or not the Unity send worked.
		if (forceNoti) {
			sendNotification(this, noti);
		}
	}

	public static void onLocalPush(Context context, Bundle extras) {
		NXLog.debug("NXGcmNoti : Unity onLocalPush");

		NXNotification localPush = new NXNotification(context, extras);

		// Local pushes are never both messaged to Unity and posted: the foreground check picks
		// exactly one route.
		if (isRunningForeground(context)) {
			NXLog.debug("NXGcmNoti : Unity sendMessage");
			UnityPlayer.UnitySendMessage("NPAccount", "OnReceiveNotification", localPush.metaString);
		} else {
			sendNotification(context, localPush);
		}
	}
}
