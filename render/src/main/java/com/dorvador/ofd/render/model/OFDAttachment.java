/*
 * Read-only description of a document attachment: its name, format, creation time, size and
 * location, with toString printing all five for logging.
 */
package com.dorvador.ofd.render.model;

import java.util.Date;

/**
 * 附件
 */
public class OFDAttachment {
    
    private String name;
    private String format;
    private Date creation;
    private long size;
    /**
     * Location of the attachment content, kept as a plain string; nothing here parses or resolves
     * it.
     */
    private String loc;
    
    public String getName() {
        return name;
    }
    
    public String getFormat() {
        return format;
    }
    
    public Date getCreation() {
        return creation;
    }
    
    public long getSize() {
        return size;
    }
    
    public String getLoc() {
        return loc;
    }
    
    @Override
    public String toString() {
        return "OFDAttachment{" +
                "name='" + name + '\'' +
                ", format='" + format + '\'' +
                ", creation=" + creation +
                ", size=" + size +
                ", loc='" + loc + '\'' +
                '}';
    }
}
