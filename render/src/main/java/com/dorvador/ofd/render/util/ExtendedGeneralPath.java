package com.dorvador.ofd.render.util;

/**
 * A path under construction with SVG style elliptical arcs (arcTo), as Batik draws them.
 */
public class ExtendedGeneralPath extends org.apache.batik.ext.awt.geom.ExtendedGeneralPath {

	public ExtendedGeneralPath(int rule) {
		super(rule);
	}
}
