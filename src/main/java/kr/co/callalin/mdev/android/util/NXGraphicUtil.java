/*
 * Converts dp to pixels with the display density and rounds, so 20 dp at density 1.5 gives 30 px.
 */
package kr.co.callalin.mdev.android.util;

import android.content.Context;

public class NXGraphicUtil
{
	public static int dipToPix(Context context, float dip)
	{
		return Math.round(dip * context.getResources().getDisplayMetrics().density);
	}
}
