/*
 * Shows the host app's side of a memory import: create PNFBtData and a PenController, publish them
 * and the display size through MainDefine, collect PenDataClass samples, then hand them to
 * DataImportMakeFileThread and receive the canvas size and figures through its listener. Nothing
 * is asserted; the listener prints what the import produced.
 */
package com.nortenix.pen.test;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;

import com.nortenix.bt.lib.PNFBtData;
import com.nortenix.bt.lib.PenController;
import com.nortenix.bt.lib.PenDataClass;
import com.nortenix.bt.lib.memory.DataImportFigure;
import com.nortenix.bt.lib.memory.DataImportMakeFileThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The host app's part of an import from the pen's memory: run it with
 * mvn -B test -Dtest=DataImportExample
 */
@RunWith(RobolectricTestRunner.class)
public class DataImportExample {

    List<PenDataClass> samples = new ArrayList<PenDataClass>();

    // a straight stroke of count samples: down, moves, up
    void stroke(int marker, int rawX, int rawY, int stepX, int stepY, int count) {
        // Every sample gets pressure 500 and station position 1.
        for (int i = 0; i < count; i++) {
            PenDataClass penData = new PenDataClass();
            penData.PenStatus = i == 0 ? 1 : i == count - 1 ? 3 : 2;
            penData.MakerPenStatus = marker;
            penData.Pen_RawX = rawX + i * stepX;
            penData.Pen_RawY = rawY + i * stepY;
            penData.Pen_Pressure = 500;
            penData.Station_Position = 1;
            samples.add(penData);
        }
    }

    @Test
    public void importPenMemory() throws InterruptedException {
        // These globals are set before the thread is created, as the import expects them in
        // MainDefine.
        PNFBtData btData = new PNFBtData(RuntimeEnvironment.getApplication());
        MainDefine.penController = new PenController(btData);
        MainDefine.iDisGetWidth = 1080;
        MainDefine.iDisGetHeight = 1920;

        // These are two horizontal strokes from raw x 2000 to 5200, at y 1500 and 4000.
        stroke(0, 2000, 1500, 400, 0, 9);
        stroke(0, 2000, 4000, 400, 0, 9);
        // the big eraser, down across the first stroke only
        stroke(92, 3600, 800, 0, 800, 3);

        // The eraser runs from raw y 800 to 2400 at x 3600, crossing the first stroke at y 1500
        // and ending above the second at 4000.
        DataImportMakeFileThread thread = new DataImportMakeFileThread(samples, false);
        thread.setOnDataListener(new DataImportMakeFileThread.OnDataListener() {
            public void onResultFigureList(Point canvasSize, List<DataImportFigure> figureList) {
                System.out.println("canvas " + canvasSize.x + "x" + canvasSize.y);
                for (DataImportFigure figure : figureList)
                    System.out.println("figure " + figure.m_Rect + ", " + figure.m_Stroke.size()
                            + " points, colour #" + Integer.toHexString(figure.m_Color));
            }

            public void onResultFail() {
                System.out.println("no figure");
            }
        });
        // Joining and then idling the main looper lets callbacks delivered on that looper run
        // before the test ends, so the printout appears.
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
