/*
 * Holds pen calibration state and maps raw pen coordinates to screen coordinates, using either one
 * 4-point perspective transform or four quadrant transforms for a 9-point grid. The calls must
 * come in order: the level is set, setCalibration picks the preferences name and allocates the
 * point arrays, both point arrays are filled, setPTFQuadToQuad builds the transforms, and then
 * getPNFPerspective maps each sample. The 9-point path also moves the middle screen targets and
 * builds reference lines that pick a quadrant for each sample. Both mapping paths share one reused
 * source point and one result point.
 */
package com.nortenix.bt.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PointF;

import com.nortenix.bt.lib.transform.PerspectiveTransform;

public class PNFBtData {

	public final boolean bDEBUG = false;

    public Context mContext;
    public String CalSharedPre;
	public final String PNF4CalSharedPre = "PNFCalibData4Cal";
	public final String PNF9CalSharedPre = "PNFCalibData9Cal";

    public int defaultModelCode = 0;

    public int StationPosition = 1;

    // number of calibration points: 4 or 9
    public int ProjectiveLevel = 0;

	public boolean delayFlag = false;
    public boolean bFixStationPosition = false;

	/**
	 * Used only when ProjectiveLevel is 4; it stays null until setPTFQuadToQuad4Point runs.
	 */
	public PerspectiveTransform mPerspectiveTransform; // Projective
	/**
	 * In the 9-point grid mPTF1 maps cell 0,5,4,1, mPTF2 maps cell 5,6,7,4, mPTF3 maps cell
	 * 1,4,3,2 and mPTF4 maps cell 4,7,8,3.
	 */
	public PerspectiveTransform mPTF1; // Projective
	public PerspectiveTransform mPTF2; // Projective
	public PerspectiveTransform mPTF3; // Projective
	public PerspectiveTransform mPTF4; // Projective

	/**
	 * Quadrant 1 to 4 chosen by the most recent GetRectPostion call.
	 */
	public int penposition = 0;

	/**
	 * MakeReferenceLine fills indices 0 to 3 with the slopes of four lines through centre point 4.
	 */
	public double [] scope = new double [5];

	/**
	 * Paired with scope, so line k is y = scope[k]*x + Intercept[k].
	 */
	public double	[] Intercept = new double[5];

	/**
	 * Created on the first mapping and reused after that; callers get this same dstPoint object,
	 * so its value changes on the next mapping.
	 */
	PointF srcPoint = null;
	PointF dstPoint = null;
	
	/**
	 * In the 9-point layout the rows are 0,5,6 then 1,4,7 then 2,3,8, so 0,1,2 form the first
	 * column and 4 is the centre.
	 */
	PointF m_posPhysicalPen[] = null; // x,y Physical position
	int margin = 0;

	/**
	 * Target screen positions, using the same indices as m_posPhysicalPen.
	 */
	PointF m_posScreen[] = null; // x,y Screen position

	/**
	 * Allocated only when setCalibration runs with level 9.
	 */
	Point m_vm_posScreen[] = null; // x,y Virtual Screen position   for 9point model

    public PNFBtData(Context con) {
        mContext = con;
    }

    public void setDefaultModelCode(int _modelCode) {
        defaultModelCode = _modelCode;
    }

    public void setConnectDelay(boolean _delayFlag) {
        delayFlag = _delayFlag;
    }

    /**
     * setCalibration handles only 4 and 9, and every value other than 4 is mapped through the
     * 9-point path.
     */
    public void setProjectiveLevel(int nProjectiveLevel) {
        ProjectiveLevel = nProjectiveLevel;
    }

    public int getProjectiveLevel() {
        return ProjectiveLevel;
    }

    public void fixStationPosition(int nStationPosition) {
        bFixStationPosition = true;

        StationPosition  = nStationPosition;
    }



