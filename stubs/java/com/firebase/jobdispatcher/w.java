/*
 * Stand-in for the job dispatcher's retry strategy; b is the default one.
 */
package com.firebase.jobdispatcher;

public class w {

    public static final w b = new w();
}
