package com.dorvador.ofd.render.awt.geom;

import com.dorvador.ofd.render.util.ExtendedGeneralPath;

/**
 * A finished path; arcs of the ExtendedGeneralPath come out as cubic segments.
 */
public class GeneralPath {

	private final ExtendedGeneralPath path;

	public GeneralPath(ExtendedGeneralPath path) {
		this.path = path;
	}

	/**
	 * 0 even-odd, 1 non-zero, as java.awt.geom.Path2D numbers them.
	 */
	public int getWindingRule() {
		return path.getWindingRule();
	}

	public PathIterator getPathIterator(AffineTransform at) {
		final java.awt.geom.PathIterator it = path.getPathIterator(at);
		return new PathIterator() {
			@Override
			public boolean isDone() {
				return it.isDone();
			}
			@Override
			public void next() {
				it.next();
			}
			@Override
			public int currentSegment(double[] coords) {
				return it.currentSegment(coords);
			}
		};
	}
}