	/**
	 * Must run after setProjectiveLevel, because the array sizes and the preferences name come
	 * from ProjectiveLevel. It replaces both point arrays with zeroed points, which drops any
	 * earlier calibration. For any level other than 4 or 9 the preferences name keeps its previous
	 * value.
	 */
	public void setCalibration() {
        switch(ProjectiveLevel) {
            case 4:
                CalSharedPre = PNF4CalSharedPre;
                break;
            case 9:
                CalSharedPre = PNF9CalSharedPre;
                m_vm_posScreen = new Point[ProjectiveLevel];
                for(int i=0; i<ProjectiveLevel; i++) m_vm_posScreen[i] = new Point();
                break;
        }

        m_posPhysicalPen = new PointF[ProjectiveLevel];
        m_posScreen = new PointF[ProjectiveLevel];

        for(int i=0; i<ProjectiveLevel; i++) {
        	m_posPhysicalPen[i] = new PointF();
            m_posScreen[i] = new PointF();
        }


    }

    public SharedPreferences getSharedPreferences(){
        // Mode 0 is Context.MODE_PRIVATE; the name used is the one setCalibration chose last, so
        // setCalibration must run first.
        return mContext.getSharedPreferences(CalSharedPre, 0);
    }

	public PointF getPNFPerspective(float x, float y) {
        // Any level other than 4, including the initial 0, takes the 9-point path, which returns
        // the result point unchanged while its transforms are null.
        if(ProjectiveLevel == 4) {
            return getPNFPerspective4Point(x, y);
        }
        else {
            return getPNFPerspective9Point(x, y);
        }

    }

	public void setPTFQuadToQuad() {
        if(ProjectiveLevel == 4) {
            setPTFQuadToQuad4Point();
        }
        else {
            setPTFQuadToQuad9Point();
        }
    }

	public void setPTFQuadToQuad4Point() {
        // Corners are passed in perimeter order 0,1,3,2 because index 3 is the lower right and
        // index 2 the lower left.
        mPerspectiveTransform = PerspectiveTransform.getQuadToQuad(
                /* source */
                m_posPhysicalPen[0].x, m_posPhysicalPen[0].y, // LEFT_UP
                m_posPhysicalPen[1].x, m_posPhysicalPen[1].y, // RIGHT_UP
                m_posPhysicalPen[3].x, m_posPhysicalPen[3].y, // RIGHT_DOWN
                m_posPhysicalPen[2].x, m_posPhysicalPen[2].y, // LEFT_DOWN
                /* dest */
                m_posScreen[0].x, m_posScreen[0].y, // LEFT_UP
                m_posScreen[1].x, m_posScreen[1].y, // RIGHT_UP
                m_posScreen[3].x, m_posScreen[3].y, // RIGHT_DOWN
                m_posScreen[2].x, m_posScreen[2].y); // LEFT_DOWN



    }

	public PointF getPNFPerspective4Point(float x, float y) {
		// While no transform exists, the first call returns (0,0) and later calls return the last
		// mapped point again.
		if(srcPoint == null) srcPoint = new PointF(x,y);
		if(dstPoint == null) dstPoint = new PointF(0,0);

		// check quad matrix
		if(mPerspectiveTransform == null)
		    return dstPoint;

		srcPoint.set(x, y);
		mPerspectiveTransform.transform(srcPoint, dstPoint);

		return dstPoint;
    }

