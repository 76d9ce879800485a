package com.dorvador.ofd.render.awt;

import com.dorvador.ofd.render.awt.geom.AffineTransform;
import com.dorvador.ofd.render.awt.geom.PathIterator;
import com.dorvador.ofd.render.awt.geom.Point2D;
import com.dorvador.ofd.render.awt.geom.Rectangle2D;

/**
 * The <code>Shape</code> interface provides definitions for objects
 * that represent some form of geometric shape.  The outline of a
 * <code>Shape</code> is described by a {@link PathIterator} object.
 * <p>
 * The interface provides definitions to query the bounding box of the
 * <code>Shape</code>, to determine if a point or rectangle is contained
 * in the <code>Shape</code> or intersects it, and to iterate along its
 * boundary, optionally transformed and flattened.
 */

public interface Shape {

    /**
     * Returns an integer bounding box that encloses the
     * <code>Shape</code>, defined in the same coordinate space as the
     * <code>Shape</code> object.
     * @see #getBounds2D()
     */
    public Rectangle getBounds();

    /**
     * Returns the high precision framing rectangle of the {@code Shape}.  The
     * framing rectangle contains only the part of this {@code Shape}
     * that is in between the highest, lowest, leftmost and
     * rightmost coordinates.
     * <p>
     * This method normally returns the tightest possible bounding box for
     * a given {@code Shape}.  However, there is no guarantee
     * that the returned {@code Rectangle2D} is the smallest bounding box
     * that encloses the {@code Shape}, only that the {@code Shape}
     * lies entirely within the indicated {@code Rectangle2D}.  The
     * bounding box returned by this method might take longer to
     * compute, but should provide a tighter fitting bounding box
     * than {@link #getBounds()} in most cases.
     * @return a {@code Rectangle2D} that is the high-precision
     *          framing rectangle of the {@code Shape}.
     */
    public Rectangle2D getBounds2D();

    /**
     * Tests if the specified coordinates are inside the boundary of the
     * {@code Shape}.
     * @param x,&nbsp;y the specified coordinates
     * @return {@code true} if the specified coordinates are inside the
     *     {@code Shape} boundary {@code false} otherwise.
     */
    public boolean contains(double x, double y);

    /**
     * Tests if a specified {@link Point2D} is inside the boundary of the
     * {@code Shape}.
     * @param p a specified {@code Point2D}
     * @return {@code true} if the specified coordinates are inside the
     *     {@code Shape} boundary; {@code false} otherwise.
     */
    public boolean contains(Point2D p);

    /**
     * Tests if the interior of the {@code Shape} intersects the
     * interior of a specified rectangular area.
     * @param x,&nbsp;y,&nbsp;w,&nbsp;h the coordinates that specify a
     *            {@code Rectangle2D}
     * @return <code>true</code> if the interior of the {@code Shape} and
     *          the interior of the rectangular area intersect, or are
     *          both highly likely to intersect and intersection calculations
     *          would be too expensive to perform; <code>false</code> otherwise.
     */
    public boolean intersects(double x, double y, double w, double h);

    /**
     * Tests if the interior of the {@code Shape} intersects the
     * interior of a specified {@code Rectangle2D}.
     * @param r a specified {@code Rectangle2D}
     * @return {@code true} if the interior of the {@code Shape} and
     *     the interior of the specified {@code Rectangle2D} intersect,
     *     or are both highly likely to intersect and intersection
     *     calculations would be too expensive to perform; {@code false}
     *     otherwise.
     */
    public boolean intersects(Rectangle2D r);

    /**
     * Tests if the interior of the {@code Shape} entirely contains
     * the specified set of rectangular coordinates.
     * @param x,&nbsp;y,&nbsp;w,&nbsp;h the coordinates that specify a
     *            {@code Rectangle2D}
     * @return {@code true} if the interior of the {@code Shape} entirely
     *     contains the specified set of rectangular coordinates;
     *     {@code false} otherwise.
     */
    public boolean contains(double x, double y, double w, double h);

    /**
     * Tests if the interior of the {@code Shape} entirely contains the
     * specified {@code Rectangle2D}.
     *
     * @param r The specified {@code Rectangle2D}
     * @return {@code true} if the interior of the {@code Shape} entirely
     *     contains the specified {@code Rectangle2D}; {@code false}
     *     otherwise.
     */
    public boolean contains(Rectangle2D r);

    /**
     * Returns an iterator object that iterates along the <code>Shape</code>
     * boundary and provides access to the geometry of its outline.
     *
     * @param at an optional {@link AffineTransform} to apply to the
     *            {@code Shape} geometry as it is iterated.
     * @return a new {@code PathIterator} along the boundary of this {@code Shape}
     * @see #getPathIterator(AffineTransform, double)
     */
    public PathIterator getPathIterator(AffineTransform at);

    /**
     * Returns an iterator object that iterates along the <code>Shape</code>
     * boundary and provides access to a flattened view of the
     * <code>Shape</code> boundary geometry.
     * <p>
     * The amount of subdivision of the curved segments is controlled
     * by the specified {@code flatness} parameter, which
     * specifies the maximum distance that any point on the
     * unflattened transformed curve can deviate from the returned
     * flattened path segments.
     *
     * @param at an optional {@link AffineTransform} to apply to the
     *            {@code Shape} geometry as it is iterated.
     * @param flatness the maximum distance that the line segments used to
     *                 approximate the curved segments are allowed to deviate
     *                 from any point on the original curve
     * @return the new {@code PathIterator}, which iterates along the
     *                 boundary of this {@code Shape} and provides access
     *                 to the geometry of this {@code Shape}'s outline
     * @see #getPathIterator(AffineTransform)
     */
    public PathIterator getPathIterator(AffineTransform at, double flatness);
}
