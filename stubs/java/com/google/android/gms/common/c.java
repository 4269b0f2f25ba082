package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;

/**
 * Stand-in for Play services' utility class: the availability error dialog (see b).
 */
public class c {

    public static Dialog a(int code, Activity activity, int requestCode) {
        return b.a().a(activity, code, requestCode);
    }
}
