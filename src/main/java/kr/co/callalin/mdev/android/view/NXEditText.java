/*
 * A FrameLayout that builds and owns one single-line EditText and forwards configuration, focus
 * and text to it; the layout's attributes go to the frame only. Edits reach callers through the
 * single NPTextChangedListener set with setListener, relayed by a TextWatcher added in the
 * constructor.
 */
package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * An input field in a frame: the frame carries the background (a warning frame after bad input),
 * the field inside takes the text, whose changes go to an NPTextChangedListener.
 */
public class NXEditText extends FrameLayout
{
	public interface NPTextChangedListener
	{
		void onTextChanged(CharSequence s, int start, int before, int count);
	}

	private final EditText editText;
	/**
	 * Null until setListener is called; changes made before then aren't reported.
	 */
	private NPTextChangedListener listener;

	public NXEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Built in code and not inflated, so the attrs passed in style the frame and not the
		// field.
		editText = new EditText(context);
		editText.setSingleLine(true);
		// Takes the full width of the frame and its own height.
		addView(editText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		editText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Called for every change, including those made by setText, so the listener also
				// sees text set from code.
				if (listener != null)
					listener.onTextChanged(s, start, before, count);
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
	}

	/**
	 * Replaces any earlier listener; null stops the notifications.
	 */
	public void setListener(NPTextChangedListener listener)
	{
		this.listener = listener;
	}

	public void setEditorActionListener(TextView.OnEditorActionListener listener)
	{
		editText.setOnEditorActionListener(listener);
	}

	public void setHint(String hint)
	{
		editText.setHint(hint);
	}

	public void setTextColorHint(int color)
	{
		editText.setHintTextColor(color);
	}

	public void setInputType(int type)
	{
		editText.setInputType(type);
	}

	/**
	 * Hides the typed characters, as for a password.
	 */
	public void setTransformationMethod()
	{
		// Only turns masking on, and nothing in this class turns it off again.
		editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
	}

	public void setImeOption(int imeOptions)
	{
		editText.setImeOptions(imeOptions);
	}

	public void setFocus()
	{
		editText.requestFocus();
	}

	public void setText(String text)
	{
		editText.setText(text);
	}

	public String getText()
	{
		// Never null: an empty field gives an empty string.
		return editText.getText().toString();
	}
}
