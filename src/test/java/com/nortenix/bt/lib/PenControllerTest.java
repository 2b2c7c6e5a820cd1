package com.nortenix.bt.lib;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PenControllerTest {

    PenController penController;

    @Before
    public void setUp() {
        penController = new PenController(new PNFBtData(RuntimeEnvironment.getApplication()));
    }

    static PointF[] points(float... xy) {
        PointF[] pts = new PointF[xy.length / 2];
        for (int i = 0; i < pts.length; i++)
            pts[i] = new PointF(xy[2 * i], xy[2 * i + 1]);
        return pts;
    }

    // Where lines a-b and c-d cross: a projective map keeps it where the mapped lines cross.
    static PointF cross(PointF a, PointF b, PointF c, PointF d) {
        float t = ((c.x - a.x) * (d.y - c.y) - (c.y - a.y) * (d.x - c.x))
                / ((b.x - a.x) * (d.y - c.y) - (b.y - a.y) * (d.x - c.x));
        return new PointF(a.x + t * (b.x - a.x), a.y + t * (b.y - a.y));
    }

    void assertMaps(PointF pen, float screenX, float screenY) {
        PointF pt = penController.GetCoordinatePostionXY(pen.x, pen.y, false);
        assertEquals(screenX, pt.x, 0.05f);
        assertEquals(screenY, pt.y, 0.05f);
    }

    @Test
    public void fourPointCalibrationMapsTrapezoidOntoScreen() {
        // corners in the import's order: top-left, top-right, bottom-right, bottom-left
        PointF[] pen = points(1000, 1000, 3000, 1000, 3500, 3000, 500, 3000);
        penController.setCalibrationData(points(0, 0, 1080, 0, 1080, 1527, 0, 1527), 0, pen);

        assertMaps(pen[0], 0, 0);
        assertMaps(pen[1], 1080, 0);
        assertMaps(pen[2], 1080, 1527);
        assertMaps(pen[3], 0, 1527);
        // the diagonals cross at (2000, 1800); a bilinear map would put it at y 610.8
        assertMaps(cross(pen[0], pen[2], pen[1], pen[3]), 540, 763.5f);
    }

    @Test
    public void ninePointCalibrationMapsEachQuadOntoItsScreenRect() {
        // grid 0 5 6 / 1 4 7 / 2 3 8; each mid point halves its line, so the screen grid stays
        PointF[] pen = points(1000, 1200, 1200, 3100, 1400, 5000, 3100, 5200, 3050, 3150,
                3000, 1100, 5000, 1000, 4900, 3200, 4800, 5400);
        PointF[] screen = points(0, 0, 0, 760, 0, 1520, 540, 1520, 540, 760,
                540, 0, 1080, 0, 1080, 760, 1080, 1520);
        penController.setCalibrationData(screen, 0, pen);

        // the crossing of each quad's diagonals lands in the middle of its screen rect
        assertMaps(cross(pen[0], pen[4], pen[5], pen[1]), 270, 380);
        assertMaps(cross(pen[5], pen[7], pen[6], pen[4]), 810, 380);
        assertMaps(cross(pen[1], pen[3], pen[4], pen[2]), 270, 1140);
        assertMaps(cross(pen[4], pen[8], pen[7], pen[3]), 810, 1140);
    }

    @Test
    public void ninePointCalibrationSplitsRowsAtTheBentMiddleRow() {
        // 7 sits above the line 1-4, so the row bends at 4
        PointF[] pen = points(1000, 1200, 1200, 3100, 1400, 5000, 3100, 5200, 3050, 3150,
                3000, 1100, 5000, 1000, 4900, 2750, 4800, 5400);
        penController.setCalibrationData(points(0, 0, 0, 760, 0, 1520, 540, 1520, 540, 760,
                540, 0, 1080, 0, 1080, 760, 1080, 1520), 0, pen);

        // below the line 1-4 but above the line 4-7 drawn on to the left: quad 3
        PointF below = new PointF(2500, 3200), expected = new PointF();
        penController.mBtData.mPTF3.transform(below, expected);
        penController.GetCoordinatePostionXY(pen[8].x, pen[8].y, false); // a point in quad 4 first
        assertMaps(below, expected.x, expected.y);
    }
}
