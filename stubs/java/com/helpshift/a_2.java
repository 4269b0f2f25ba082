/*
 * Stand-in for the help-desk library's support API provider; a() is its instance, which the core
 * is initialised with.
 */
package com.helpshift;

public class a_2 {

    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }
}