	/**
	 * Keeps the corners from m_posScreen but moves the middle targets so each one sits at the same
	 * fraction along its edge as in pen space. Example: with StartY 100, altitudeY 1000, a pen
	 * distance of 40 from 0 to 1 and 100 from 0 to 2, point 1 gets y = 100 + 1000*40/100 = 500. It
	 * needs m_vm_posScreen and both point arrays to hold nine entries.
	 */
	public void makeVmposScreen()
	{
		int i;
		// Casting to int truncates the float screen coordinates before the adjustments below.
		for(i = 0; i< 9 ; i++) {
			m_vm_posScreen[i] = new Point((int)m_posScreen[i].x, (int)m_posScreen[i].y);
		}

		int StartY = (int)m_posScreen[0].y;
		int altitudeY = (int)(m_posScreen[2].y - m_posScreen[0].y);
		int StartX = (int)m_posScreen[0].x;
		int altitudeX = (int)(m_posScreen[6].x - m_posScreen[0].x);
		
		// Middle-row y values use the fraction along each pen column (0-1-2, 5-4-3, 6-7-8), scaled
		// by the screen height of the first column.
		m_vm_posScreen[1].y = (int)(StartY + altitudeY*GetDistPosition(m_posPhysicalPen[0], m_posPhysicalPen[1]) / GetDistPosition(m_posPhysicalPen[0], m_posPhysicalPen[2]));
		m_vm_posScreen[4].y = (int)(StartY + altitudeY*GetDistPosition(m_posPhysicalPen[5], m_posPhysicalPen[4]) / GetDistPosition(m_posPhysicalPen[5], m_posPhysicalPen[3]));
		m_vm_posScreen[7].y = (int)(StartY + altitudeY*GetDistPosition(m_posPhysicalPen[6], m_posPhysicalPen[7]) / GetDistPosition(m_posPhysicalPen[6], m_posPhysicalPen[8]));
		
		// Middle-column x values use the fraction along each pen row (0-5-6, 1-4-7, 2-3-8), scaled
		// by the screen width of the first row.
		m_vm_posScreen[5].x = (int)(StartX + altitudeX*GetDistPosition(m_posPhysicalPen[0], m_posPhysicalPen[5]) / GetDistPosition(m_posPhysicalPen[0], m_posPhysicalPen[6]));
		m_vm_posScreen[4].x = (int)(StartX + altitudeX*GetDistPosition(m_posPhysicalPen[1], m_posPhysicalPen[4]) / GetDistPosition(m_posPhysicalPen[1], m_posPhysicalPen[7]));
		m_vm_posScreen[3].x = (int)(StartX + altitudeX*GetDistPosition(m_posPhysicalPen[2], m_posPhysicalPen[3]) / GetDistPosition(m_posPhysicalPen[2], m_posPhysicalPen[8]));
	}

	/**
	 * Euclidean distance between the two points, computed in double.
	 */
	private double GetDistPosition(PointF startpt, PointF endpt)
	{
	    double xdist = endpt.x - startpt.x;
	    double ydist = endpt.y - startpt.y;

	    return Math.sqrt(Math.pow(xdist, 2) + Math.pow(ydist, 2));
	}
	
	
	public void setPTFQuadToQuad9Point() {
		 
		// Must run first because the four transforms below read the adjusted m_vm_posScreen
		// targets.
		makeVmposScreen();
		
		// 1번
	    mPTF1 = PerspectiveTransform.getQuadToQuad(
		    	/* source */
		    	m_posPhysicalPen[0].x, m_posPhysicalPen[0].y, 
		    	m_posPhysicalPen[5].x, m_posPhysicalPen[5].y, 
		    	m_posPhysicalPen[4].x, m_posPhysicalPen[4].y,  
		    	m_posPhysicalPen[1].x, m_posPhysicalPen[1].y,
		    	/* dest */  
		    	m_vm_posScreen[0].x, m_vm_posScreen[0].y,
		    	m_vm_posScreen[5].x, m_vm_posScreen[5].y,
		    	m_vm_posScreen[4].x, m_vm_posScreen[4].y,
		    	m_vm_posScreen[1].x, m_vm_posScreen[1].y);  

		//2번
	    mPTF2 = PerspectiveTransform.getQuadToQuad(
		    	/* source */
		    	m_posPhysicalPen[5].x, m_posPhysicalPen[5].y, 
		    	m_posPhysicalPen[6].x, m_posPhysicalPen[6].y, 
		    	m_posPhysicalPen[7].x, m_posPhysicalPen[7].y,  
		    	m_posPhysicalPen[4].x, m_posPhysicalPen[4].y,
		    	/* dest */ 
		    	m_vm_posScreen[5].x, m_vm_posScreen[5].y,
		    	m_vm_posScreen[6].x, m_vm_posScreen[6].y,
		    	m_vm_posScreen[7].x, m_vm_posScreen[7].y,
		    	m_vm_posScreen[4].x, m_vm_posScreen[4].y);  

		//3번
	    mPTF3 = PerspectiveTransform.getQuadToQuad(
		    	/* source */
		    	m_posPhysicalPen[1].x, m_posPhysicalPen[1].y, 
		    	m_posPhysicalPen[4].x, m_posPhysicalPen[4].y, 
		    	m_posPhysicalPen[3].x, m_posPhysicalPen[3].y,  
		    	m_posPhysicalPen[2].x, m_posPhysicalPen[2].y,
		    	/* dest */
		    	m_vm_posScreen[1].x, m_vm_posScreen[1].y,
		    	m_vm_posScreen[4].x, m_vm_posScreen[4].y,
		    	m_vm_posScreen[3].x, m_vm_posScreen[3].y,
		    	m_vm_posScreen[2].x, m_vm_posScreen[2].y);  
		
		
		//4번
	    mPTF4 = PerspectiveTransform.getQuadToQuad(
		    	/* source */
		    	m_posPhysicalPen[4].x, m_posPhysicalPen[4].y, 
		    	m_posPhysicalPen[7].x, m_posPhysicalPen[7].y, 
		    	m_posPhysicalPen[8].x, m_posPhysicalPen[8].y,  
		    	m_posPhysicalPen[3].x, m_posPhysicalPen[3].y,
		    	/* dest */
		    	m_vm_posScreen[4].x, m_vm_posScreen[4].y,
		    	m_vm_posScreen[7].x, m_vm_posScreen[7].y,
		    	m_vm_posScreen[8].x, m_vm_posScreen[8].y,
		    	m_vm_posScreen[3].x, m_vm_posScreen[3].y);    
	

		// The reference lines run along the pen edges that the four cells share, so samples are
		// split along the cell borders.
		MakeReferenceLine();
    }
	
