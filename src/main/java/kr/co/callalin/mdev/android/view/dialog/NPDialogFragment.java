package kr.co.callalin.mdev.android.view.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * The DialogFragment every SDK dialog extends. The theme comes from the "android:theme" argument,
 * and the dialog's Back key goes to onBackPressed, which subclasses override.
 */
public class NPDialogFragment extends DialogFragment
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null && args.containsKey("android:theme"))
			setStyle(STYLE_NORMAL, args.getInt("android:theme"));
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		return new Dialog(getActivity(), getTheme())
		{
			@Override
			public void onBackPressed()
			{
				NPDialogFragment.this.onBackPressed();
			}
		};
	}

	/**
	 * Closes the dialog. Subclasses report their result first and then call this.
	 */
	public void onBackPressed()
	{
		dismiss();
	}
}
