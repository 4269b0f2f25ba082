/*
 * Stand-in for the help-desk library's support screens. The screens are not rebuilt: opening one
 * is kept in screens ("faqs" or "conversation") with its config in shown; d() is the number of
 * unread messages, which opening the conversation reads.
 */
package com.helpshift.support;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class n {

    /** When the contact-us option shows. */
    public enum a { a, b, c }

    public static final List<String> screens = Collections.synchronizedList(new ArrayList<String>());
    public static b_2 shown;

    /** getNotificationCount */
    public static int d() {
        return com.helpshift.b_2.unread;
    }

    /** showConversation */
    public static void a(Activity activity, b_2 config) {
        screens.add("conversation");
        shown = config;
        com.helpshift.b_2.unread = 0;
    }

    /** showFAQs */
    public static void b(Activity activity, b_2 config) {
        screens.add("faqs");
        shown = config;
    }
}
