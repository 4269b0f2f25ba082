/*
 * A process-wide helper that checks, requests and routes Android runtime permissions.
 * requestPermissions answers at once when every permission is held. Otherwise it stores the
 * listener under the request code and asks the activity, when a message is given only after a
 * one-button alert. The activity must forward its onRequestPermissionsResult to this manager for
 * the stored listener to be called. Listeners are keyed by request code alone, so a second request
 * with the same code before the first answer replaces the first listener.
 */
package kr.co.callalin.mdev.android.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;

/**
 * Asks the activity for runtime permissions and answers each request's listener when the
 * activity hands the result back through onRequestPermissionsResult.
 */
public class NXRuntimePermissionManager
{
	private static NXRuntimePermissionManager instance;

	/**
	 * Pending listeners by request code; an entry lives from the request until its result arrives.
	 */
	private final SparseArray<NXRuntimePermissionListener> listeners = new SparseArray<>();

	public static synchronized NXRuntimePermissionManager getInstance()
	{
		if (instance == null)
			instance = new NXRuntimePermissionManager();
		return instance;
	}

	/**
	 * Checks whether the manifest declares the permission, not whether it is granted; gives false
	 * when the package lookup fails.
	 */
	public boolean isPermissionFromManifest(Context context, String permission)
	{
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			// requestedPermissions is null when the manifest declares no permissions.
			if (info.requestedPermissions != null)
			{
				for (String requested : info.requestedPermissions)
				{
					if (requested.equals(permission))
						return true;
				}
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Permissions already held are answered at once. Otherwise the activity is asked, after the
	 * message is shown when there is one.
	 */
	public void requestPermissions(final Activity activity, final String[] permissions, final int requestCode, String message, NXRuntimePermissionListener listener)
	{
		// One result per permission, in the same order as permissions.
		int[] grantResults = new int[permissions.length];
		boolean allGranted = true;
		for (int i = 0; i < permissions.length; i++)
		{
			// Below API 23 permissions are granted at install time, so each one counts as granted
			// without asking.
			grantResults[i] = Build.VERSION.SDK_INT < 23 ? PackageManager.PERMISSION_GRANTED : activity.checkSelfPermission(permissions[i]);
			// &= stays false once any permission is missing; for example, {GRANTED, DENIED} ends
			// false, and the activity is asked for both.
			allGranted &= grantResults[i] == PackageManager.PERMISSION_GRANTED;
		}

		if (allGranted)
		{
			// Answered on the calling thread with every result PERMISSION_GRANTED, and nothing is
			// stored.
			listener.onResult(requestCode, permissions, grantResults);
			return;
		}

		// Stored before asking, so the result finds its listener however soon it comes back.
		listeners.put(requestCode, listener);

		if (NXStringUtil.isNotNull(message))
		{
			// The alert can't be cancelled, so the request is made only once its single button is
			// pressed.
			showPermissionAlert(activity, message, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Reached only on API 23 and up, since below that every permission already
					// counted as granted above.
					activity.requestPermissions(permissions, requestCode);
				}
			});
		}
		else
		{
			activity.requestPermissions(permissions, requestCode);
		}
	}

	/**
	 * The activity's answer: the listener of that request code hears it once.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		NXRuntimePermissionListener listener = listeners.get(requestCode);
		if (listener != null)
		{
			// Removed before the call so each request's listener hears it once; a code with no
			// pending listener is ignored.
			listeners.remove(requestCode);
			listener.onResult(requestCode, permissions, grantResults);
		}
	}

	public static boolean isGrantsAllPermission(int[] grantResults)
	{
		// An empty array, which the platform gives when the request is interrupted, counts as not
		// granted.
		if (grantResults == null || grantResults.length == 0)
			return false;

		for (int result : grantResults)
		{
			if (result != PackageManager.PERMISSION_GRANTED)
				return false;
		}
		return true;
	}

	public void showPermissionAlert(Activity activity, String message, DialogInterface.OnClickListener onClickListener)
	{
		// The confirm text comes from the SDK's locale manager, and the alert has no negative
		// button.
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(NXToyLocaleManager.getInstance().getString(R.string.confirm), onClickListener)
				.show();
	}
}
