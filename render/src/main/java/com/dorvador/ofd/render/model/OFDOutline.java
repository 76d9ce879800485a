/*
 * Outline entry in a tree of entries, holding a title and the action to run when the entry is
 * chosen.
 */
package com.dorvador.ofd.render.model;

/**
 * 大纲/目录
 */
public class OFDOutline extends OFDTree<OFDOutline> {
    
    private String title;
    private OFDAction action;
    
    public OFDOutline() {
    }
    
    public OFDOutline(String title, OFDAction action) {
        this.title = title;
        this.action = action;
    }
    
    public OFDAction getAction() {
        return action;
    }
    
    public String getTitle() {
        return title;
    }
    
    /**
     * Gives the target as a page index only for a goto action; for example, target "4" yields 4.
     * Any other action, or no action, yields -1, and a non-numeric target throws
     * NumberFormatException.
     */
    public int getPageIndex() {
        if (action == null)
            return -1;
        if (action.getType() != OFDAction.TYPE_GOTO) {
            return -1;
        }
        return Integer.valueOf(action.getTarget());
    }

    @Override
    public String toString() {
        return "OFDOutline [title=" + title + ", children=" + getChildren() + "]";
    }
    
}
