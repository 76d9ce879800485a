package com.dorvador.ofd.custom.agent;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Events of one conversion that runs without waiting; onFinally comes last.
 */
public interface ConvertCallback {

    OutputStream openOutput() throws IOException;

    void onStart();

    void onSuccess();

    void onFailed(String code, String message);

    void onException(Exception ex);

    void onFinally();
}
