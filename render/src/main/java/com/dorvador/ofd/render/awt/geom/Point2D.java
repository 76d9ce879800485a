package com.dorvador.ofd.render.awt.geom;

/**
 * Named by {@link com.dorvador.ofd.render.awt.Shape} only.
 */
public abstract class Point2D {
}
