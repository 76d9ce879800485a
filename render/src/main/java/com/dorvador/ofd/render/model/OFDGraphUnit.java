/*
 * Base class for the drawable units of a page. Each subclass reports one TYPE_ code through
 * getType and shares the page index, bounding rectangle, optional action and line set through the
 * setters here. Callers can switch on getType to decide which subclass to cast a unit to, such as
 * OFDText or OFDPageBlock.
 */
package com.dorvador.ofd.render.model;

/**
 * OFDPageBlock GraphUnit 集合
 * OFDText/OFDPath/OFDImage/OFDVideo 具体的图元单位
 */
public abstract class OFDGraphUnit {
    
    /**
     * Codes returned by getType. Each concrete unit returns a fixed code; for example, OFDText
     * returns 3.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_PATH = 2;
    public static final int TYPE_TEXT = 3;
    public static final int TYPE_VIDEO = 4;
    public static final int TYPE_COMPOSITE = 5;
    public static final int TYPE_SVG = 6;
    public static final int TYPE_PAGEBLOCK = 7;
    
    protected int pageIndex;
    protected OFDRect boundary;
    protected OFDAction action;
    protected OFDLine line;
    
    public OFDRect getBoundary() {
        return boundary;
    }
    
    public int getPageIndex() {
        return pageIndex;
    }
    
    public OFDAction getAction() {
        return action;
    }
    
    public void setAction(OFDAction action) {
        this.action = action;
    }
    
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
    
    public void setBoundary(OFDRect boundary) {
        this.boundary = boundary;
    }
    
    public abstract int getType();

    public OFDLine getLine() {
        return line;
    }

    public void setLine(OFDLine line) {
        this.line = line;
    }
}
