/*
 * Converts a batch of recorded pen samples into finished figures on a worker thread and reports
 * them through a listener. The constructor copies the samples, saves the pen controller's current
 * calibration and starts the thread. run then calls createDIPage, which installs a temporary
 * calibration mapping the paper area onto a canvas fitted to the display and groups samples into
 * strokes; each stroke becomes either a figure in makeFigureList or an eraser pass. An eraser pass
 * cuts, trims or removes figures already in makeFigureList using the polygon and line-intersection
 * helpers, and logs each change in eraseCutArray. The outcome is posted to mHandler, which
 * restores the saved calibration and then calls onResultFigureList or onResultFail.
 */
package com.nortenix.bt.lib.memory;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.nortenix.bt.lib.PenDataClass;
import com.nortenix.bt.lib.memory.DataImportEraseCutItem.EraseCutAttribute;
import com.nortenix.pen.test.MainDefine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * The constructor calls start(), so each instance processes exactly one batch; a new batch needs a
 * new object.
 */
public class DataImportMakeFileThread extends Thread {
	
    /**
     * Message codes for mHandler. Every path through createDIPage posts exactly one of them, and
     * both branches of handleMessage restore the saved calibration before calling the listener.
     */
    final byte HANDLER_MESSAGE_SUCCESS = 0;
    final byte HANDLER_MESSAGE_FAIL = 1;
    
    int iAcc = 0;
    List<PenDataClass> penDataList;
    /**
     * Change, Add and Del records made by the most recent eraser pass. EraserMouseDown clears it,
     * so it never spans two eraser strokes. DoEraserCut2 appends to it and also rewrites or
     * removes earlier Change records for the same figure index. The helper methods below lock on
     * it as well.
     */
    List<DataImportEraseCutItem> eraseCutArray = Collections.synchronizedList(new ArrayList<DataImportEraseCutItem>());
    /**
     * Figures in drawing order. Eraser passes edit this same list in place, so an eraser stroke
     * only affects figures completed before it in the sample data.
     */
    List<DataImportFigure> makeFigureList;
    /**
     * Eraser width handed to DoEraserCut2. It is reset at every eraser down from eraserThick, so
     * its starting value of 2 is used only if a cut somehow runs without a down.
     */
    int PathTempSize = 2;
    /**
     * Base eraser width, rescaled by setDILineThick from the canvas size; it stays 28 on a
     * 640-pixel-wide canvas.
     */
    float eraserThick = 28;
    /**
     * Canvas size that the temporary calibration maps onto. It stays 0 by 0 when fewer than two
     * samples arrive, because setRealCalibRect then never runs.
     */
    Point drawCanvasSize = new Point();
    /**
     * Captured in the constructor before setRealCalibRect overrides the controller, so
     * restoreCalibData can rebuild the earlier calibration from these two values.
     */
    RectF saveCalRect = new RectF();
    PointF saveScreenSize = new PointF();
    /**
     * Points of the eraser stroke in progress, in canvas coordinates. It is created on the first
     * eraser event and reused for later strokes.
     */
    List<PointF> eStrokePt = null;
    boolean isDownLoadSuccess = false;
    boolean bAcc = false;
    /**
     * One permit, held for the whole of createDIPage in run.
     */
    Semaphore sem = new Semaphore(1);
    
    public DataImportMakeFileThread(List<PenDataClass> _penDataList, boolean _bAcc) {
        
        // Read before start(), so the saved values are the ones in place before this thread
        // replaces the calibration.
        saveCalRect = MainDefine.penController.getStationCalRect();
        saveScreenSize = MainDefine.penController.getStationScreenSize();
        
        bAcc = _bAcc;
        if (penDataList == null)
        	penDataList = new ArrayList<PenDataClass>();
        if (makeFigureList == null)
        	makeFigureList = new ArrayList<DataImportFigure>();
        
        // The samples go into a list owned by this object, so later changes to the caller's list
        // do not reach the worker.
        penDataList.addAll(_penDataList);
    	
    	// mHandler is a field initializer and already exists here. The listener, however, is set
    	// after construction through setOnDataListener, and it must be in place before the result
    	// message is handled.
    	start();
    }

    /**
     * A RuntimeException from createDIPage is logged and turned into HANDLER_MESSAGE_FAIL, so the
     * listener still receives onResultFail and the calibration is restored.
     */
    public void run() {
    	
    	try {
			sem.acquire();
			
			createDIPage(penDataList);
			
			sem.release();
		}
		catch (InterruptedException e) {
			Log.e("error", "DataImportMakeFileThread run InterruptedException : " + e);
		}
		catch (RuntimeException e) {
			Log.e("error", "DataImportMakeFileThread run RuntimeException : " + e);
			mHandler.sendEmptyMessage(HANDLER_MESSAGE_FAIL);
		}
    }
    
    /**
     * The eStrokePt helpers lock on the list itself, so a size check and the change that follows
     * it happen as one step. eStrokePt must already exist; EraserMouseDown and EraserMouseDragged
     * create it when needed.
     */
    void eStrokePt_Add(PointF _pt) {
    	synchronized (eStrokePt) {
    		eStrokePt.add(_pt);
		}    	
    }
    
    /**
     * An index past the end appends instead of throwing. For example, with 3 points, index 5
     * appends directly, and index 3 also appends through add(index).
     */
    void eStrokePt_Add(int _index, PointF _pt) {    	
    	synchronized (eStrokePt) {
    		if (_index > eStrokePt.size())
    			eStrokePt.add(_pt);
    		else
    			eStrokePt.add(_index, _pt);
    	}
    }
    
    /**
     * Indices at or beyond the current size are ignored rather than throwing.
     */
    void eStrokePt_Remove(int _index) {
    	synchronized (eStrokePt) {
    		if (_index < eStrokePt.size())
    			eStrokePt.remove(_index);
    	}
    }
    
    /**
     * Like eStrokePt_Remove, this leaves the list unchanged for an index at or beyond the size.
     */
    void eStrokePt_Set(int _index, PointF _pt) {
    	synchronized (eStrokePt) {
    		if (_index < eStrokePt.size())
    			eStrokePt.set(_index, _pt);
		}
    }
    
    void eStrokePt_Clear() {
    	synchronized (eStrokePt) {
			eStrokePt.clear();
		}
    }
    
    
    /**
     * Same locking pattern as the eStrokePt helpers, applied to eraseCutArray.
     */
    void eraseCutArray_Add(DataImportEraseCutItem _eci) {
    	synchronized (eraseCutArray) {
    		eraseCutArray.add(_eci);
		}
    }
    
    /**
     * An index past the end appends, matching eStrokePt_Add(int, PointF).
     */
    void eraseCutArray_Add(int _index, DataImportEraseCutItem _eci) {    	
    	synchronized (eraseCutArray) {
    		if (_index > eraseCutArray.size())
    			eraseCutArray.add(_eci);
    		else
    			eraseCutArray.add(_index, _eci);
		}
    }
    
    /**
     * Indices at or beyond the size are ignored.
     */
    void eraseCutArray_Remove(int _index) {
    	synchronized (eraseCutArray) {
    		if (_index < eraseCutArray.size())
    			eraseCutArray.remove(_index);
		}
    }
    
