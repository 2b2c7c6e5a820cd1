/*
 * One sampled point of a figure with its pen pressure.
 */
package com.nortenix.bt.lib.memory;

import android.graphics.PointF;

public class DataImportStroke {

	public PointF pt = new PointF();
	public float press;
	
	
	
}
