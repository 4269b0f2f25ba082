/*
 * Callbacks from the ending banner: a click with landInfo, a failed result, a dismissal, and an
 * exit, with the activity passed where one applies.
 */
package kr.co.callalin.npaccount.listener;

import android.app.Activity;

import kr.co.callalin.toy.api.result.NXToyResult;

public interface NPEndingBannerListener
{
	void onBannerClick(Activity activity, String landInfo);

	void onFailed(NXToyResult result);

	void onDismissBanner();

	void onExit(Activity activity);
}
