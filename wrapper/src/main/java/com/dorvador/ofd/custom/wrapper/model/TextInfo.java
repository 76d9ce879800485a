/*
 * Describes the text to draw as a mark. The string and its styling are kept here, while the font
 * name, size and optional colour are passed to SimpleTextInfo. Styling is set after construction
 * through setters that return this, so calls chain, e.g. new TextInfo("A", font,
 * 12f).setBold(true).setItalic(true). Numeric options that are not set stay 0 and flags stay
 * false. Rotation, tiling, step and alignment are handled only by deprecated members, and rotate,
 * tile, xAlign and yAlign can only be set through the deprecated constructors.
 */
package com.dorvador.ofd.custom.wrapper.model;

import com.dorvador.ofd.custom.wrapper.Const;

public class TextInfo extends SimpleTextInfo {
    private String text;
    /**
     * Stays 0 unless set by setOpacity or by the deprecated tiling constructor.
     */
    private int opacity;
    private boolean bold;
    private boolean italic;
    private int lineSpace;
    private int charSpace;
    /**
     * Only the deprecated constructors assign this, and its getter is deprecated too.
     */
    private int rotate;

    /**
     * Defaults to false, and only setRichText changes it.
     */
    private boolean richText;

    public TextInfo(String text, String fontName, float fontSize) {
        // Colour is passed up as null, so its handling is left to SimpleTextInfo.
        super(fontName, fontSize, null);
        this.text = text;
    }

    public TextInfo(String text, String fontName, float fontSize, String color) {
        super(fontName, fontSize, color);
        this.text = text;
    }

    @Deprecated
    public TextInfo(String text, String fontName, float fontSize, String color, int rotate) {
        super(fontName, fontSize, color);
        this.text = text;
        this.rotate = rotate;
    }

    @Deprecated
    public TextInfo(String text, String fontName, float fontSize, String color, int rotate, boolean tile, int opacity) {
        super(fontName, fontSize, color);
        this.text = text;
        this.rotate = rotate;
        this.tile = tile;
        this.opacity = opacity;
    }

    @Deprecated
    public TextInfo(String text, String fontName, float fontSize, String color, int rotate,
                    Const.XAlign xAlign, Const.YAlign yAlign) {
        // The only constructor that sets xAlign and yAlign, since neither has a setter.
        super(fontName, fontSize, color);
        this.text = text;
        this.rotate = rotate;
        this.xAlign = xAlign;
        this.yAlign = yAlign;

    }

    public String getText() {
        return text;
    }

    @Deprecated
    public int getRotate() {
        return rotate;
    }

    public int getOpacity() {
        return opacity;
    }

    /**
     * Like the other styling setters, this returns this so that several options fit in one
     * expression after a constructor.
     */
    public TextInfo setOpacity(int opacity) {
        this.opacity = opacity;
        return this;
    }

    public boolean isBold() {
        return bold;
    }

    public TextInfo setBold(boolean bold) {
        this.bold = bold;
        return this;
    }

    public boolean isItalic() {
        return italic;
    }

    public TextInfo setItalic(boolean italic) {
        this.italic = italic;
        return this;
    }

    public int getCharSpace() {
        return charSpace;
    }

    public TextInfo setCharSpace(int charSpace) {
        this.charSpace = charSpace;
        return this;
    }

    public int getLineSpace() {
        return lineSpace;
    }

    public TextInfo setLineSpace(int lineSpace) {
        this.lineSpace = lineSpace;
        return this;
    }

    public TextInfo setRichText(boolean richText) {
        this.richText = richText;
        return this;
    }

    public boolean isRichText() {
        return richText;
    }

    @Deprecated
    private boolean tile;
    @Deprecated
    private int xStep;
    @Deprecated
    private int yStep;
    /**
     * Written only by the seven-argument deprecated constructor and read through getXAlign and
     * getYAlign.
     */
    @Deprecated
    private Const.XAlign xAlign;
    @Deprecated
    private Const.YAlign yAlign;

    @Deprecated
    public int getxStep() {
        return xStep;
    }

    @Deprecated
    public TextInfo setxStep(int xStep) {
        this.xStep = xStep;
        return this;
    }

    @Deprecated
    public int getyStep() {
        return yStep;
    }

    @Deprecated
    public TextInfo setyStep(int yStep) {
        this.yStep = yStep;
        return this;
    }

    @Deprecated
    public Const.XAlign getXAlign() {
        return xAlign;
    }

    @Deprecated
    public Const.YAlign getYAlign() {
        return yAlign;
    }

    @Deprecated
    public boolean isTile() {
        return tile;
    }
}
