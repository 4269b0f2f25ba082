/*
 * Stand-in for the job dispatcher's job and its builder a: the service that runs it, its tag,
 * its window, its extras and whether it replaces a pending job of the same tag. Lifetime, retry
 * strategy and constraints are taken and not used, as this device never reboots or goes offline.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

public class m {

    final Class<? extends r> service;
    final String tag;
    final x trigger;
    final boolean replaceCurrent;
    final Bundle extras;

    private m(a builder) {
        service = builder.service;
        tag = builder.tag;
        trigger = builder.trigger;
        replaceCurrent = builder.replaceCurrent;
        extras = builder.extras;
    }

    public static class a {
        private Class<? extends r> service;
        private String tag;
        private x trigger = x.a(0, 0);
        private boolean replaceCurrent;
        private Bundle extras = new Bundle();

        /** service */
        public a a(Class<? extends r> service) {
            this.service = service;
            return this;
        }

        /** tag */
        public a a(String tag) {
            this.tag = tag;
            return this;
        }

        /** recurring */
        public a b(boolean recurring) {
            return this;
        }

        /** lifetime */
        public a a(int lifetime) {
            return this;
        }

        /** trigger */
        public a a(x trigger) {
            this.trigger = trigger;
            return this;
        }

        /** replace current */
        public a a(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        /** retry strategy */
        public a a(w retryStrategy) {
            return this;
        }

        /** constraints */
        public a a(int[] constraints) {
            return this;
        }

        /** extras */
        public a a(Bundle extras) {
            this.extras = extras;
            return this;
        }

        /** build */
        public m j() {
            return new m(this);
        }
    }
}
