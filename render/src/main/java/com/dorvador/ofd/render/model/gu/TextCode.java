/*
 * One piece of a text unit together with its x and y, read through getters only.
 */
package com.dorvador.ofd.render.model.gu;

/**
 * 文字及其位置，单位毫米
 */
public class TextCode {
    
    private String value;
    private float x;
    private float y;
    
    public String getValue() {
        return value;
    }
    
    public float getX() {
        return x;
    }
    
    public float getY() {
        return y;
    }
}
