/*
 * Holds one string given by the caller and returns it unchanged as the argument value.
 */
package com.dorvador.ofd.custom.wrapper.model;

public class CustomArgument implements IArgs {
    private String args;

    public CustomArgument(String args) {
        this.args = args;
    }

    @Override
    public String value() {
        return args;
    }
}
