package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Stand-in for Play services' availability check: services are available (0) when the package
 * com.google.android.gms is installed, else missing (1). Missing, update required (2) and disabled
 * (3) are resolvable by the user, and their error dialog offers the store page.
 */
public class b {

    public static final String GMS_PACKAGE = "com.google.android.gms";

    private static final b INSTANCE = new b();

    public static b a() {
        return INSTANCE;
    }

    /** Availability: 0 available, 1 missing, 3 disabled. */
    public int a(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(GMS_PACKAGE, 0).enabled ? 0 : 3;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }

    /** Whether the user can resolve the error. */
    public boolean a(int code) {
        return code == 1 || code == 2 || code == 3;
    }

    public Dialog a(Activity activity, int code, int requestCode) {
        return a(activity, code, requestCode, null);
    }

    /** The error dialog for a resolvable code, else null. */
    public Dialog a(final Activity activity, int code, final int requestCode, DialogInterface.OnCancelListener cancel) {
        if (!a(code)) return null;
        String text = code == 1 ? "This app needs Google Play services, which is missing."
                : code == 2 ? "This app needs an update of Google Play services."
                : "This app needs Google Play services, which is disabled.";
        return new AlertDialog.Builder(activity).setMessage(text).setOnCancelListener(cancel)
                .setPositiveButton(code == 3 ? "Enable" : code == 2 ? "Update" : "Get", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + GMS_PACKAGE)), requestCode);
                    }
                }).create();
    }
}
