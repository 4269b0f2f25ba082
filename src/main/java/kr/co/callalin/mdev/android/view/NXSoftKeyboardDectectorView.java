package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

/**
 * An empty view laid over a dialog's content. On each measure it compares the window's visible
 * height with the whole height: when more than a quarter is covered, the soft keyboard is taken
 * as shown. Each change is told once to its listener.
 */
public class NXSoftKeyboardDectectorView extends View
{
	public interface OnShownKeyboardListener
	{
		void onShowSoftKeyboard();
	}

	public interface OnHiddenKeyboardListener
	{
		void onHiddenSoftKeyboard();
	}

	private OnShownKeyboardListener shownListener;
	private OnHiddenKeyboardListener hiddenListener;
	private boolean keyboardShown = false;

	public NXSoftKeyboardDectectorView(Context context)
	{
		super(context);
	}

	public void setOnShownKeyboard(OnShownKeyboardListener listener)
	{
		shownListener = listener;
	}

	public void setOnHiddenKeyboard(OnHiddenKeyboardListener listener)
	{
		hiddenListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		Rect visible = new Rect();
		getWindowVisibleDisplayFrame(visible);
		int fullHeight = getRootView().getHeight();

		if (fullHeight > 0)
		{
			boolean shown = fullHeight - visible.height() > fullHeight / 4;
			if (shown != keyboardShown)
			{
				keyboardShown = shown;
				if (shown && shownListener != null)
					shownListener.onShowSoftKeyboard();
				else if (!shown && hiddenListener != null)
					hiddenListener.onHiddenSoftKeyboard();
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
