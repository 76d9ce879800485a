/*
 * Builds the Operate constants that the operation classes expose. compound joins segments into the
 * remote command name. Construction registers any given input and output adapters with TAF, so
 * Gson finds them when API serialises that operation.
 */
package com.dorvador.ofd.api.opt;

import com.google.gson.TypeAdapter;
import com.dorvador.ofd.api.Operate;

class BaseOpt<I, O> implements Operate<I, O> {

    static final String SEPARATOR = ".";

    private final Class<I> inputType;
    private final Class<O> outputType;
    private final String   name;

    private BaseOpt(Class<I> inputType, Class<O> outputType, String name) {
        this(inputType, outputType, name, null);
    }

    private BaseOpt(Class<I> inputType, Class<O> outputType, String name, TypeAdapter<I> inputTA) {
        this(inputType, outputType, name, null, null);
    }

    private BaseOpt(Class<I> inputType, Class<O> outputType, String name, TypeAdapter<I> inputTA, TypeAdapter<O> outputTA) {
        this.inputType = inputType;
        this.outputType = outputType;
        this.name = name;
        // TAF.put skips null adapters, so operations built without them leave Gson's default
        // handling in place.
        TAF.instance().put(inputType, inputTA);
        TAF.instance().put(outputType, outputTA);
    }

    /**
     * Joins segments with a dot, adding none while the output is still empty; ("signature",
     * "Verify") gives "signature.Verify", and a null array gives "".
     */
    static String compound(String... ns) {
        StringBuilder sb = new StringBuilder();

        if (ns != null)
            for (String n : ns) {
                if (sb.length() > 0)
                    sb.append(SEPARATOR);

                sb.append(n);
            }

        return sb.toString();
    }

    static <I, O> BaseOpt<I, O> of(String name, Class<I> inputType, Class<O> outputType) {
        return new BaseOpt<>(inputType, outputType, name);
    }

    static <I, O> BaseOpt<I, O> of(String name, Class<I> inputType, Class<O> outputType, TypeAdapter<I> inputTA, TypeAdapter<O> outputTA) {
        return new BaseOpt<>(inputType, outputType, name, inputTA, outputTA);
    }

    @Override
    public Class<I> inputType() {
        return inputType;
    }

    @Override
    public Class<O> outputType() {
        return outputType;
    }

    @Override
    public String name() {
        return name;
    }

}
