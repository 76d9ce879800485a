/*
 * Holds the code, ticket and message of one server reply; Gson fills the private fields directly.
 */
package com.dorvador.ofd.custom.agent;

/**
 * A server reply, read by Gson.
 */
public class Model {

    private int code;

    private String ticket;

    private String message;

    public int getCode() {
        return code;
    }

    public String getTicket() {
        return ticket;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // For example, code 1002 with message m shows as "[1002] m", and the ticket is left out.
        return "[" + code + "] " + message;
    }
}
