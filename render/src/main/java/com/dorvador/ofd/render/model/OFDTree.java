/*
 * Generic parent/child tree in which T is the node subclass itself, so OFDOutline and OFDSemantic
 * get typed parents and children. addChild links a node both ways, and both iteration and
 * getChildren give a view the caller cannot modify.
 */
package com.dorvador.ofd.render.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class OFDTree<T extends OFDTree<T>> implements Iterable<T> {
    
    protected T parent;
    protected List<T> children;
    
    public void addChild(T t) {
        if (t == null) {
            return;
        }
        if (children == null) {
            children = new ArrayList<T>();
        }
        // The cast is unchecked and holds only while each subclass passes itself as T.
        t.parent = (T) this;
        children.add(t);
    }
    
    public boolean isRoot() {
        return parent == null;
    }
    
    /**
     * Walks parent links upward recursively until it reaches a node with no parent.
     */
    public T getRoot() {
        if (isRoot())
            return (T) this;
        else
            return getParent().getRoot();
    }
    
    public boolean isLeaf() {
        return children == null || children.isEmpty();
    }
    
    public T getParent() {
        return parent;
    }
    
    public List<T> getChildren() {
        return children == null ? Collections.<T>emptyList() : Collections.unmodifiableList(children);
    }
    
    public Iterator<T> iterator() {
        return getChildren().iterator();
    }
    
}
