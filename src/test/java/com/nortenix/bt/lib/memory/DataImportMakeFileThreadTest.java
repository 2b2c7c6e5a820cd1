/*
 * Drives DataImportMakeFileThread end to end on Robolectric: each test fills a list of
 * PenDataClass samples, runs the import and checks the canvas size and figures its listener
 * reports. setUp wires a fresh PNFBtData into the PenController and sets the display size, both of
 * which the import reads from MainDefine. The cases cover A4 fitting with the caller's calibration
 * restored afterwards, cutting and removing strokes with the big eraser, model 4's two paper sizes
 * and marker colours, and failure on a single sample.
 */
package com.nortenix.bt.lib.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;

import com.nortenix.bt.lib.PNFBtData;
import com.nortenix.bt.lib.PenController;
import com.nortenix.bt.lib.PenDataClass;
import com.nortenix.pen.test.MainDefine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataImportMakeFileThreadTest {

    PNFBtData btData;
    List<PenDataClass> samples = new ArrayList<PenDataClass>();
    Point canvasSize;
    List<DataImportFigure> figures;
    boolean failed;

    @Before
    public void setUp() {
        btData = new PNFBtData(RuntimeEnvironment.getApplication());
        MainDefine.penController = new PenController(btData);
        MainDefine.iDisGetWidth = 1080;
        MainDefine.iDisGetHeight = 1920;
    }

    void sample(int status, int marker, int rawX, int rawY, int position) {
        PenDataClass penData = new PenDataClass();
        penData.PenStatus = status;
        penData.MakerPenStatus = marker;
        penData.Pen_RawX = rawX;
        penData.Pen_RawY = rawY;
        penData.Pen_Pressure = 500;
        penData.Station_Position = position;
        samples.add(penData);
    }

    // a stroke of points at rawX + i * stepX, rawY + i * stepY: down, moves, up
    void stroke(int marker, int rawX, int rawY, int stepX, int stepY, int count, int position) {
        // Status is 1 for the first sample, 3 for the last and 2 in between; with count 2 there
        // are no moves.
        for (int i = 0; i < count; i++)
            sample(i == 0 ? 1 : i == count - 1 ? 3 : 2, marker, rawX + i * stepX, rawY + i * stepY, position);
    }

    void runImport() throws InterruptedException {
        DataImportMakeFileThread thread = new DataImportMakeFileThread(samples, false);
        thread.setOnDataListener(new DataImportMakeFileThread.OnDataListener() {
            public void onResultFigureList(Point size, List<DataImportFigure> figureList) {
                canvasSize = size;
                figures = figureList;
            }

            public void onResultFail() {
                failed = true;
            }
        });
        // The results are read only after join and after the main looper is idled, so listener
        // callbacks delivered on that looper have run by then.
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void assertPoint(float x, float y, PointF pt) {
        assertEquals(x, pt.x, 0.5f);
        assertEquals(y, pt.y, 0.5f);
    }

    @Test
    public void importsStrokesOntoCanvasAndRestoresCalibration() throws InterruptedException {
        PointF[] screen = {new PointF(0, 0), new PointF(800, 0), new PointF(800, 600), new PointF(0, 600)};
        PointF[] pen = {new PointF(100, 200), new PointF(900, 200), new PointF(900, 800), new PointF(100, 800)};
        MainDefine.penController.setCalibrationData(screen, 0, pen);

        // the pen rect 1768..5392 x 563..5160 of an A4 page fits 1080 wide
        stroke(0, 1768, 563, 1812, 0, 3, 1);
        // The top edge maps raw 1768..5392 onto 0..1080, so a 1812 step lands on 540; this upward
        // stroke starts at the bottom-left corner, 1527 down.
        stroke(0, 1768, 5160, 0, -4597, 2, 1);
        runImport();

        // 1527 follows A4 proportions, not the pen rect's 4597/3624 ratio, so the rect's corners
        // land on the canvas corners.
        assertEquals(new Point(1080, 1527), canvasSize);
        assertEquals(2, figures.size());
        DataImportFigure top = figures.get(0);
        assertEquals(3, top.m_Stroke.size());
        assertPoint(0, 0, top.m_Stroke.get(0).pt);
        assertPoint(540, 0, top.m_Stroke.get(1).pt);
        assertPoint(1080, 0, top.m_Stroke.get(2).pt);
        assertEquals(500, top.m_Stroke.get(0).press, 0);
        assertEquals(new RectF(0, 0, 1080, 4), top.m_Rect);
        assertEquals(Color.BLACK, top.m_Color);
        assertPoint(0, 1527, figures.get(1).m_Stroke.get(0).pt);

        // After the import the caller's calibration is back: pen 100..900 by 200..800 maps onto
        // 800 by 600, so (500, 500) maps to (400, 300).
        assertEquals(new RectF(100, 200, 900, 800), MainDefine.penController.getStationCalRect());
        assertEquals(new PointF(800, 600), MainDefine.penController.getStationScreenSize());
        assertPoint(400, 300, MainDefine.penController.GetCoordinatePostionXY(500, 500, false));
    }

    @Test
    public void eraserCutsStrokeInTwoAndRemovesStrokeItCovers() throws InterruptedException {
        // canvas x = (rawX - 1768) * 1080 / 3624: 453 raw is 135 px, 3580 is the middle, 540
        stroke(0, 1768, 1463, 453, 0, 9, 1);
        // Raw 3546..3614 is canvas x 530..550, inside the eraser's 517.5..562.5 band, so this
        // whole stroke disappears.
        stroke(0, 3546, 2800, 34, 0, 3, 1);
        // the big eraser, 45 px wide at this canvas, down the middle
        stroke(92, 3580, 900, 0, 1500, 3, 1);
        runImport();

        assertEquals(2, figures.size());
        List<DataImportStroke> left = figures.get(0).m_Stroke;
        List<DataImportStroke> right = figures.get(1).m_Stroke;
        // Raw y 1463 maps to (1463 - 563) * 1527 / 4597, about 299.
        assertPoint(0, 299, left.get(0).pt);
        assertPoint(540 - 22.5f, 299, left.get(left.size() - 1).pt);
        assertPoint(540 + 22.5f, 299, right.get(0).pt);
        assertPoint(1080, 299, right.get(right.size() - 1).pt);
        // The five points are the cut point at 562.5 plus the originals at 675, 810, 945 and 1080;
        // the original at 540 lies under the eraser.
        assertEquals(5, right.size());
    }

    @Test
    public void modelFourFitsBoardPaperAndColoursMarkers() throws InterruptedException {
        btData.setDefaultModelCode(4);

        // positions 1 and 4: a 1219x1828 portrait paper
        stroke(81, 11551, 1532, 9752, 0, 2, 1);
        runImport();
        // 1080 * 1828 / 1219 is 1619.5, and 1080 * 1524 / 2438 further down is 675.1.
        assertEquals(new Point(1080, 1619), canvasSize);
        assertEquals(Color.RED, figures.get(0).m_Color);
        assertPoint(1080, 0, figures.get(0).m_Stroke.get(1).pt);

        // other positions: a 2438x1524 landscape paper
        samples.clear();
        // samples was cleared, so this run sees only the landscape stroke; its end, raw 20164 by
        // 55938, lands on the canvas's bottom-right corner.
        stroke(84, 1810, 55938, 18354, 0, 2, 2);
        runImport();
        assertEquals(new Point(1080, 675), canvasSize);
        assertEquals(Color.BLUE, figures.get(0).m_Color);
        assertPoint(1080, 675, figures.get(0).m_Stroke.get(1).pt);
    }

    @Test
    public void fewerThanTwoSamplesFail() throws InterruptedException {
        sample(1, 0, 2000, 2000, 1);
        runImport();

        // onResultFigureList never ran, so figures keeps its initial null.
        assertTrue(failed);
        assertNull(figures);
    }
}
