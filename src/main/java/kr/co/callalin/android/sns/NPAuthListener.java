package kr.co.callalin.android.sns;

import android.os.Bundle;

/**
 * Answer of an auth plugin call: 0 on success, otherwise an error code, with a message and the
 * call's data (may be null).
 */
public interface NPAuthListener {

	void onResult(int errorCode, String errorText, Bundle result);
}
