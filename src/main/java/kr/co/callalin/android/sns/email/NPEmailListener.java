/*
 * Callback for the email account screens: an error code, its text and a result bundle that may be
 * null.
 */
package kr.co.callalin.android.sns.email;

import android.os.Bundle;

public interface NPEmailListener
{
	void onComplete(int errorCode, String errorText, Bundle bundle);
}
