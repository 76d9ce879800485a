/*
 * Describes one input for Packet.file and exposes it through getters only. Each constructor fills
 * a different subset of fields: a plain URI, a URI plus a page width, a URI plus an image dpi, or
 * a GetTogether bundle with no URI. Any field a constructor skips keeps the Java default of 0, 0.0
 * or null.
 */
package com.dorvador.ofd.custom.wrapper.model;

import java.net.URI;

/**
 * A file for Packet.file: a URI with an optional page width or image dpi, or a GetTogether page.
 */
public class Common {
    private String name;
    private String format;
    private float width;
    private int dpi;
    private URI uri;
    private GetTogether getTogether;

    public Common(String name, String format, URI uri) {
        this.name = name;
        this.format = format;
        this.uri = uri;
    }

    public Common(String name, String format, float width, URI uri) {
        this(name, format, uri);
        this.width = width;
    }

    /**
     * The literal's type decides which overload runs: in the test, 300 binds here as a dpi, while
     * 100f binds to the float constructor as a width.
     */
    public Common(String name, String format, int dpi, URI uri) {
        this(name, format, uri);
        this.dpi = dpi;
    }

    public Common(String title, String format, GetTogether getTogether) {
        this.name = title;
        this.format = format;
        this.getTogether = getTogether;
    }

    public String getName() {
        return name;
    }

    public String getFormat() {
        return format;
    }

    public float getWidth() {
        return width;
    }

    public int getDpi() {
        return dpi;
    }

    public URI getUri() {
        return uri;
    }

    public GetTogether getGetTogether() {
        return getTogether;
    }
}
