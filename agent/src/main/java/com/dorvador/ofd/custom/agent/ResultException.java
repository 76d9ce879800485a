/*
 * An IOException carrying the server's result Model, whose toString becomes the message.
 */
package com.dorvador.ofd.custom.agent;

import java.io.IOException;

@SuppressWarnings("serial")
public class ResultException extends IOException {

    private Model result;

    public ResultException(Model result) {
        super(result.toString());
        this.result = result;
    }

    public Model getResult() {
        return result;
    }
}
