/*
 * Stand-in for the help-desk library's screen config and its builder a: when the contact-us
 * option shows, and the custom metadata sent along.
 */
package com.helpshift.support;

public class b_2 {

    public final n.a contactUs;
    public final k metadata;

    private b_2(a builder) {
        contactUs = builder.contactUs;
        metadata = builder.metadata;
    }

    public static class a {
        private n.a contactUs;
        private k metadata;

        public a a(n.a contactUs) {
            this.contactUs = contactUs;
            return this;
        }

        public a a(k metadata) {
            this.metadata = metadata;
            return this;
        }

        public b_2 a() {
            return new b_2(this);
        }
    }
}
