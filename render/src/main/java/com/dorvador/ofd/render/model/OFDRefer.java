/*
 * Holds the page index and unit id that a semantic tag points to, read through getters only.
 */
package com.dorvador.ofd.render.model;

/**
 * 语义锚点引用的图元：所在页与图元ID
 */
public class OFDRefer {
    
    private int page;
    private String id;
    
    public int getPage() {
        return page;
    }
    
    public String getId() {
        return id;
    }
}
