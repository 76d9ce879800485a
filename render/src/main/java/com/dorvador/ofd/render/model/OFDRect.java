/*
 * Holds a rectangle's x, y, width and height in millimetres. Only the four-argument constructor
 * sets them, the default constructor leaves all four at zero, and toString prints the four values.
 */
package com.dorvador.ofd.render.model;

/**
 * 矩形区域，单位毫米
 */
public class OFDRect {
    
    private float x;
    private float y;
    private float width;
    private float height;
    
    public OFDRect() {
    }
    
    public OFDRect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
    
    public float getX() {
        return x;
    }
    
    public float getY() {
        return y;
    }
    
    public float getWidth() {
        return width;
    }
    
    public float getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "OFDRect [x=" + x + ", y=" + y + ", width=" + width + ", height=" + height + "]";
    }
}