    void eraseCutArray_Set(int _index, DataImportEraseCutItem _eci) {
    	synchronized (eraseCutArray) {
    		if (_index < eraseCutArray.size())
    			eraseCutArray.set(_index, _eci);
		}
    }
    
    /**
     * Called at every eraser down, which keeps eraseCutArray limited to the records of the current
     * eraser stroke.
     */
    void eraseCutArray_Clear() {
    	if (eraseCutArray != null) {
    		synchronized (eraseCutArray) {
    			eraseCutArray.clear();
			}
		}
    }
    
    /**
     * Fits the paper's aspect ratio into the display and makes the controller map the paper
     * rectangle in pen units onto that canvas. Example on model 4, position 1, with a 1080 by 1920
     * display: width 1080 and height (int)(1080*1828/1219) = 1619, which is under 1920, so the
     * canvas is 1080 by 1619.
     */
    void setRealCalibRect(int position) {
        float calcW = 0;
        float calcH = 0;
        
    	Point defaultSize = getPaperSize(position);
    	RectF calibRect = getPaperRect(position);
    	float ww = defaultSize.x;
        float hh = defaultSize.y;
        
        // Model 4 has three paper layouts chosen by station position. Positions 1 and 4 are taller
        // than wide and fit by width first; all other positions fit by height first.
        if (MainDefine.penController.getModelCode() == 4) {
	    	switch(position) {
			// Fit to width, then clamp by height if the paper would overflow the display
			// vertically.
			case 1:
			case 4:
				calcW = MainDefine.iDisGetWidth;
		        calcH = (int) (MainDefine.iDisGetWidth * hh / ww);
		        // The 100-pixel minimum is applied before the display clamp, so the clamp can
		        // still reduce a side further.
		        if (calcW<100)
		            calcW = 100;
		        if (calcH<100)
		            calcH = 100;
		        if (calcH>MainDefine.iDisGetHeight)
		        {
		            calcH = MainDefine.iDisGetHeight;
		            calcW = (int) (MainDefine.iDisGetHeight * ww / hh);
		        }
	        	break;
			// Fit to height, then clamp by width. With a 1080 by 1920 display:
			// (int)(1920*2438/1524) = 3071 is wider than 1080, so width becomes 1080 and height
			// (int)(1080*1524/2438) = 675.
			default:
				calcW = (int) (MainDefine.iDisGetHeight * ww / hh);
				calcH = MainDefine.iDisGetHeight;
		        if (calcW<100)
		            calcW = 100;
		        if (calcH<100)
		            calcH = 100;
				if (calcW>MainDefine.iDisGetWidth) {
			        calcW = MainDefine.iDisGetWidth;
			        calcH = (int) (MainDefine.iDisGetWidth * hh / ww);
				}
				break;
			}
        }
        else {
	        // Other models use one fixed paper size and always fit by width first.
	        calcW = MainDefine.iDisGetWidth;
	        calcH = (int) (MainDefine.iDisGetWidth * hh / ww);
	        if (calcW<100)
	            calcW = 100;
	        if (calcH<100)
	            calcH = 100;
	        if (calcH>MainDefine.iDisGetHeight)
	        {
	            calcH = MainDefine.iDisGetHeight;
	            calcW = (int) (MainDefine.iDisGetHeight * ww / hh);
	        }	
        }
        
        // Both arrays list corners in the same order (top-left, top-right, bottom-right,
        // bottom-left), so corner k of the paper rectangle maps to corner k of the canvas.
        PointF[] calResultPoint = new PointF[4];
    	calResultPoint[0] = new PointF(calibRect.left, calibRect.top);
    	calResultPoint[1] = new PointF(calibRect.right, calibRect.top);
    	calResultPoint[2] = new PointF(calibRect.right, calibRect.bottom);
    	calResultPoint[3] = new PointF(calibRect.left, calibRect.bottom);
    	
    	PointF[] calScreenPoint = new PointF[4];
    	calScreenPoint[0] = new PointF(0, 0);
    	calScreenPoint[1] = new PointF(calcW, 0);
    	calScreenPoint[2] = new PointF(calcW, calcH);
    	calScreenPoint[3] = new PointF(0, calcH);
    	
    	// Replaces the controller's active calibration for the rest of the run; restoreCalibData
    	// undoes this once mHandler receives the result.
    	MainDefine.penController.setCalibrationData(calScreenPoint, 0, calResultPoint);

    	drawCanvasSize.x = (int)calcW;
    	drawCanvasSize.y = (int)calcH;
    	
    	// The eraser width is derived from the canvas size just computed, so it must run after
    	// drawCanvasSize is set.
    	setDILineThick(drawCanvasSize.x, drawCanvasSize.y, calibRect);
    }
    
    /**
     * Paper width and height, used only for their ratio in setRealCalibRect. Model 4 positions 1
     * and 4 share the taller-than-wide size; any other position gets the wider one.
     */
    Point getPaperSize(int position) {
    	Point rtnPoint = null;
    	
        if (MainDefine.penController.getModelCode() == 4) {
	    	switch(position) {
			case 1:  rtnPoint = new Point(1219, 1828); break;
			case 4:  rtnPoint = new Point(1219, 1828); break;
			default: rtnPoint = new Point(2438, 1524); break;
			}
        }
        else {
        	rtnPoint = new Point(210, 297);
        }
    	
    	return rtnPoint;
    }
    
    /**
     * Paper area in raw pen units, used as the source rectangle of the temporary calibration.
     * Positions are chosen exactly as in getPaperSize.
     */
    RectF getPaperRect(int position) {
    	RectF rtnRect = null;
    	
        if (MainDefine.penController.getModelCode() == 4) {
	    	switch(position) {
			case 1:  rtnRect = new RectF(11551, 1532, 21303, 15298); break;
			case 4:  rtnRect = new RectF(45338, 51900, 55089, 65666); break;
			default: rtnRect = new RectF(1810, 44163, 20164, 55938); break;
			}
        }
        else {
        	rtnRect = new RectF(1768, 563, 5392, 5160);
        }
    	
    	return rtnRect;
    }
    
