/*
 * Holds two optional points, null at first, and a counter starting at zero.
 */
package com.nortenix.bt.lib.memory;

import android.graphics.PointF;

public class DataImportEraseCutTpData {
	public PointF Tp1 = null;
	public PointF Tp2 = null; 
	public int FindCnt = 0;
	
	public DataImportEraseCutTpData(){
		FindCnt = 0;
	}

}
