package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.widget.TextView;

public class NXUIUtil
{
	/**
	 * A padded text view for an alert's body, with the given gravity (0 keeps the default).
	 */
	public static TextView makeTextView(Context context, String text, int gravity)
	{
		TextView textView = new TextView(context);
		int padding = NXGraphicUtil.dipToPix(context, 20);
		textView.setPadding(padding, padding, padding, padding);
		if (gravity != 0)
			textView.setGravity(gravity);
		textView.setText(text);
		return textView;
	}
}
