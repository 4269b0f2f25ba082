/*
 * Receives a permission request's code, the permissions asked for and one grant result per
 * permission.
 */
package kr.co.callalin.mdev.android.permission;

public interface NXRuntimePermissionListener
{
	void onResult(int requestCode, String[] permissions, int[] grantResults);
}
