/*
 * Holds two optional points, an index range and two flags; the copy constructor makes new PointF
 * objects, so a copy never shares points with its source.
 */
package com.nortenix.bt.lib.memory;

import android.graphics.PointF;

public class DataImportEraseObj {
	public PointF Tp1	= null; 
	public PointF Tp2 = null; 
	
	public int nMinIdx;
	public int nMaxIdx;
	public boolean bIn;
	public boolean bSeperate;
	
	
	public DataImportEraseObj(){
		
	}
	
	public DataImportEraseObj(DataImportEraseObj copy){
		// A null point in the source stays null in the copy.
		if(copy.Tp1 != null) this.Tp1 = new PointF(copy.Tp1.x, copy.Tp1.y);
		if(copy.Tp2 != null) this.Tp2 = new PointF(copy.Tp2.x, copy.Tp2.y);
		this.nMinIdx = copy.nMinIdx;
		this.nMaxIdx = copy.nMaxIdx;
		this.bIn = copy.bIn;
		this.bSeperate = copy.bSeperate;
	}
	
}
