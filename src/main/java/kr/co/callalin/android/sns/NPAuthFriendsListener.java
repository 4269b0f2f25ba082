package kr.co.callalin.android.sns;

import android.os.Bundle;

import java.util.List;

/**
 * Answer of an auth plugin's friend list call.
 */
public interface NPAuthFriendsListener {

	void onResult(int errorCode, String errorText, boolean hasNext, List<Bundle> friends);
}
