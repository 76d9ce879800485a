/*
 * Describes an input for document generation: a title, a data entry, and one of three layout
 * sources, which are a named handler, an office template of a given Type, or a template entry with
 * optional sheet entries keyed by name. Constructors taking InputStream wrap each stream with
 * PackEntry.wrap and delegate to the PackEntry forms, so the getters hand out PackEntry values.
 * Fields a constructor does not take stay null. argument and dataType are set afterwards through
 * chaining setters.
 */
package com.dorvador.ofd.custom.wrapper.model;

import com.dorvador.ofd.custom.wrapper.PackEntry;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class Template {
    private String title;
    private String handler;
    private PackEntry template;

    private Type officeType;
    private PackEntry data;
    /**
     * Null when built without sheets, or when wrapSheet receives a null or empty map; a map passed
     * straight to the PackEntry constructor is kept as given, even if empty.
     */
    private Map<String, PackEntry> sheet;

    private Argument argument;
    private DataType dataType;

    public Template(String title, String handler, InputStream data) {
        this(title, handler, PackEntry.wrap(data));
    }
    public Template(String title, String handler, PackEntry data) {
        this.title = title;
        this.handler = handler;
        this.data = data;
    }

    /**
     * Office-template form, which leaves handler and sheet null.
     */
    public Template(String title, Type type, PackEntry template, PackEntry data) {
        this.title = title;
        this.officeType = type;
        this.data = data;
        this.template = template;
    }

    public Template(String title, InputStream template, InputStream data) {
        // The null fourth argument can only match the Map parameter, since PackEntry is not a
        // Type, so this builds a template with sheet left null.
        this(title, PackEntry.wrap(template), PackEntry.wrap(data), null);
    }

    public Template(String title, InputStream template, InputStream data, Map<String, InputStream> sheet) {
        this(title, PackEntry.wrap(template), PackEntry.wrap(data), wrapSheet(sheet));
    }

    public Template(String title, PackEntry template, PackEntry data, Map<String, PackEntry> sheet) {
        this.title = title;
        this.template = template;
        this.data = data;
        this.sheet = sheet;
    }

    /**
     * Returns null rather than an empty map for null or empty input. Each stream is wrapped on its
     * own under its original key, e.g. {"s1": in1} becomes {"s1": wrap(in1)}.
     */
    private static Map<String, PackEntry> wrapSheet(Map<String, InputStream> map) {
        if(map != null && !map.isEmpty()) {
            Map<String, PackEntry> nm = new HashMap<>(map.size());
            for(String key : map.keySet()) {
                nm.put(key, PackEntry.wrap(map.get(key)));
            }
            return nm;
        }
        return null;
    }

    public String getTitle() {
        return title;
    }

    public String getHandler() {
        return handler;
    }

    public PackEntry getTemplate() {
        return template;
    }

    public PackEntry getData() {
        return data;
    }

    public Map<String, PackEntry> getSheet() {
        return sheet;
    }

    public Type getOfficeType() {
        return officeType;
    }

    public enum Type {
        WPS, DOC, DOCX;
        /**
         * Lower-cases the constant name, e.g. DOCX gives "docx".
         */
        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }

    public enum DataType {
        XML, JSON;
        /**
         * Same lower-casing as Type, e.g. JSON gives "json".
         */
        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }

    public Argument getArgument() {
        return argument;
    }

    /**
     * Returns this so that argument and data type can be set in one chain after construction.
     */
    public Template setArgument(Argument argument) {
        this.argument = argument;
        return this;
    }

    public Template setDataType(DataType dataType) {
        this.dataType = dataType;
        return this;
    }

    public DataType getDataType() {
        return dataType;
    }
}
