/*
 * Builds a projective map that sends one quadrilateral onto another and applies it to points.
 * getQuadToQuad is the entry point: it computes the map from the unit square onto each quad,
 * inverts the source map with adjoint and composes the two with multiply, so a point goes from the
 * source quad to the unit square and then to the target quad. Every operation returns a new
 * instance, and transform writes into a PointF the caller supplies.
 */
package com.nortenix.bt.lib.transform;

import android.graphics.PointF;

/**
 * Projective map of the plane, a 3x3 matrix in plain double arithmetic.
 */
public class PerspectiveTransform {

    /**
     * Entries are stored row by row; the bottom row holds the perspective terms and m22 the
     * homogeneous scale.
     */
    double m00, m01, m02;
    double m10, m11, m12;
    double m20, m21, m22;

    PerspectiveTransform(double m00, double m01, double m02,
                         double m10, double m11, double m12,
                         double m20, double m21, double m22) {
        this.m00 = m00; this.m01 = m01; this.m02 = m02;
        this.m10 = m10; this.m11 = m11; this.m12 = m12;
        this.m20 = m20; this.m21 = m21; this.m22 = m22;
    }

    /**
     * Maps the unit square's corners (0,0) (1,0) (1,1) (0,1) onto the four points in that order.
     */
    static PerspectiveTransform getSquareToQuad(double x0, double y0, double x1, double y1,
                                                double x2, double y2, double x3, double y3) {
        // For a parallelogram dx3 and dy3 are zero, so g and h vanish and the map is affine; the
        // unit square itself gives det -1, g = h = 0 and the identity matrix.
        double dx1 = x1 - x2, dy1 = y1 - y2;
        double dx2 = x3 - x2, dy2 = y3 - y2;
        double dx3 = x0 - x1 + x2 - x3, dy3 = y0 - y1 + y2 - y3;

        // If corners 1, 2 and 3 are collinear, det is zero and the two divisions give infinity or
        // NaN.
        double det = dx1 * dy2 - dx2 * dy1;
        double g = (dx3 * dy2 - dx2 * dy3) / det;
        double h = (dx1 * dy3 - dx3 * dy1) / det;

        return new PerspectiveTransform(
                x1 - x0 + g * x1, x3 - x0 + h * x3, x0,
                y1 - y0 + g * y1, y3 - y0 + h * y3, y0,
                g, h, 1);
    }

    /**
     * Maps each corner (xi, yi) onto (xip, yip).
     */
    public static PerspectiveTransform getQuadToQuad(double x0, double y0, double x1, double y1,
                                                     double x2, double y2, double x3, double y3,
                                                     double x0p, double y0p, double x1p, double y1p,
                                                     double x2p, double y2p, double x3p, double y3p) {
        PerspectiveTransform toSquare = getSquareToQuad(x0, y0, x1, y1, x2, y2, x3, y3).adjoint();
        PerspectiveTransform toQuad = getSquareToQuad(x0p, y0p, x1p, y1p, x2p, y2p, x3p, y3p);

        // toSquare is applied first, because multiply applies its argument before this.
        return toQuad.multiply(toSquare);
    }

    // The adjoint inverts the map: a projective matrix needs no division by the determinant.
    PerspectiveTransform adjoint() {
        // Any scale factor on the result cancels in transform's divide by w.
        return new PerspectiveTransform(
                m11 * m22 - m12 * m21, m02 * m21 - m01 * m22, m01 * m12 - m02 * m11,
                m12 * m20 - m10 * m22, m00 * m22 - m02 * m20, m02 * m10 - m00 * m12,
                m10 * m21 - m11 * m20, m01 * m20 - m00 * m21, m00 * m11 - m01 * m10);
    }

    // this after other
    PerspectiveTransform multiply(PerspectiveTransform o) {
        return new PerspectiveTransform(
                m00 * o.m00 + m01 * o.m10 + m02 * o.m20, m00 * o.m01 + m01 * o.m11 + m02 * o.m21, m00 * o.m02 + m01 * o.m12 + m02 * o.m22,
                m10 * o.m00 + m11 * o.m10 + m12 * o.m20, m10 * o.m01 + m11 * o.m11 + m12 * o.m21, m10 * o.m02 + m11 * o.m12 + m12 * o.m22,
                m20 * o.m00 + m21 * o.m10 + m22 * o.m20, m20 * o.m01 + m21 * o.m11 + m22 * o.m21, m20 * o.m02 + m21 * o.m12 + m22 * o.m22);
    }

    public void transform(PointF src, PointF dst) {
        // Both coordinates are computed before dst.set, so src and dst may be the same PointF; w
        // is zero for points on the line that is sent to infinity.
        double w = m20 * src.x + m21 * src.y + m22;

        dst.set((float) ((m00 * src.x + m01 * src.y + m02) / w),
                (float) ((m10 * src.x + m11 * src.y + m12) / w));
    }
}