    /**
     * Walks the samples as pen state changes and builds figures or eraser passes from them, then
     * posts the outcome. All coordinates come from the calibration installed by setRealCalibRect,
     * so that call must come first.
     */
    void createDIPage(List<PenDataClass> _penDataList) {
    	// With fewer than two samples nothing is processed and the method falls through to the
    	// failure message.
    	if (penDataList.size() >= 2) {
        	// Only the first sample's station position chooses the calibration, while on model 4
        	// each sample's own position still goes into coordinate conversion.
        	int	sPosition = _penDataList.get(0).Station_Position;
            setRealCalibRect(sPosition);
	    	
	    	int ss = 0;
	    	// Each pass of the outer loop handles at most one stroke, starting at index ss. The
	    	// inner loop ends a pass by setting i to the size, and ss tells the next pass where to
	    	// resume.
	    	do {
	    		
	            DataImportFigure m_Figure = new DataImportFigure();
	            
	            boolean bDown = false;
	            boolean bUp = false;
				// Position of the previous sample, used when a status 1 sample closes the active
				// stroke.
				PointF oldpos = new PointF(0,0);
				
				for (int i = ss;i<_penDataList.size();i++)
				{
					PenDataClass penData = _penDataList.get(i);
		            
					PointF pos = null;
					// Raw pen coordinates become canvas coordinates through the calibration
					// installed above; model 4 also passes the station position.
					if (MainDefine.penController.getModelCode() == 4)
						pos = MainDefine.penController.GetCoordinatePostionXY(penData.Pen_RawX, penData.Pen_RawY, penData.Station_Position, penData.bRight);					
					else
						pos = MainDefine.penController.GetCoordinatePostionXY(penData.Pen_RawX, penData.Pen_RawY, penData.bRight);
					
		            int penPressure = penData.Pen_Pressure;
		
					// ss moves past the current sample before it is handled, so the sample that
					// ends a pass is consumed by that pass.
					ss = i+1;
					
		            // Status 1 or 2 starts a stroke when none is active, and status 3 ends one.
		            // Any other status changes nothing except through the end-of-data check below.
		            switch (penData.PenStatus)
		            {
		            case 1:
                    // A status 1 while a stroke is active closes that stroke at the previous
                    // position oldpos, not at the new sample.
                    if (bDown) {
                        if (penData.MakerPenStatus == 89) {
                            EraserMouseUp(oldpos, makeFigureList);
                        }
                        else if (penData.MakerPenStatus == 92) {
                            EraserMouseUp(oldpos, makeFigureList);
                        }
                        else {
                            DoMouseUp(oldpos, penPressure, m_Figure);
                            // Figures with one or fewer entries in m_Stroke are discarded.
                            if (m_Figure.m_Stroke.size() > 1) {
                                makeFigureList.add(m_Figure);
                            }
                        }

                        i = _penDataList.size(); bDown = false;
                    } else {
                        bDown = true;
                        if (penData.MakerPenStatus == 89) {
                            // The cast binds before the division, so this is integer division:
                            // eraserThick 28 gives 28/10 = 2, and 33.47 gives 33/10 = 3.
                            PathTempSize = (int) eraserThick / 10;

                            EraserMouseDown(pos);
                        }
                        else if (penData.MakerPenStatus == 92) {
                            // Status 92 erases at the full truncated eraserThick, for example 33
                            // when eraserThick is 33.47.
                            PathTempSize = (int) eraserThick;

                            EraserMouseDown(pos);
                        }
                        else {
		                    DoMouseDown(pos, penPressure, m_Figure, penData.MakerPenStatus);
                        }
		            }
		                
		            oldpos = pos;
		            
		            break;
		                
		            // A move sample with no active stroke opens one first, so a stroke can begin
		            // without a status 1 sample.
		            case 2:
                    if (!bDown) {
                        bDown = true;
                        if (penData.MakerPenStatus == 89) {
                            PathTempSize = (int) eraserThick / 10;

                            EraserMouseDown(pos);
                        }
                        else if (penData.MakerPenStatus == 92) {
                            PathTempSize = (int) eraserThick;

                            EraserMouseDown(pos);
                        }
                        else {
		                    DoMouseDown(pos, penPressure, m_Figure, penData.MakerPenStatus);
                        }
		            }

                    // Eraser moves collect path points only; cutting happens once, at the eraser's
                    // up.
                    if (penData.MakerPenStatus == 89) {
                        EraserMouseDragged(pos);
                    }
                    else if (penData.MakerPenStatus == 92) {
                        EraserMouseDragged(pos);
                    }
                    else {
                        DoMouseDragged(pos, penPressure, m_Figure);
                    }

                    oldpos = pos;

		            break;
		                
		            // bUp marks a stroke closed by an explicit end sample, so the end-of-data
		            // check below does not close it a second time.
		            case 3:
                    if (bDown) {
                        if (penData.MakerPenStatus == 89) {
                            EraserMouseUp(pos, makeFigureList);
                        }
                        else if (penData.MakerPenStatus == 92) {
                            EraserMouseUp(pos, makeFigureList);
                        }
                        else {
                            DoMouseUp(pos, penPressure, m_Figure);
                            if (m_Figure.m_Stroke.size() > 1) {
                                makeFigureList.add(m_Figure);
                            }
                        }

                        i = _penDataList.size(); bDown = false; bUp = true;
                    }
		            oldpos = pos;
		            break;
		            }
		            
		            // When the last sample has been read without an explicit end, the open stroke
		            // is closed at the last position, so trailing data still yields a figure or an
		            // eraser pass.
		            if (ss >= _penDataList.size() && !bUp) {
		                if (bDown) {
                        if (penData.MakerPenStatus == 89) {
                            EraserMouseUp(pos, makeFigureList);
                        }
                        else if (penData.MakerPenStatus == 92) {
                            EraserMouseUp(pos, makeFigureList);
                        }
                        else {
                            DoMouseUp(pos, penPressure, m_Figure);
                            if (m_Figure.m_Stroke.size() > 1) {
                                makeFigureList.add(m_Figure);
                            }
                        }

                        i = _penDataList.size(); bDown = false;
                    }
		            oldpos = pos;
		            
                    // Stops the inner loop; the outer loop also stops because ss now equals the
                    // size.
                    i = _penDataList.size();
		            }
		        }
	    		
	    	}
	    	while (ss < _penDataList.size());
    	}
		
        // Success means at least one figure survived, so data whose eraser passes remove every
        // figure is reported as a failure.
        if (makeFigureList.size() > 0)
        	isDownLoadSuccess = true;
        
    	if (isDownLoadSuccess) {
        	mHandler.sendEmptyMessage(HANDLER_MESSAGE_SUCCESS);
    	} else {
    		mHandler.sendEmptyMessage(HANDLER_MESSAGE_FAIL);
    	}
    }

    /**
     * The colour is chosen only at stroke start. On model 4, MakerPenStatus picks it; every other
     * model draws black.
     */
    void DoMouseDown(PointF p, int penPressure, DataImportFigure m_Figure, int MakerPenStatus) {
    	m_Figure.m_Color = Color.BLACK;
    	if (MainDefine.penController.getModelCode() == 4) {
	    	switch (MakerPenStatus){
			case 81: m_Figure.m_Color = Color.RED; break;
			case 82: m_Figure.m_Color = 0xff3cb878; break;
			case 83: m_Figure.m_Color = Color.YELLOW; break;
			case 84: m_Figure.m_Color = Color.BLUE; break;
			case 86: m_Figure.m_Color = 0xff800080; break;
			case 88: m_Figure.m_Color = Color.BLACK; break;
			default: m_Figure.m_Color = Color.BLACK;
			}
    	}
        // A copy of p is stored, so the caller's PointF is not shared with the figure.
        m_Figure.AddStrokePoint(new PointF(p.x, p.y), penPressure);
    }
    
    void DoMouseDragged(PointF p, int penPressure, DataImportFigure m_Figure) {
        m_Figure.AddStrokePoint(new PointF(p.x, p.y), penPressure);
    }
    
