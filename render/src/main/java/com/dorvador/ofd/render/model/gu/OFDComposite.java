/*
 * Composite graph unit that carries only the shared fields and reports TYPE_COMPOSITE.
 */
package com.dorvador.ofd.render.model.gu;

import com.dorvador.ofd.render.model.OFDGraphUnit;

// 图元 这个未实现
public class OFDComposite extends OFDGraphUnit {

    @Override
    public int getType() {
        return TYPE_COMPOSITE;
    }
}
