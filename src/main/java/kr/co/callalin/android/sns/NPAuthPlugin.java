/*
 * Abstract base for login providers. A subclass keeps the application context given at
 * construction and reports each asynchronous call through a listener: friend lists through
 * NPAuthFriendsListener, the rest through NPAuthListener. isConnected and getServiceName answer
 * directly.
 */
package kr.co.callalin.android.sns;

import android.app.Activity;
import android.content.Context;

/**
 * Base of the SNS login plugins. Each plugin answers through NPAuthListener.
 */
public abstract class NPAuthPlugin {

	protected Context applicationContext;

	public NPAuthPlugin(Context context) {
		// Keeps the application context, so a plugin built from an activity doesn't hold that
		// activity.
		applicationContext = context.getApplicationContext();
	}

	public abstract void login(Activity activity, NPAuthListener listener);

	public abstract void logout(Context context, NPAuthListener listener);

	public abstract void getUserInfo(Context context, NPAuthListener listener);

	public abstract void getFriends(Context context, boolean isAll, NPAuthFriendsListener listener);

	public abstract void getAccessToken(Context context, NPAuthListener listener);

	public abstract void isConnect(Context context, NPAuthListener listener);

	public abstract boolean isConnected();

	public abstract String getServiceName();
}
