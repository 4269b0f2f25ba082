/*
 * Stand-in for the job dispatcher's job parameters: b() is the job's extras.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

public class q {

    private final Bundle extras;

    q(Bundle extras) {
        this.extras = extras;
    }

    public Bundle b() {
        return extras;
    }
}