    /**
     * MakeFigure runs only after the final point is added, so the figure is built from the
     * complete stroke.
     */
    void DoMouseUp(PointF p, int penPressure, DataImportFigure m_Figure) {
        m_Figure.AddStrokePoint(new PointF(p.x, p.y), penPressure);
        
        m_Figure.MakeFigure();
    }
    
    /**
     * Starting an eraser stroke discards the previous stroke's points and its eraseCutArray
     * records.
     */
    void EraserMouseDown(PointF p) {
    	if (eStrokePt == null)
        	eStrokePt = Collections.synchronizedList(new ArrayList<PointF>());
        	
        eStrokePt_Clear();
        eraseCutArray_Clear();
        
        eStrokePt_Add(new PointF(p.x, p.y));
    }
    
    void EraserMouseDragged(PointF p) {
    	if (eStrokePt == null)
        	eStrokePt = Collections.synchronizedList(new ArrayList<PointF>());
        
        eStrokePt_Add(new PointF(p.x, p.y));
    }
    
    /**
     * An up with no earlier eraser event returns at once. A cut needs more than two points, so an
     * eraser stroke made of only a down and an up sample erases nothing.
     */
    void EraserMouseUp(PointF p, List<DataImportFigure> m_FigureL) {
    	if (eStrokePt == null)
    		return;
    	
    	eStrokePt_Add(new PointF(p.x, p.y));
    	
    	if (eStrokePt.size() > 2) {
    		DoEraserCut2(eStrokePt, PathTempSize, m_FigureL);
    	}
    }
    
