/*
 * Stand-in for the help-desk library's install config and its builder a: the notification icon
 * and two switches, which the stand-in keeps without using.
 */
package com.helpshift;

public class f_2 {

    public final int notificationIcon;

    private f_2(a builder) {
        notificationIcon = builder.icon;
    }

    public static class a {
        private int icon;

        public a a(int notificationIcon) {
            icon = notificationIcon;
            return this;
        }

        public a a(boolean on) {
            return this;
        }

        public a b(boolean on) {
            return this;
        }

        public f_2 a() {
            return new f_2(this);
        }
    }
}
