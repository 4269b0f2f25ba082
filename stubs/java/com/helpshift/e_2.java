/*
 * Stand-in for the help-desk library's user, made by its builder a(identifier, email) with a(name).
 */
package com.helpshift;

public class e_2 {

    public final String identifier;
    public final String email;
    public final String name;

    private e_2(a builder) {
        identifier = builder.identifier;
        email = builder.email;
        name = builder.name;
    }

    public static class a {
        private final String identifier;
        private final String email;
        private String name;

        public a(String identifier, String email) {
            this.identifier = identifier;
            this.email = email;
        }

        public a a(String name) {
            this.name = name;
            return this;
        }

        public e_2 a() {
            return new e_2(this);
        }
    }
}
