/*
 * Video graph unit that carries only the shared fields and reports TYPE_VIDEO.
 */
package com.dorvador.ofd.render.model.gu;

import com.dorvador.ofd.render.model.OFDGraphUnit;

// 视频resource这个未实现
public class OFDVideo extends OFDGraphUnit {
    
    public int getType() {
        return TYPE_VIDEO;
    }
}
