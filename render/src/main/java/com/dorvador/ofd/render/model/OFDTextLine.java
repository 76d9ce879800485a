/*
 * One line of text with its page, rectangle and content, plus a flag that tells whether the text
 * continues on a following line.
 */
package com.dorvador.ofd.render.model;

/**
 * 行文本信息
 */
public class OFDTextLine {
    
    private int page;
    private OFDRect rect;
    private String text;
    /**
     * Kept as an int; isHasNext is true only when the value equals 1.
     */
    private int hasNext;
    
    public int getPage() {
        return page;
    }
    
    public OFDRect getRect() {
        return rect;
    }
    
    public String getText() {
        return text;
    }
    
    public boolean isHasNext() {
        return hasNext == 1;
    }

    @Override
    public String toString() {
        return "OFDTextLine [page=" + page + ", rect=" + rect + ", text=" + text + ", hasNext=" + isHasNext() + "]";
    }
    
}
