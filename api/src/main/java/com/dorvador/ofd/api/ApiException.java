/*
 * Checked exception for API failures, carrying only a message.
 */
package com.dorvador.ofd.api;

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
