/*
 * Contract for anything that can supply its argument as a single string.
 */
package com.dorvador.ofd.custom.wrapper.model;

public interface IArgs {
    String value();
}
