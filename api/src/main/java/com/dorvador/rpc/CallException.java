package com.dorvador.rpc;

/**
 * A failed call to a slave process: it could not be started, it ended, or it answered with an
 * error. Only the message is carried.
 */
public class CallException extends Exception {

    public CallException(String message) {
        super(message);
    }
}
