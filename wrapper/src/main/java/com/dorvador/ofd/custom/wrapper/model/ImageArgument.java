/*
 * Adds a target image format to an Argument by storing the enum constant's name in the inherited
 * map under targetFormat, so Type.png is saved as "png".
 */
package com.dorvador.ofd.custom.wrapper.model;

public class ImageArgument extends Argument {
    
    public static enum Type {
        jpg, png
    }
    public static final String TARGET_FORMAT = "targetFormat";
    
    public ImageArgument setTargetFormat(Type type) {
        map.put(TARGET_FORMAT, type.name());
        return this;
    }
    
}