    /**
     * Cuts every figure in FigureL that the eraser path crosses. The path is split into straight
     * segments, and each segment is turned into an 8-point polygon. For each figure, the runs of
     * stroke points inside the polygon are found and the figure is deleted, trimmed at one end, or
     * split into pieces. Each change is logged in eraseCutArray. Returns true if any figure
     * changed.
     */
    boolean DoEraserCut2(List<PointF> m_ErsrCutArr, float _eThick, List<DataImportFigure> FigureL) {
        boolean retValue = false;
        PointF[] polyGon = new PointF[8];
        PointF ptS = new PointF();
        PointF ptE = new PointF();
        float tangent = 0;
        float tangentOld = 0;

        int ff = 0;
        // Total number of eraser points, duplicates included. Once ff reaches it, a segment is cut
        // whatever its slope.
        int ffCnt = m_ErsrCutArr.size();

        
        List<DataImportFigure> tempDelLst = new ArrayList<DataImportFigure>();
        List<DataImportFigure> tempAddLst = new ArrayList<DataImportFigure>();
        List<Integer> tempAddIdxLst = new ArrayList<Integer>();
        List<DataImportEraseObj> tempChangeList = new ArrayList<DataImportEraseObj>();

        // Bounding box of the whole eraser path, used as a quick filter before the per-point
        // polygon tests.
        RectF tempRect = makePathCircleRect(m_ErsrCutArr, _eThick);

        for (PointF pt : m_ErsrCutArr) {
            
            if (ff == 0) {
                ptS = new PointF(pt.x, pt.y);
                ff++;
                continue;
            }

            // Repeated points are skipped without moving ptS, which also ensures
            // BizMakeSegmentPolygon never divides by a zero length.
            if (pt.x != ptS.x || ptS.y != pt.y) {
                ff++;

                ptE = new PointF(pt.x, pt.y);

                // A vertical segment gets slope 0, the same value as a horizontal one.
                if (ptS.x == ptE.x)
                    tangent = 0;
                else
                    tangent = (ptE.y - ptS.y) / (ptE.x - ptS.x);

                // If the slope is within 0.01 of the last cut segment, ptS stays put and the
                // segment simply grows. For points (0,0),(1,1),(2,2),(3,3), (0,0)-(1,1) is cut,
                // then (2,2) is merged, and (3,3) forces the cut (1,1)-(3,3) because ff reaches 4.
                if (Math.abs(tangent - tangentOld) < 0.01f && ff < ffCnt){
                    continue;
                }

                tangentOld = tangent;

                // Fills polyGon with the 8-point outline around ptS to ptE, as described on
                // BizMakeSegmentPolygon.
                BizMakeSegmentPolygon(ptS, ptE, _eThick, polyGon);

                PointF Tp1, Tp2;
                int nMinIdx, nMaxidx;
                Tp1 = null;
                Tp2 = null;
                nMinIdx = -1;
                nMaxidx = -1;
                // fcnt is read once. Figures added or removed by this segment are applied only
                // after the loop, so fgIdx stays valid for every figure.
                int fcnt = FigureL.size();
                DataImportFigure fg = null;
                for (int fgIdx = 0; fgIdx < fcnt; fgIdx++) {
                    nMinIdx = -1;
                    nMaxidx = -1;
                    fg = FigureL.get(fgIdx);

                    if (fg.IsIntersectActiveRegion(tempRect)) {
                        boolean bIn = false;
                        boolean bSeperate = false;


                        // cnt is taken from this copy of the stroke list before any trimming.
                        List<DataImportStroke> stk = new ArrayList<DataImportStroke>();
                        stk.addAll(fg.m_Stroke);

                        int cnt = stk.size();
                        PointF sptOld = null, spt = null;
                        for (int i = 0; i < cnt; i++) {
                            // Points are tested in the space returned by GetTransStrokePoint;
                            // crossing points are mapped back with GetReverseTransPoint before
                            // being added to a figure.
                            spt = fg.GetTransStrokePoint(i);

                            // For the first point sptOld equals spt, so the clip below tests a
                            // zero-length segment and finds nothing, because BizCrossLinePoint
                            // returns null when the denominator is zero.
                            if (i == 0)
                                sptOld = new PointF(spt.x, spt.y);

                            // On entering the polygon, nMinIdx marks the first covered point and
                            // the crossing on the way in becomes Tp1. If only one crossing is
                            // found, Tp2 duplicates it.
                            if (BizIsRegion(spt, polyGon, 8)) {
                                if (!bIn) {
                                    nMinIdx = i;

                                    DataImportEraseCutTpData tpData = BizClipLineByPolygon(sptOld, spt, polyGon, 8);
                                    if (tpData.Tp1 != null) Tp1 = new PointF(tpData.Tp1.x, tpData.Tp1.y);
                                    if (tpData.Tp2 != null) Tp2 = new PointF(tpData.Tp2.x, tpData.Tp2.y);

                                    switch (tpData.FindCnt) {
                                        case 1:
                                            Tp2 = new PointF(Tp1.x, Tp1.y);
                                            break;
                                        default:
                                            break;
                                    }

                                }
                                
                                bIn = true;
                                // nMaxidx follows the last covered point for as long as the run
                                // continues.
                                nMaxidx = i;

                            } else {
                                // On leaving, the run is recorded. With one crossing only Tp2 is
                                // replaced, so the record holds the entry crossing as Tp1 and the
                                // exit crossing as Tp2.
                                if (bIn) {
                                    DataImportEraseCutTpData tpData = BizClipLineByPolygon(sptOld, spt, polyGon, 8);
                                    if (tpData.Tp2 != null) Tp1 = new PointF(tpData.Tp2.x, tpData.Tp2.y);
                                    if (tpData.Tp1 != null) Tp2 = new PointF(tpData.Tp1.x, tpData.Tp1.y);

                                    bIn = false;

                                    DataImportEraseObj dd = new DataImportEraseObj();
                                    dd.bIn = bIn;
                                    dd.nMinIdx = nMinIdx;
                                    dd.nMaxIdx = nMaxidx;
                                    dd.bSeperate = bSeperate;
                                    if (Tp1 != null) dd.Tp1 = new PointF(Tp1.x, Tp1.y);
                                    if (Tp2 != null) dd.Tp2 = new PointF(Tp2.x, Tp2.y);

                                    tempChangeList.add(dd);
                                } else {
                                    // Both ends are outside, yet the eraser may still pass between
                                    // them. Two crossings open a gap between points i-1 and i,
                                    // recorded with nMinIdx = nMaxIdx = i and bSeperate true, and
                                    // Tp1 is ordered to be the crossing nearer sptOld.
                                    DataImportEraseCutTpData tpData = BizClipLineByPolygon(sptOld, spt, polyGon, 8);
                                    if (tpData.Tp1 != null) Tp1 = new PointF(tpData.Tp1.x, tpData.Tp1.y);
                                    if (tpData.Tp2 != null) Tp2 = new PointF(tpData.Tp2.x, tpData.Tp2.y);

                                    switch (tpData.FindCnt) {
                                        case 2:
                                            if (BizGetLengthPoints(sptOld, Tp1) > BizGetLengthPoints(sptOld, Tp2)) {
                                                PointF tempP = new PointF(Tp1.x, Tp1.y);
                                                Tp1 = new PointF(Tp2.x, Tp2.y);
                                                Tp2 = new PointF(tempP.x, tempP.y);
                                            }

                                            nMaxidx = i;
                                            nMinIdx = i;
                                            bSeperate = true;

                                            DataImportEraseObj dd = new DataImportEraseObj();
                                            dd.bIn = bIn;
                                            dd.nMinIdx = nMinIdx;
                                            dd.nMaxIdx = nMaxidx;
                                            dd.bSeperate = bSeperate;
                                            dd.Tp1 = new PointF(Tp1.x, Tp1.y);
                                            dd.Tp2 = new PointF(Tp2.x, Tp2.y);

                                            tempChangeList.add(dd);

                                            bSeperate = false;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                            sptOld = new PointF(spt.x, spt.y);
                        }

                        // A run still open at the last point covers the end of the stroke.
                        if (bIn) {


                            DataImportEraseObj dd = new DataImportEraseObj();
                            dd.bIn = bIn;
                            dd.nMinIdx = nMinIdx;
                            dd.nMaxIdx = nMaxidx;
                            dd.bSeperate = bSeperate;
                            if (Tp1 != null) dd.Tp1 = new PointF(Tp1.x, Tp1.y);
                            if (Tp2 != null) dd.Tp2 = new PointF(Tp2.x, Tp2.y);

                            tempChangeList.add(dd);

                        }

                        if (tempChangeList.size() > 0) {//수정

                            // The figure is edited through the copy fg2, which replaces fg in
                            // FigureL, while the Change record keeps fg so the unmodified figure
                            // is still held.
                            DataImportFigure fg2 = new DataImportFigure();
                            fg.CopyTo(fg2);

                            // Both names start as fg2. orgFigure stays the first piece, and
                            // lastFigure moves to each new piece as the figure is split.
                            DataImportFigure orgFigure = fg2;
                            DataImportFigure lastFigure = fg2;

                            DataImportEraseCutItem eItem = new DataImportEraseCutItem();
                            eItem.type = EraseCutAttribute.EraseCut_Change;
                            eItem.orgIndex = fgIdx;
                            eItem.orgFigure = fg;
                            eItem.chgIndex = fgIdx;
                            eItem.chgFigure = fg2;

                            eraseCutArray_Add(eItem);
                            FigureL.set(fgIdx, fg2);

                            boolean bLastChange = false;

                            PointF ptMinSplit = null;
                            int nMinSplitIdx = 0;


                            for (int kk = 0; kk < tempChangeList.size(); kk++) {
                                DataImportEraseObj ers = tempChangeList.get(kk);
                                DataImportEraseObj nextErs = null;
                                if (kk < tempChangeList.size() - 1)
                                    nextErs = tempChangeList.get(kk + 1);
                                else
                                    bLastChange = true;

                                // A run from the first to the last point removes the whole figure;
                                // the removal waits until after the figure loop.
                                if (ers.nMinIdx == 0 && ers.nMaxIdx == cnt - 1) {//del

                                    tempDelLst.add(fg2);

                                } else if ((ers.nMaxIdx == cnt - 1 && !ers.bSeperate) || (ers.nMinIdx == 0 && !ers.bSeperate)) {//맨마지막, 맨처음의 경우

                                    // Trims one end: a run reaching the last point cuts the tail,
                                    // and a run starting at point 0 cuts the head.
                                    if (ers.nMaxIdx == cnt - 1) {
                                    } else if (ers.nMinIdx == 0) {
                                        bSeperate = ers.bSeperate;
                                    }

                                    DataImportEraseCutItem item = null;

                                    boolean existMergeItem = false;
                                    int startMergeIdx = 0;

                                    // Finds the latest Add or Del record. The Change records after
                                    // it that target fgIdx, including the one added above, are
                                    // merged: the first takes the trimmed fg2 and any later ones
                                    // are removed.
                                    for (int i = eraseCutArray.size() - 1; i >= 0; i--) {
                                        item = eraseCutArray.get(i);
                                        if (item.type == EraseCutAttribute.EraseCut_Add || item.type == EraseCutAttribute.EraseCut_Del) {
                                            startMergeIdx = i;
                                            break;
                                        }
                                    }
                                    List<DataImportEraseCutItem> delExistItem = new ArrayList<DataImportEraseCutItem>();
                                    for (int i = startMergeIdx; i < eraseCutArray.size(); i++) {
                                        item = eraseCutArray.get(i);

                                        if (i != startMergeIdx && (item.type == EraseCutAttribute.EraseCut_Add || item.type == EraseCutAttribute.EraseCut_Del)) {
                                            break;
                                        }
                                        if (item.type == EraseCutAttribute.EraseCut_Change && item.chgIndex == fgIdx) {

                                            if (existMergeItem) {
                                                delExistItem.add(item);
                                            } else {
                                                // Tail cut: nMinSplitIdx and ptMinSplit are fixed by
                                                // the first record only. fg2 is cut there with
                                                // SplitOverIdx and the entry crossing is appended as
                                                // its last point. A crossing that is missing is
                                                // stored as (0,0) and skipped, so a real crossing at
                                                // exactly (0,0) is skipped too.
                                                if (ers.nMaxIdx == cnt - 1 && !ers.bSeperate) {
                                                    if (nMinSplitIdx == 0) {
                                                        nMinSplitIdx = ers.nMinIdx;
                                                        if (ers.Tp1 == null)
                                                            ptMinSplit = new PointF(0, 0);
                                                        else
                                                            ptMinSplit = new PointF(ers.Tp1.x, ers.Tp1.y);
                                                    }

                                                    fg2.SplitOverIdx(nMinSplitIdx);
                                                    if (ptMinSplit != null && (ptMinSplit.x != 0 || ptMinSplit.y != 0))
                                                        fg2.AddStrokePoint(fg2.GetReverseTransPoint(ptMinSplit), 100);
                                                } else if (ers.nMinIdx == 0 && !ers.bSeperate) {
                                                    // Head cut: fg2 is cut at nMaxIdx with
                                                    // SplitUnderIdx, and the exit crossing Tp2 becomes
                                                    // its first point.
                                                    fg2.SplitUnderIdx(ers.nMaxIdx);

                                                    if (ers.Tp2 != null && (ers.Tp2.x != 0 || ers.Tp2.y != 0))
                                                        fg2.InsertStrokePoint(0, fg2.GetReverseTransPoint(ers.Tp2), 100);
                                                }

                                                fg2.MakeFigure();

                                                item.chgFigure = fg2;

                                                existMergeItem = true;
                                            }
                                        }
                                    }

                                    // Records are removed by object after the scan, so the indices
                                    // used during the scan are not disturbed.
                                    for (int i = 0; i < delExistItem.size(); i++)
                                        eraseCutArray.remove(delExistItem.get(i));

                                    if (existMergeItem)
                                        continue;

                                    // Without a matching Change record, fg2 is trimmed the same
                                    // way, and the record snapshots fg2 before and after the trim.
                                    item = new DataImportEraseCutItem();
                                    item.type = EraseCutAttribute.EraseCut_Change;

                                    DataImportFigure orgFg = new DataImportFigure();
                                    fg2.CopyTo(orgFg);

                                    item.orgIndex = fgIdx;
                                    item.orgFigure = orgFg;


                                    if (ers.nMaxIdx == cnt - 1 && !ers.bSeperate) {
                                        if (nMinSplitIdx == 0) {
                                            nMinSplitIdx = ers.nMinIdx;
                                            if (ers.Tp1 == null)
                                                ptMinSplit = new PointF(0, 0);
                                            else
                                                ptMinSplit = new PointF(ers.Tp1.x, ers.Tp1.y);
                                        }

                                        fg2.SplitOverIdx(nMinSplitIdx);
                                        if (ptMinSplit != null && (ptMinSplit.x != 0 || ptMinSplit.y != 0))
                                            fg2.AddStrokePoint(fg2.GetReverseTransPoint(ptMinSplit), 100);
                                    } else if (ers.nMinIdx == 0 && !ers.bSeperate) {
                                        fg2.SplitUnderIdx(ers.nMaxIdx);

                                        if (ers.Tp2 != null && (ers.Tp2.x != 0 || ers.Tp2.y != 0))
                                            fg2.InsertStrokePoint(0, fg2.GetReverseTransPoint(ers.Tp2), 100);

                                    }


                                    fg2.MakeFigure();

                                    DataImportFigure chgFg = new DataImportFigure();
                                    fg2.CopyTo(chgFg);

                                    item.chgIndex = fgIdx;
                                    item.chgFigure = chgFg;

                                    continue;
                                } else {
                                    // A cut inside the stroke: the covered range is widened by one
                                    // point on each side, so a run of points 4 to 6 becomes 3 to
                                    // 7. nMinIdx is left alone when it is 1 and never drops below
                                    // 0.
                                    if (ers.nMaxIdx != cnt - 1) {
                                        ers.nMaxIdx++;
                                    }
                                    if (ers.nMinIdx != 1) {
                                        ers.nMinIdx--;
                                        if (ers.nMinIdx < 0)
                                            ers.nMinIdx = 0;
                                    }

                                    bSeperate = ers.bSeperate;

                                    DataImportEraseCutItem item = new DataImportEraseCutItem();
                                    item.type = EraseCutAttribute.EraseCut_Change;

                                    //순서를 파악하면서 해야함
                                    DataImportFigure orgFg = new DataImportFigure();
                                    fg2.CopyTo(orgFg);

                                    item.orgIndex = fgIdx; //순서 주의
                                    item.orgFigure = orgFg;

                                    // newFg copies points from orgFigure, from nMaxIdx up to just
                                    // before the next record's nMinIdx, or up to the last point
                                    // for the final record.
                                    DataImportFigure newFg = new DataImportFigure();
                                    if (bLastChange) {
                                        newFg.CopyStroke(orgFigure, ers.nMaxIdx, cnt - 1);

                                    } else {

                                        newFg.CopyStroke(orgFigure, ers.nMaxIdx, nextErs.nMinIdx - 1);
                                    }

                                    // The exit crossing becomes newFg's first point.
                                    if (ers.Tp2 != null && (ers.Tp2.x != 0 || ers.Tp2.y != 0))
                                        newFg.InsertStrokePoint(0, fg2.GetReverseTransPoint(ers.Tp2), 100);

                                    newFg.MakeFigure();
                                    //***{잘라서 생성된 figure 추가는 무조건 역순으로 해야함 fgIdx + 1 의 의미를 잘 알아야한다.}***************************
                                    tempAddLst.add(newFg);
                                    // Queued with the source figure's index; insertion happens
                                    // after the figure loop.
                                    tempAddIdxLst.add(fgIdx);

                                    // On the final record, orgFigure, the first piece, is cut at
                                    // the first record's nMinSplitIdx and closed at pressure 1
                                    // with the entry crossing remembered from that record.
                                    if (bLastChange) {

                                        if (nMinSplitIdx == 0) {
                                            nMinSplitIdx = ers.nMinIdx;
                                            ptMinSplit = new PointF(ers.Tp1.x, ers.Tp1.y);
                                        }

                                        orgFigure.SplitOverIdx(nMinSplitIdx);
                                        orgFigure.AddStrokePoint(fg2.GetReverseTransPoint(ptMinSplit), 1);
                                    } else {
                                        if (nMinSplitIdx == 0) {
                                            nMinSplitIdx = ers.nMinIdx;
                                        }
                                    }
                                    // Each entry crossing closes the piece before it. For the
                                    // first piece it is only remembered in ptMinSplit until the
                                    // final record; for later pieces it is appended to lastFigure
                                    // at once.
                                    if (ers.Tp1 != null && (ers.Tp1.x != 0 || ers.Tp1.y != 0)) {
                                        if (lastFigure == orgFigure)
                                            ptMinSplit = new PointF(ers.Tp1.x, ers.Tp1.y);
                                        else
                                            lastFigure.AddStrokePoint(fg2.GetReverseTransPoint(ers.Tp1), 1);
                                    }
                                    lastFigure.MakeFigure();

                                    DataImportFigure chgFg = new DataImportFigure();
                                    lastFigure.CopyTo(chgFg);

                                    item.chgIndex = fgIdx;
                                    item.chgFigure = chgFg;

                                    // The piece just made is the one the next record's entry
                                    // crossing will close.
                                    lastFigure = newFg;
                                }
                            }
                            retValue = true;
                        }
                        tempChangeList.clear();
                    }
                }
                // The next segment starts where this one ended.
                ptS = new PointF(pt.x, pt.y);

                //***{앞에서 삽입하는 것이 아니다 무조건 역순이다}********************************************//
                int k = 0;
                int kcnt = tempAddIdxLst.size();
                // Insertion runs in reverse so that both pieces and indices stay in order. If
                // figure 3 yields pieces A then B, B goes to index 4 first and A then takes index
                // 4, pushing B to 5. Likewise, higher source indices are handled before lower
                // ones, so the lower indices remain valid.
                for (k = kcnt - 1; k >= 0; k--) {
                    DataImportFigure addFg = tempAddLst.get(k);
                    int addIdx = tempAddIdxLst.get(k);

                    //***{fg + 1이 중요}*****************************//
                    FigureL.add(addIdx + 1, addFg);

                    DataImportEraseCutItem item = new DataImportEraseCutItem();
                    item.type = EraseCutAttribute.EraseCut_Add;
                    //***{fg + 1이 중요}******************//
                    item.addIndex = addIdx + 1;
                    item.addFigure = addFg;

                    eraseCutArray_Add(item);
                }
                tempAddIdxLst.clear();
                tempAddLst.clear();

                // Deletions come after the insertions, and indexOf is read just before each
                // removal, so every Del record's index matches the list as it stands when that
                // record is made.
                synchronized (tempDelLst) {
                    for (DataImportFigure delFg : tempDelLst) {
                        if (delFg != null) {
                            DataImportEraseCutItem item = new DataImportEraseCutItem();
                            item.type = EraseCutAttribute.EraseCut_Del;
                            item.delFigure = delFg;
                            item.delIndex = FigureL.indexOf(delFg);

                            eraseCutArray_Add(item);

                            FigureL.remove(delFg);
                        }
                    }
                }
                tempDelLst.clear();


            }
        }
        return retValue;
    }
    
    /**
     * Bounds of the eraser stroke drawn as circles of diameter thick. For points (0,0) and (10,0)
     * with thick 4, circles of radius 2 give the box -2,-2 to 12,2.
     */
    RectF makePathCircleRect(List<PointF> ptList, float thick) {

        Path tempPath = new Path();

        for (int f=0; f<ptList.size(); f++) {

            if (f >= 2) {
                // From the third point on, circles are placed along the curve between consecutive
                // midpoints, as makeCutStrokePoint samples it, rather than at the raw points.
                List<PointF> pptList = makeCutStrokePoint(ptList.get(f - 2), ptList.get(f - 1), ptList.get(f));
                for (PointF pt : pptList) {
                    tempPath.addCircle(pt.x, pt.y, thick / 2, Path.Direction.CCW);
                }
            } else {
                PointF pt = ptList.get(f);
                tempPath.addCircle(pt.x, pt.y, thick / 2, Path.Direction.CCW);
            }
        }

        RectF tempRect = new RectF();
        // Passing true asks for exact bounds of the circles rather than of their control points.
        tempPath.computeBounds(tempRect, true);

        return tempRect;
    }
    
    /**
     * Samples the quadratic Bézier from midpoint(prePt2, prePt1) to midpoint(prePt1, curPt), with
     * prePt1 as the control point. For (0,0), (10,0), (20,0) the curve runs from (5,0) to (15,0)
     * with length 10, giving 8 steps; at t = 0.125 x is 6.25, stored as 6.
     */
    List<PointF> makeCutStrokePoint(PointF prePt2, PointF prePt1, PointF curPt) {

        List<PointF> spList = new ArrayList<PointF>();

        PointF origin = BizMidPoint(prePt2, prePt1);
        PointF destination = BizMidPoint(prePt1, curPt);
        PointF control = new PointF(prePt1.x, prePt1.y);
        // Manhattan distance between the curve ends picks the step count: over 20 gives 28 steps,
        // over 10 gives 16, over 4 gives 8, over 2 gives 4, otherwise 1.
        int length = (int) (Math.abs(origin.x - destination.x) + Math.abs(origin.y - destination.y));
        int iterCnt = 1;

        if (length > 20) iterCnt = 28;
        else if (length > 10) iterCnt = 16;
        else if (length > 4) iterCnt = 8;
        else if (length > 2) iterCnt = 4;
        else iterCnt = 1;

        float t = 0.0f;
        int oldPtX = (int) origin.x;
        int oldPtY = (int) origin.y;
        spList.add(new PointF(origin.x, origin.y));

        float inc = 1.0f / iterCnt;
        for (int i = 1; i <= iterCnt; i++) {

            t += inc;

            // Coordinates are truncated to whole pixels before being compared with the previous
            // sample.
            int ptX = (int) (Math.pow((1 - t), 2) * origin.x + (2 * (1 - t) * t * control.x) + t * t * destination.x);
            int ptY = (int) (Math.pow((1 - t), 2) * origin.y + (2 * (1 - t) * t * control.y) + t * t * destination.y);

            // Consecutive samples that land on the same pixel are added only once; the origin is
            // always the first entry.
            if (ptX != oldPtX || ptY != oldPtY) {
                spList.add(new PointF(ptX, ptY));
            }
            oldPtX = ptX;
            oldPtY = ptY;
        }

        return spList;
    }
    
    PointF BizMidPoint(PointF pt, PointF pt2) {
        return new PointF((pt.x + pt2.x) / 2, (pt.y + pt2.y) / 2);
    }

    /**
     * Outline of the eraser segment ptS to ptE, thick wide: on the circle of diameter thick around
     * each end, the points at 90 and 30 degrees either side of the segment, in order around it.
     */
    void BizMakeSegmentPolygon(PointF ptS, PointF ptE, float thick, PointF[] polyGon) {
        // Callers pass two distinct points, which keeps len above zero. polyGon must have room for
        // 8 entries.
        float len = BizGetLengthPoints(ptS, ptE);
        float dx = (ptE.x - ptS.x) / len * thick / 2;
        float dy = (ptE.y - ptS.y) / len * thick / 2;
        float[] cos = {0, 0.866f, 0.866f, 0};
        float[] sin = {1, 0.5f, -0.5f, -1};

        // Forward round ptE from one side to the other, then back round ptS.
        for (int i = 0; i < 4; i++) {
            polyGon[i] = new PointF(ptE.x + dx * cos[i] - dy * sin[i], ptE.y + dy * cos[i] + dx * sin[i]);
            polyGon[i + 4] = new PointF(ptS.x - dx * cos[i] + dy * sin[i], ptS.y - dy * cos[i] - dx * sin[i]);
        }
    }

    /**
     * Even-odd crossing test: it toggles inside for each polygon edge that spans pt.x and lies on
     * the larger-y side of pt. Returns false for a null polygon or fewer than 3 points.
     */
    boolean BizIsRegion(PointF pt, PointF[] ptRegion, int nPoints) {
        PointF newPoint = new PointF();
        PointF oldPoint = new PointF();
        PointF pt1 = new PointF();
        PointF pt2 = new PointF();

        boolean inside = false;

        if (ptRegion == null) {
            return false;
        }

        if (nPoints < 3) {
            return false;
        }

        oldPoint = ptRegion[nPoints - 1];

        for (int i = 0; i < nPoints; i++) {
            newPoint = ptRegion[i];

            if (newPoint.x > oldPoint.x) {
                pt1 = oldPoint;
                pt2 = newPoint;
            } else {
                pt1 = newPoint;
                pt2 = oldPoint;
            }

            // The first test puts pt.x in the half-open span between the edge's ends, so a vertex
            // at pt.x counts once and vertical edges never count. The second test compares cross
            // products to check that pt lies below the edge's line in y.
            if ((newPoint.x < pt.x) == (pt.x <= oldPoint.x)
                    && (pt.y - pt1.y) * (pt2.x - pt1.x) < (pt2.y - pt1.y) * (pt.x - pt1.x)) {
                inside = !inside;
            }

            oldPoint = newPoint;
        }

        return inside;
    }
    
    /**
     * Intersects the segment pt1 to pt2 with each polygon edge, including the closing edge from
     * the last point back to the first, and stops at the second hit. FindCnt holds how many were
     * found (0, 1 or 2), with Tp1 and Tp2 in edge order.
     */
    DataImportEraseCutTpData BizClipLineByPolygon(PointF pt1, PointF pt2, PointF[] polyGon, int cnt) {
        DataImportEraseCutTpData tpData = new DataImportEraseCutTpData();

        PointF bt1 = null, bt2 = null;

        tpData.FindCnt = 0;

        for (int i = 0; i < cnt; i++) {

            if (i == cnt - 1) {
                bt1 = new PointF(polyGon[i].x, polyGon[i].y);
                bt2 = new PointF(polyGon[0].x, polyGon[0].y);
            } else {
                bt1 = new PointF(polyGon[i].x, polyGon[i].y);
                bt2 = new PointF(polyGon[i + 1].x, polyGon[i + 1].y);
            }
            // The edge is passed first, so the returned point is computed along the polygon edge;
            // it is the same intersection either way.
            PointF lp = BizCrossLinePoint(bt1, bt2, pt1, pt2);


            if (lp != null) {
                if (tpData.FindCnt == 1) {
                    tpData.Tp2 = new PointF(lp.x, lp.y);
                    tpData.FindCnt++;

                    return tpData;
                } else {
                    tpData.Tp1 = new PointF(lp.x, lp.y);
                    tpData.FindCnt++;
                }
            }

        }

        return tpData;

    }
    
    /**
     * Parametric intersection of segments pt1-pt2 and bt1-bt2, requiring both parameters in 0 to
     * 1. For (0,0)-(2,2) and (0,2)-(2,0): under = -8 and both numerators are -4, so t = s = 0.5
     * and the result is (1,1).
     */
    PointF BizCrossLinePoint(PointF pt1, PointF pt2, PointF bt1, PointF bt2) {
        PointF lp = null;
        float _t, t, s;
        float under;
        float _s;

        under = (bt2.y - bt1.y) * (pt2.x - pt1.x) - (bt2.x - bt1.x) * (pt2.y - pt1.y);                    // 분모 부분 구함
        if (under == 0) {
            return null;    // 두 선이 평행 또는 일치
        } else {
            _t = (bt2.x - bt1.x) * (pt1.y - bt1.y) - (bt2.y - bt1.y) * (pt1.x - bt1.x);
            _s = (pt2.x - pt1.x) * (pt1.y - bt1.y) - (pt2.y - pt1.y) * (pt1.x - bt1.x);

            t = _t / under;
            s = _s / under;

            if (t < 0.0f || t > 1.0f || s < 0.0f || s > 1.0f) {
                return null;
            } else {
                // With non-parallel segments, both numerators are zero only when pt1 equals bt1,
                // so a crossing at the shared start point is not reported.
                if (_t == 0 && _s == 0) {
                    return null;
                } else {
                    lp = new PointF();
                    lp.x = pt1.x + t * (pt2.x - pt1.x);
                    lp.y = pt1.y + t * (pt2.y - pt1.y);

                    return lp;
                }
            }

        }


    }
    
    float BizGetLengthPoints(PointF pt1, PointF pt2) {
        return (float) Math.sqrt(((pt1.x - pt2.x) * (pt1.x - pt2.x)) + ((pt1.y - pt2.y) * (pt1.y - pt2.y)));
    }
    
    /**
     * Scales the eraser against a 640 by 960 reference. A canvas narrower than 640 uses the width
     * ratio alone; otherwise the two ratios are averaged. For 1080 by 675: (1.6875 + 0.703125) / 2
     * = 1.195, so eraserThick becomes about 33.47.
     */
    void setDILineThick(float _width, float _height, RectF calRect) {
		float w = 640;
		float h = 960;
		float mul = 1.0f;
		if (_width < w) {
			mul = _width / w;
		} else {
			float t1 = _width / w;
			float t2 = _height / h;
			mul = (t1 + t2) / 2f;
		}
    
        eraserThick = 28 * mul;
    }
    
    /**
     * Rebuilds the calibration saved in the constructor, with corners in the same order as
     * setRealCalibRect, which undoes the temporary mapping.
     */
    void restoreCalibData() {
    	
    	PointF[] calResultPoint = new PointF[4];
    	calResultPoint[0] = new PointF(saveCalRect.left, saveCalRect.top);
    	calResultPoint[1] = new PointF(saveCalRect.right, saveCalRect.top);
    	calResultPoint[2] = new PointF(saveCalRect.right, saveCalRect.bottom);
    	calResultPoint[3] = new PointF(saveCalRect.left, saveCalRect.bottom);
    	
    	PointF[] calScreenPoint = new PointF[4];
    	calScreenPoint[0] = new PointF(0, 0);
    	calScreenPoint[1] = new PointF(saveScreenSize.x, 0);
    	calScreenPoint[2] = new PointF(saveScreenSize.x, saveScreenSize.y);
    	calScreenPoint[3] = new PointF(0, saveScreenSize.y);
    	
    	MainDefine.penController.setCalibrationData(calScreenPoint, 0, calResultPoint);
    }
    
    /**
     * Created during field initialization on the thread that constructs this object, so results
     * are handled on that thread's Looper, which must exist.
     */
    @SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
		@Override
	    public void handleMessage(Message msg){
	        switch(msg.what){
	        case HANDLER_MESSAGE_SUCCESS:
	        	// The calibration is restored before the listener runs, on success and on failure.
	        	restoreCalibData();
	        	// The listener receives makeFigureList itself, not a copy, along with the canvas
	        	// size its coordinates refer to.
	        	onDataListener.onResultFigureList(drawCanvasSize, makeFigureList);
	        	break;
	        	
	        case HANDLER_MESSAGE_FAIL:
	        	restoreCalibData();
	        	onDataListener.onResultFail();
	            break;
	        }
	    }
    };
    
    /**
     * Result callbacks, called from mHandler. Exactly one of them is called per run that posts a
     * message.
     */
    public interface OnDataListener {
    	public void onResultFigureList(Point canvasSize, List<DataImportFigure> _figureList);
    	public void onResultFail();
    }
    
    private OnDataListener onDataListener = null;
    
    /**
     * Must be called before the worker's result message is handled, because handleMessage calls
     * the listener without a null check.
     */
    public void setOnDataListener(OnDataListener listener)
    {
        onDataListener = listener;
    }
}
