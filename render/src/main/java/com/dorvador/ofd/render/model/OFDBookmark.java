/*
 * Named bookmark that points to a page number and a rectangle on that page, both filled in after
 * construction through the setters.
 */
package com.dorvador.ofd.render.model;

/**
 * 书签
 */
public class OFDBookmark {
    
    private String name;
    private OFDRect rect;
    /**
     * Stays 0 until setPage is called.
     */
    private int page;
    
    public OFDBookmark() {
    }
    
    public OFDBookmark(String name) {
        this.name = name;
    }
    
    public String getName() {
        return name;
    }
    
    public int getPage() {
        return page;
    }
    
    public OFDRect getRect() {
        return rect;
    }
    
    public void setRect(OFDRect rect) {
        this.rect = rect;
    }
    
    public void setPage(int page) {
        this.page = page;
    }
}
