package com.dorvador.ofd.render.awt.geom;

/**
 * Walks the segments of a path; the codes are those of java.awt.geom.PathIterator.
 */
public interface PathIterator {

	public static final int SEG_MOVETO = java.awt.geom.PathIterator.SEG_MOVETO;

	public static final int SEG_LINETO = java.awt.geom.PathIterator.SEG_LINETO;

	public static final int SEG_QUADTO = java.awt.geom.PathIterator.SEG_QUADTO;

	public static final int SEG_CUBICTO = java.awt.geom.PathIterator.SEG_CUBICTO;

	public static final int SEG_CLOSE = java.awt.geom.PathIterator.SEG_CLOSE;

	public boolean isDone();

	public void next();

	/**
	 * Fills coords with the points of the segment (up to six values) and returns its SEG_* code.
	 */
	public int currentSegment(double[] coords);
}
