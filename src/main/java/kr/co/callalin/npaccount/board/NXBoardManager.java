package kr.co.callalin.npaccount.board;

import android.app.Activity;
import android.content.Context;

import kr.co.callalin.toy.android.ui.board.NPWebDialogFullScreen;

/**
 * Opens the SDK's web boards.
 */
public class NXBoardManager
{
	private static NXBoardManager instance;

	public static synchronized NXBoardManager getInstance(Context context)
	{
		if (instance == null)
			instance = new NXBoardManager();
		return instance;
	}

	/**
	 * The page over the whole screen, without a title.
	 */
	public void showWebNotitle(Activity activity, String url)
	{
		NPWebDialogFullScreen.newInstance(url).show(activity.getFragmentManager(), "NPWebDialogFullScreen");
	}
}
