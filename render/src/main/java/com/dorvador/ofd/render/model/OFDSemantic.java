/*
 * Semantic anchor node in a tree, made of a name and a list of references gathered through
 * addRefer.
 */
package com.dorvador.ofd.render.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 语义锚点
 */
public class OFDSemantic extends OFDTree<OFDSemantic> {
    
    private String name;
    private List<OFDRefer> refers;
    
    public OFDSemantic() {
    }
    
    public OFDSemantic(String name) {
        this.name = name;
    }
    
    public String getName() {
        return name;
    }
    
    /**
     * Stays null until the first non-null refer is added, because addRefer ignores null. An anchor
     * with no references therefore returns null, not an empty list.
     */
    public List<OFDRefer> getRefers() {
        return refers;
    }
    
    public void addRefer(OFDRefer refer) {
        if (refer == null) {
            return;
        }
        if (refers == null) {
            refers = new ArrayList<OFDRefer>();
        }
        refers.add(refer);
    }
}
