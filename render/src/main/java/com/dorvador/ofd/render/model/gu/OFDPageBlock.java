/*
 * Container graph unit that holds nested units, which can themselves be page blocks. Iterating
 * over it walks only its direct children.
 */
package com.dorvador.ofd.render.model.gu;

import com.dorvador.ofd.render.model.OFDGraphUnit;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 图元容器
 */
public class OFDPageBlock extends OFDGraphUnit implements Iterable<OFDGraphUnit> {
    
    
    private List<OFDGraphUnit> children;
    
    /**
     * Returns an empty list when nothing is held; otherwise it returns a read-only view of the
     * list.
     */
    public List<OFDGraphUnit> getChildren() {
        return children == null ? Collections.<OFDGraphUnit>emptyList() : Collections.unmodifiableList(children);
    }
    
    public int getType() {
        return TYPE_PAGEBLOCK;
    }
    
    public Iterator<OFDGraphUnit> iterator() {
        return getChildren().iterator();
    }
}
