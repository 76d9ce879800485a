package com.dorvador.ofd.api.opt;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Gson factory that returns adapters registered by type. Unregistered types get null, so Gson uses
 * its defaults.
 */
public class TAF implements TypeAdapterFactory {

    private static TAF instance = new TAF();

    public static TAF instance() {
        return instance;
    }

    /**
     * Filled from class static initializers and read during serialization. Gson keeps the first
     * adapter it gets for a type, so each must be put before Gson first asks (API initialises Range).
     */
    private final Map<Type, TypeAdapter<?>> tas;

    private TAF() {
        tas = new HashMap<>();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Exact type match only; subclasses and parameterized types are not found.
        return (TypeAdapter<T>) tas.get(type.getType());
    }

    /**
     * Null type or adapter is ignored. A later put for the same type replaces the earlier one.
     */
    void put(Type type, TypeAdapter<?> ta) {
        if (type != null && ta != null) {
            tas.put(type, ta);
        }
    }

    /**
     * Base for write-only adapters; reading always throws.
     */
    static abstract class TAW<T> extends TypeAdapter<T> {

        @Override
        public final T read(JsonReader in) throws IOException {
            throw new UnsupportedOperationException("Only can write");
        }

    }

    /**
     * Base for read-only adapters; writing always throws.
     */
    static abstract class TAR<T> extends TypeAdapter<T> {

        @Override
        public final void write(JsonWriter out, T value) throws IOException {
            throw new UnsupportedOperationException("Only can read");
        }

    }
}
