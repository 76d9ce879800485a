package com.dorvador.ofd.render.model;

/**
 * 注释
 */
public class OFDAnnotation {
    
    /**
     * The id is given by the renderer; modify and delete find the annotation by it.
     */
    private String id;
    private String type;
    private String remark;
    private OFDRect boundary;
    
    public OFDAnnotation() {
    }
    
    public OFDAnnotation(String type) {
        this.type = type;
    }
    
    public String getId() {
        return id;
    }
    
    public String getType() {
        return type;
    }
    
    public String getRemark() {
        return remark;
    }
    
    public OFDRect getBoundary() {
        return boundary;
    }
    
    public void setRemark(String remark) {
        this.remark = remark;
    }
    
    public void setBoundary(OFDRect boundary) {
        this.boundary = boundary;
    }
}
