/*
 * A checked exception that carries only a message.
 */
package com.dorvador.ofd.custom.wrapper;

public class PackException extends Exception {

    public PackException(String message) {
        super(message);
    }
}
