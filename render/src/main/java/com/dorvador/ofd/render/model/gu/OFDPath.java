/*
 * A path graphic unit: it carries a GeneralPath that getPath hands out as it is, and it reports
 * TYPE_PATH as its type code.
 */
package com.dorvador.ofd.render.model.gu;

import com.dorvador.ofd.render.awt.geom.GeneralPath;
import com.dorvador.ofd.render.model.OFDGraphUnit;

// 路径图元
public class OFDPath extends OFDGraphUnit {
    
    /**
     * Stays null until set.
     */
    private GeneralPath path;
    
    public GeneralPath getPath() {
        return path;
    }
    
    public int getType() {
        return TYPE_PATH;
    }
}
