/*
 * Static helpers that show alert dialogs for Google Play connection and sign-in problems.
 * resolveConnectionFailure branches on the connection result: it either calls the result's a
 * method with the activity and request code, or asks the Google library for a dialog and falls
 * back to a plain alert with the given message. verifySampleSetup checks the package name and the
 * given string resources for setup placeholders and reports every problem in one alert. The two
 * showActivityResultError overloads map three NPGoogleGame codes to fixed messages; any other code
 * goes to the library, and the overloads differ only in where the fallback text comes from.
 */
package kr.co.callalin.android.sns.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.c;
import com.google.android.gms.common.b;

public class NPBaseGameUtils {

	/**
	 * The OK button has a null listener, so pressing it only closes the alert.
	 */
	public static void showAlert(Activity activity, String message) {
		(new AlertDialog.Builder(activity)).setMessage(message)
				.setNeutralButton(android.R.string.ok, null).create().show();
	}

	/**
	 * Returns true only when result.a(activity, requestCode) finishes without a
	 * SendIntentException; the dialog branch always returns false, even when a dialog is shown.
	 */
	public static boolean resolveConnectionFailure(Activity activity, c client,
			ConnectionResult result, int requestCode, String fallbackErrorMessage) {
		
		boolean success = false;
		
		if (result.a()) {
			
			try {

				result.a(activity, requestCode);

				success = true;
			}
			
			catch (IntentSender.SendIntentException e) {

				// After the exception, client.e() is called and success stays false.
				client.e();
			}
		} else {

			Dialog dialog = com.google.android.gms.common.c.a(result.c(), activity, requestCode);
			
			// When the library gives no dialog, the caller's fallbackErrorMessage is shown in a
			// plain alert instead.
			if(dialog != null)
				dialog.show();
			else					
				showAlert(activity, fallbackErrorMessage);
		}
		
		return success;
	}

	/**
	 * Returns true only when no problem is found; if any is found, one alert lists them all and
	 * the method returns false.
	 */
	public static boolean verifySampleSetup(Activity activity, int... resIds) {
		
		boolean success = false;
		
		StringBuilder problems = new StringBuilder();

		problems.append("The following set up problems were found:\n\n");

		boolean problemFound = false;
		
		// Only the package prefix is checked; for example, a package named
		// com.google.example.games.mygame is flagged.
		if (activity.getPackageName().startsWith("com.google.example.games")) {
			
			problemFound = true;

			problems.append(
					"- Package name cannot be com.google.*. You need to "
							+ "change the sample's package name to your own "
							+ "package.").append("\n");
		}

		for (int resId : resIds) {
			
			// The match ignores case because the string is lowercased first, so a value like
			// ReplaceMe_123 is flagged. The break adds the message once, even if several resources
			// match.
			if (activity.getString(resId).toLowerCase().contains("replaceme")) {

				problemFound = true;

				problems.append(
						"- You must replace all placeholder IDs in the ids."
								+ "xml file by your project's IDs.").append("\n");
				
				break;
			}
		}

		if (problemFound) {

			problems.append("\n\nThese problems may prevent the app from "
					+ "working properly.");

			showAlert(activity, problems.toString());
		} else
			success = true;

		return success;
	}

	/**
	 * With a null activity only an error is logged and nothing is shown.
	 */
	public static void showActivityResultError(Activity activity,
			int requestCode, int actResp, int errorCode) {
		
		if (activity == null) 
			Log.e("NPBaseGameUtils", "*** No Activity. Can't show failure dialog!");
		else {
			
			Dialog errorDialog = null;
			
			switch(actResp){
			
				case NPGoogleGame.CODE_GOOGLEGAME_SIGN_IN_FAILED:
					
					errorDialog = makeSimpleDialog(activity, "[TOY] SIGN_IN_FAILED");
					break;
					
				case NPGoogleGame.CODE_GOOGLEGAME_LICENSE_FAILED:
					
					errorDialog = makeSimpleDialog(activity, "[TOY] RESULT_LICENSE_FAILED");
					break;
					
				case NPGoogleGame.CODE_GOOGLEGAME_APP_MISCONFIGURED:
					
					errorDialog = makeSimpleDialog(activity, "[TOY] RESULT_APP_MISCONFIGURED");
					break;
					
				default:

			        // Any other response code asks the library for its dialog; if none comes back,
			        // the fallback text is loaded with activity.getString(errorCode), so errorCode
			        // must be a string resource id.
			        int availability = b.a().a(activity);
			        errorDialog = b.a().a(activity, availability, requestCode, (DialogInterface.OnCancelListener) null);

			        if (errorDialog == null) {

			            Log.e("BaseGamesUtils", "No standard error dialog available. Making fallback dialog.");
			            errorDialog = makeSimpleDialog(activity, activity.getString(errorCode));
			        }
			}
			
			// errorDialog is non-null here on every path, since each case and the fallback assign
			// a created dialog.
			errorDialog.show();
		}
	}
	
	/**
	 * Same flow as the int overload, but the fallback text is passed in directly; the local
	 * errorCode here is the library's value, not a parameter.
	 */
	public static void showActivityResultError(Activity activity, int requestCode, int actResp, String errorMessage) {
		
		if (activity == null) 
			Log.e("NPBaseGameUtils", "*** No Activity. Can't show failure dialog!");
		else {
			
			Dialog errorDialog = null;
			
			switch(actResp){
			
				case NPGoogleGame.CODE_GOOGLEGAME_SIGN_IN_FAILED:
					
					errorDialog = makeSimpleDialog(activity, "[TOY] SIGN_IN_FAILED");
					break;
					
				case NPGoogleGame.CODE_GOOGLEGAME_LICENSE_FAILED:
					
					errorDialog = makeSimpleDialog(activity, "[TOY] RESULT_LICENSE_FAILED");
					break;
					
				case NPGoogleGame.CODE_GOOGLEGAME_APP_MISCONFIGURED:
					
					errorDialog = makeSimpleDialog(activity, "[TOY] RESULT_APP_MISCONFIGURED");
					break;
					
				default:

			        int errorCode = b.a().a(activity);
			        errorDialog = b.a().a(activity, errorCode, requestCode, (DialogInterface.OnCancelListener) null);

			        if (errorDialog == null) {

			            Log.e("BaseGamesUtils", "No standard error dialog available. Making fallback dialog.");
			            errorDialog = makeSimpleDialog(activity, errorMessage);
			        }
			}
			
			errorDialog.show();
		}
	}

	/**
	 * Only creates the dialog; the caller decides when to show it.
	 */
	public static Dialog makeSimpleDialog(Activity activity, String text) {
		
		return (new AlertDialog.Builder(activity)).setMessage(text)
				.setNeutralButton(android.R.string.ok, null).create();
	}

	public static Dialog makeSimpleDialog(Activity activity, String title,
			String text) {
		
		return (new AlertDialog.Builder(activity)).setTitle(title)
				.setMessage(text).setNeutralButton(android.R.string.ok, null)
				.create();
	}
}
