package com.nortenix.bt.lib;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Maps the pen's raw coordinates through the calibration of the PNFBtData handed in.
 */
public class PenController {

    public PNFBtData mBtData;

    public PenController(PNFBtData btData) {
        mBtData = btData;
    }

    public int getModelCode() {
        return mBtData.defaultModelCode;
    }

    /**
     * Screen and pen points come in the same order, 4 or 9 of each.
     */
    public void setCalibrationData(PointF[] screenPoints, int margin, PointF[] penPoints) {
        mBtData.margin = margin;
        mBtData.setProjectiveLevel(screenPoints.length);
        mBtData.setCalibration();

        for (int i = 0; i < screenPoints.length; i++) {
            mBtData.m_posScreen[i].set(screenPoints[i]);
            mBtData.m_posPhysicalPen[i].set(penPoints[i]);
        }

        mBtData.setPTFQuadToQuad();
    }

    /**
     * Pen-side rect of the 4-point calibration, from its top-left and bottom-right corners.
     */
    public RectF getStationCalRect() {
        if (mBtData.ProjectiveLevel != 4 || mBtData.m_posPhysicalPen == null)
            return new RectF();

        PointF[] pen = mBtData.m_posPhysicalPen;
        return new RectF(pen[0].x, pen[0].y, pen[2].x, pen[2].y);
    }

    public PointF getStationScreenSize() {
        if (mBtData.ProjectiveLevel != 4 || mBtData.m_posScreen == null)
            return new PointF();

        return new PointF(mBtData.m_posScreen[2].x, mBtData.m_posScreen[2].y);
    }

    /**
     * A copy of getPNFPerspective's result, which is one shared object.
     */
    public PointF GetCoordinatePostionXY(float x, float y, boolean bRight) {
        PointF pt = mBtData.getPNFPerspective(x, y);
        return new PointF(pt.x, pt.y);
    }

    public PointF GetCoordinatePostionXY(float x, float y, int stationPosition, boolean bRight) {
        return GetCoordinatePostionXY(x, y, bRight);
    }
}
