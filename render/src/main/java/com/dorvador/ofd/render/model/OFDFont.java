/*
 * Font settings for drawing text: name, family, size, ascent, descent, slant and weight. The
 * setters fill name, family, size, slant and weight, and toString shows all seven fields,
 * including the raw italic flag.
 */
package com.dorvador.ofd.render.model;

/**
 * OFD 字体
 */
public class OFDFont {
    
    /**
     * Reference weights to compare against getWeight; any other number passed to setWeight is kept
     * as it is.
     */
    public static final int WEIGHT_NORMAL = 400; // 正常
    public static final int WEIGHT_BOLD = 700; // 粗体
    
    private String name;
    private String family;
    private float size;
    private float ascent;
    private float descent;
    /**
     * setItalic stores 1 or 0 here. isItalic is true only for 1, so a font whose slant was never
     * set reads as not italic.
     */
    private int italic;
    private int weight;
    
    public String getName() {
        return name;
    }
    
    public float getSize() {
        return size;
    }
    
    public boolean isItalic() {
        return italic == 1;
    }
    
    public int getWeight() {
        return weight;
    }
    
    public String getFamily() {
        return family;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setFamily(String family) {
        this.family = family;
    }
    
    public void setSize(float size) {
        this.size = size;
    }
    
    public void setItalic(boolean italic) {
        this.italic = italic ? 1 : 0;
    }
    
    public void setWeight(int weight) {
        this.weight = weight;
    }

    public float getAscent() {
        return ascent;
    }

    public float getDescent() {
        return descent;
    }

    @Override
    public String toString() {
        return "OFDFont{" +
                "name='" + name + '\'' +
                ", family='" + family + '\'' +
                ", size=" + size +
                ", ascent=" + ascent +
                ", descent=" + descent +
                ", italic=" + italic +
                ", weight=" + weight +
                '}';
    }
    
}
