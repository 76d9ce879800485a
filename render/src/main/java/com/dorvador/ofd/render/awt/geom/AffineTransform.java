package com.dorvador.ofd.render.awt.geom;

/**
 * The transform applied by {@link GeneralPath#getPathIterator(AffineTransform)}.
 */
public class AffineTransform extends java.awt.geom.AffineTransform {

	private static final long serialVersionUID = 1L;
}
