package com.dorvador.ofd.api;

/**
 * A command named by the caller whose input and output pass as raw strings (see API.call).
 */
public class OriginOperate implements Operate<String, String> {

    private final String name;

    public OriginOperate(String name) {
        this.name = name;
    }

    @Override
    public Class<String> inputType() {
        return String.class;
    }

    @Override
    public Class<String> outputType() {
        return String.class;
    }

    @Override
    public String name() {
        return name;
    }
}
