package com.dorvador.ofd.custom.agent;

import java.io.IOException;

/**
 * A conversion the parser or the server refused.
 */
@SuppressWarnings("serial")
public class ConvertException extends IOException {

    public ConvertException(Throwable cause) {
        super(cause);
    }

    public ConvertException(String message, Throwable cause) {
        super(message, cause);
    }
}
