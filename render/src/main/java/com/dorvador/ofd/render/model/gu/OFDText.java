/*
 * Text graph unit with stroke and fill colours, a font, and an ordered list of TextCode pieces
 * whose values together form the displayed text. addCode appends pieces, and getText, getCode and
 * iteration read them back in the order they were added.
 */
package com.dorvador.ofd.render.model.gu;

import com.dorvador.ofd.render.awt.Color;
import com.dorvador.ofd.render.model.OFDFont;
import com.dorvador.ofd.render.model.OFDGraphUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 文本图元
 */
public class OFDText extends OFDGraphUnit implements Iterable<TextCode> {
    
    private Color stroke;
    private Color fill;
    private OFDFont font;
    
    private List<TextCode> code;

    
    // 文本
    public String getText() {
        // Returns null, not an empty string, when no piece has been added. Otherwise the values
        // are appended with no separator; for example, pieces "ab" and "c" give "abc".
        if (code == null || code.isEmpty())
            return null;
        StringBuilder v = new StringBuilder();
        for (TextCode c : code) {
            v.append(c.getValue());
        }
        return v.toString();
    }

    
    public Color getStroke() {
        return stroke;
    }
    
    public Color getFill() {
        return fill;
    }
    
    public OFDFont getFont() {
        return font;
    }
    
    public void setStroke(Color stroke) {
        this.stroke = stroke;
    }
    
    public void setFill(Color fill) {
        this.fill = fill;
    }
    
    public void setFont(OFDFont font) {
        this.font = font;
    }
    
    public List<TextCode> getCode() {
        if (code == null)
            return Collections.emptyList();
        else
            return Collections.unmodifiableList(code);
    }
    
    /**
     * Creates the list on the first call, which is why getCode returns an empty list before any
     * piece exists.
     */
    public void addCode(TextCode code) {
        if (this.code == null)
            this.code = new ArrayList<TextCode>();
        this.code.add(code);
    }
    
    public int getType() {
        return TYPE_TEXT;
    }
    
    public Iterator<TextCode> iterator() {
        return getCode().iterator();
    }
}
