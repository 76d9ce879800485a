/*
 * Holds a final key and value, used for attributes, page ranges and argument pairs; neither part
 * is checked for null.
 */
package com.dorvador.ofd.custom.wrapper.model;

public class Pair<K, V> {
    private final K key;
    private final V value;

    public Pair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K key() {
        return key;
    }

    public V value() {
        return value;
    }
}
