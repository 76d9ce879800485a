package com.dorvador.ofd.render.awt;

import com.dorvador.ofd.render.awt.geom.Rectangle2D;

/**
 * Named by {@link Shape} only.
 */
public class Rectangle extends Rectangle2D {
}
