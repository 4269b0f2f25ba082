package kr.co.callalin.mdev.android.view.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that swallows a second click coming within a second of the last one taken.
 */
public abstract class NXClickListener implements View.OnClickListener
{
	private static final long MIN_CLICK_INTERVAL = 1000L;

	private long lastClickTime = -MIN_CLICK_INTERVAL;

	protected abstract void onSwallowClick(View v);

	@Override
	public final void onClick(View v)
	{
		long now = SystemClock.elapsedRealtime();
		if (now - lastClickTime < MIN_CLICK_INTERVAL)
			return;

		lastClickTime = now;
		onSwallowClick(v);
	}
}