	public void MakeReferenceLine()
	{
		// 1 is mid line //
		scope[0] = (m_posPhysicalPen[4].y - (double)m_posPhysicalPen[1].y)/(m_posPhysicalPen[4].x - (double)m_posPhysicalPen[1].x);
		Intercept[0] = m_posPhysicalPen[1].y - m_posPhysicalPen[1].x * scope[0];

		// 2 is down mid line //
		scope[1] = (m_posPhysicalPen[7].y - (double)m_posPhysicalPen[4].y)/(m_posPhysicalPen[7].x - (double)m_posPhysicalPen[4].x);
		Intercept[1] = m_posPhysicalPen[4].y - m_posPhysicalPen[4].x* scope[1];

		// 3 is left mid line //
		scope[2] = (m_posPhysicalPen[4].y  - (double)m_posPhysicalPen[5].y)/(m_posPhysicalPen[4].x - (double)m_posPhysicalPen[5].x);
		Intercept[2] = m_posPhysicalPen[5].y -  m_posPhysicalPen[5].x * scope[2];

		// 4 is right mid line //
		scope[3] = (m_posPhysicalPen[3].y - (double)m_posPhysicalPen[4].y)/(m_posPhysicalPen[3].x - (double)m_posPhysicalPen[4].x);
		Intercept[3] = m_posPhysicalPen[4].y - m_posPhysicalPen[4].x * scope[3];
	}

	public PointF getPNFPerspective9Point(float x, float y) {

		if(srcPoint == null) srcPoint = new PointF(x,y);
		if(dstPoint == null) dstPoint = new PointF(0,0);

		// check quad matrix
		if(mPTF1 == null) return dstPoint;
		if(mPTF2 == null) return dstPoint;
		if(mPTF3 == null) return dstPoint;
		if(mPTF4 == null) return dstPoint;

		srcPoint.set(x, y);
		
		// GetRectPostion always returns 1 to 4, so the default branch is not reached.
		switch (GetRectPostion(x,y)) {
		case 1:
			mPTF1.transform(srcPoint, dstPoint);
			break;
		case 2:
			mPTF2.transform(srcPoint, dstPoint);
			break;
		case 3:
			mPTF3.transform(srcPoint, dstPoint);
			break;
		case 4:
			mPTF4.transform(srcPoint, dstPoint);
			break;
		default:
			break;
		}


		return dstPoint;
	}
	
	private int GetRectPostion(float x, float y)
	{
		double referencePointY1 = scope[0]*x + Intercept[0];
		double referencePointY2 = scope[1]*x + Intercept[1];

		double referencePointX1 = (y - Intercept[2]) / scope[2];
		double referencePointX2 = (y - Intercept[3]) / scope[3];
	
		// The row split follows line 1-4 left of point 4 and line 4-7 right of it.
		if( y < (x < m_posPhysicalPen[4].x ? referencePointY1 : referencePointY2)){
			if(x < referencePointX1){
				penposition = 1;
			}else{
				penposition = 2;
			}
		}else{
			if(x < referencePointX2){
				penposition = 3;
			}else{
				penposition = 4;
			}
		}

		return penposition;
	}

}
