/*
 * Names a remote command and the classes its input and output map to.
 */
package com.dorvador.ofd.api;

public interface Operate<I, O> {

    Class<I> inputType();

    Class<O> outputType();

    String name();
}
