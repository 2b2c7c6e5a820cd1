/*
 * Models a drawn figure as a synchronized list of points with pressure, plus a color and a
 * bounding rectangle. Points are always stored as fresh PointF copies, so callers' objects are
 * never shared. Figures can be copied whole or by index range, trimmed from the front or back, and
 * have their bounds rebuilt by MakeFigure. IsIntersectActiveRegion tests those bounds, normalized,
 * against another rectangle.
 */
package com.nortenix.bt.lib.memory;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataImportFigure {
	
	public RectF m_Rect = new RectF();
	public int m_Color = Color.BLACK;
	public List<DataImportStroke> m_Stroke = Collections.synchronizedList(new ArrayList<DataImportStroke>());
	
	
	
	

	/**
	 * Appends to tFig's existing points rather than replacing them, while both list locks are held
	 * so neither list changes mid-copy; the rectangle is copied, not shared.
	 */
	void CopyTo(DataImportFigure tFig)
	{
	    if(m_Stroke!=null)
	    {
	    	synchronized (tFig.m_Stroke) {
	    		synchronized (m_Stroke) {
	    			for(DataImportStroke sts : m_Stroke){
	    				tFig.AddStrokePoint(new PointF(sts.pt.x, sts.pt.y), sts.press);
	    			}
	    		}
	    	}
	    }
	    tFig.m_Color = this.m_Color;
	    tFig.m_Rect = new RectF(this.m_Rect);
	}
	
	/**
	 * Replaces this figure's points with copies of the source's points from fromIdx to ToIdx
	 * inclusive. ToIdx is clamped to the last index, e.g. size 5 and ToIdx 10 copies fromIdx to 4;
	 * fromIdx is not checked.
	 */
	void CopyStroke(DataImportFigure srcFg, int fromIdx, int ToIdx)
	{
	    this.m_Color = srcFg.m_Color;
	    if(this.m_Stroke==null)
	    {
	        this.m_Stroke = Collections.synchronizedList(new ArrayList<DataImportStroke>());
	    }
	    this.m_Stroke.clear();
	    
	    synchronized (srcFg.m_Stroke) {
		    if(ToIdx>srcFg.m_Stroke.size()-1)
		    {
		        ToIdx=(srcFg.m_Stroke.size()-1);
		    }
		    for(int i=fromIdx;i<=ToIdx;++i)
		    {		    		
		    	DataImportStroke srcSp = srcFg.m_Stroke.get(i);
		    	DataImportStroke tarSp = new DataImportStroke();
		        
		        tarSp.pt = new PointF(srcSp.pt.x, srcSp.pt.y);
		        tarSp.press = srcSp.press;
		        
		        this.m_Stroke.add(tarSp);
		    }
	    }
	}
	
	/**
	 * Sets m_Rect to the bounding box of all points, then stretches any side shorter than 4 out to
	 * 4 from left or top. For example, points all at x=10 give width 0, so right becomes 14. With
	 * no points the box stays inverted, left 999999 and right -999999.
	 */
	void MakeFigure() {
		
		float MinX = 999999;
		float MaxX = -999999;
		float MinY = 999999;
		float MaxY = -999999;
		
		PointF m_ptStart = new PointF();
		PointF m_ptEnd = new PointF();
		
		for(DataImportStroke pp : m_Stroke )
		{
			
			
			if ( MinX > pp.pt.x ){
				MinX = pp.pt.x;
			}
			if ( MaxX < pp.pt.x ){
				MaxX = pp.pt.x;
			}
			if ( MinY > pp.pt.y ){
				MinY = pp.pt.y;
			}
			if ( MaxY < pp.pt.y ){
				MaxY = pp.pt.y;
			}
		}

		m_ptStart.x = MinX;
		m_ptStart.y = MinY;
		m_ptEnd.x = MaxX;
		m_ptEnd.y = MaxY;
		
		

		PointF leftTopPt = new PointF(Math.min(m_ptStart.x, m_ptEnd.x), Math.min(m_ptStart.y, m_ptEnd.y));
		PointF rightBottomPt = new PointF(Math.max(m_ptStart.x, m_ptEnd.x), Math.max(m_ptStart.y, m_ptEnd.y));
		
		m_Rect.left = leftTopPt.x;
		m_Rect.top = leftTopPt.y;
		m_Rect.right = rightBottomPt.x;
		m_Rect.bottom = rightBottomPt.y;
   
		if (Math.abs(m_Rect.width()) < 4){
			m_Rect.right = (m_Rect.left + 4 * ((m_Rect.width() < 0)?-1:1));
		}
		if (Math.abs(m_Rect.height()) < 4){
			m_Rect.bottom = ((m_Rect.top + 4 * ((m_Rect.height() < 0)?-1:1)));
		}
		
	}

	public void AddStrokePoint(PointF pt, float press)
	{
	    if(this.m_Stroke==null)
	    {
	        this.m_Stroke = Collections.synchronizedList(new ArrayList<DataImportStroke>());
	    }
	    DataImportStroke sp = new DataImportStroke();
	    
	    sp.pt = new PointF(pt.x, pt.y);
	    sp.press = press;
	    
	    this.m_Stroke.add(sp);
	}
	
	void InsertStrokePoint(int Idx, PointF pt, float press)
	{
	    if(this.m_Stroke ==null)
	    {
	        this.m_Stroke = Collections.synchronizedList(new ArrayList<DataImportStroke>());
	    }
	    
	    DataImportStroke sp = new DataImportStroke();
	    
	    sp.pt = new PointF(pt.x, pt.y);
	    sp.press = press;
	   
	    this.m_Stroke.add(Idx, sp);
	}
	
	/**
	 * Keeps only the points before Idx, removing at Idx once per later element. For example, size
	 * 5 with Idx 2 removes three points and leaves indices 0 and 1.
	 */
	void SplitOverIdx(int Idx)
	{
		int cnt = this.m_Stroke.size();

	    for ( int i = Idx; i <= cnt - 1; ++i )
	    {
	    	this.m_Stroke.remove(Idx);
	    }
	}
	
	
	/**
	 * Drops the first Idx+1 points. For example, Idx 2 removes three, so the old index 3 becomes
	 * index 0.
	 */
	void SplitUnderIdx(int Idx)
	{

	    for ( int i = 0; i <= Idx; ++i )
	    {	    	
	    	this.m_Stroke.remove(0);
	    }
	}

	
	PointF GetReverseTransPoint(PointF srcPt)
	{
	    // Returns an unchanged copy of the point.
	    return new PointF(srcPt.x, srcPt.y);
	}
	
	boolean IsIntersectActiveRegion(RectF srcRt)
	{
	    RectF rt = CGRectStandardize(this.m_Rect);
        	        
	    return BizIntersect(rt, srcRt);
	}
	
	PointF GetTransStrokePoint(int idx)
	{
	    DataImportStroke  ps = this.m_Stroke.get(idx);
	    return new PointF(ps.pt.x, ps.pt.y);
	}
	
	/**
	 * A null rectangle, or one with zero width or height, becomes the fixed 2 by 2 rectangle at
	 * the origin; otherwise inverted edges are swapped so left ≤ right and top ≤ bottom.
	 */
	RectF CGRectStandardize(RectF rectf){
	    if (rectf == null || rectf.width() == 0 || rectf.height() == 0){
	        return new RectF( 0, 0, 2, 2 );
	    }
	    
	    float sx = rectf.left;
	    float sy = rectf.top;
	    float ex = rectf.right;
	    float ey = rectf.bottom;
	    
	    if (rectf.width() < 0 )
	    {
	        sx = rectf.right;
	    	ex = rectf.left;
	    }
	    if (rectf.height() < 0 )
	    {
	        sy = rectf.bottom;
	    	ey = rectf.top;
	    }
	    
	    return new RectF( sx, sy, ex, ey);
	}
	
	
	boolean BizIntersect( RectF r1, RectF r2 )
	{
	    float r1Left = r1.left;
	    float r1Top = r1.top;
	    float r1Right = r1.right;
	    float r1Bottom = r1.bottom;

	    float r2Left = r2.left;
	    float r2Top = r2.top;
	    float r2Right = r2.right;
	    float r2Bottom = r2.bottom;
	    
	    
	    if (r1Left > r1Right){
	    	r1Left = r1.right;
	    	r1Right = r1.left;	    	
	    }
	    
	    if (r1Top > r1Bottom){
	    	r1Top = r1.bottom;
	    	r1Bottom = r1.top;	    	
	    }
	    
	    if (r2Left > r2Right){
	    	r2Left = r2.right;
	    	r2Right = r2.left;	    	
	    }
	    
	    if (r2Top > r2Bottom){
	    	r2Top = r2.bottom;
	    	r2Bottom = r2.top;	    	
	    }
	    
	    // Temporary copies are needed because RectF.intersect overwrites the rectangle it is
	    // called on with the overlap.
	    RectF tempR1 = new RectF(r1Left, r1Top, r1Right, r1Bottom);
	    RectF tempR2 = new RectF(r2Left, r2Top, r2Right, r2Bottom);
	    
	    // RectF.intersect uses strict comparisons, so rectangles that only share an edge do not
	    // count as intersecting.
	    return tempR1.intersect(tempR2);
	}

	
}
