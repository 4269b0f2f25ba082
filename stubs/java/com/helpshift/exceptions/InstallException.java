/*
 * Stand-in for the help-desk library's exception for bad install credentials.
 */
package com.helpshift.exceptions;

public class InstallException extends Exception {

    public InstallException(String message) {
        super(message);
    }
}
