/*
 * Callbacks a banner reports through: a failed result, its dismissal, and a click that carries the
 * activity and landInfo.
 */
package kr.co.callalin.npaccount.listener;

import android.app.Activity;

import kr.co.callalin.toy.api.result.NXToyResult;

public interface NPBannerListener
{
	void onFailed(NXToyResult result);

	void onDismissBanner();

	void onBannerClick(Activity activity, String landInfo);
}
