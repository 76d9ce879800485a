/*
 * Holds a font name, size and color given once at construction; nothing here checks that the size
 * is positive or how the color is written.
 */
package com.dorvador.ofd.custom.wrapper.model;

public class SimpleTextInfo {
    private String fontName;
    private float fontSize;
    private String color;

    public SimpleTextInfo(String fontName, float fontSize, String color) {
        this.fontName = fontName;
        this.fontSize = fontSize;
        this.color = color;
    }

    public String getFontName() {
        return fontName;
    }

    public float getFontSize() {
        return fontSize;
    }

    public String getColor() {
        return color;
    }
}
