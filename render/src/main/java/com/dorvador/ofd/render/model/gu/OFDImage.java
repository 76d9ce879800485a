/*
 * An image graph unit, whose getType reports TYPE_IMAGE.
 */
package com.dorvador.ofd.render.model.gu;

import com.dorvador.ofd.render.model.OFDGraphUnit;

// 图像图元
public class OFDImage extends OFDGraphUnit {
    
    public int getType() {
        return TYPE_IMAGE;
    }
}
