/*
 * Records one erase or cut edit as up to four figures and four indexes, tagged as an add, change
 * or delete. dealloc empties the point lists of whichever figures are set, so they may share
 * figures with others.
 */
package com.nortenix.bt.lib.memory;

public class DataImportEraseCutItem {
	
	
    public DataImportFigure orgFigure;
    public DataImportFigure chgFigure;
    public DataImportFigure delFigure;
    public DataImportFigure addFigure;
    
    public int orgIndex;
    public int addIndex;
    public int delIndex;
    public int chgIndex;
    
    
    enum EraseCutAttribute{
        EraseCut_Add,
        EraseCut_Change,
        EraseCut_Del
    };
    
    public EraseCutAttribute type;
    
    /**
     * Each list is cleared while holding that figure's own monitor, not the list's lock, so other
     * code must also lock on the figure to be excluded.
     */
    public void dealloc()
    {
        if(orgFigure != null) {
        	synchronized (orgFigure) {
        		orgFigure.m_Stroke.clear();
        	}
        }
    
        if(chgFigure != null){
        	synchronized (chgFigure) {
        		chgFigure.m_Stroke.clear();
        	}
        }
    
        if(delFigure != null) {
        	synchronized (delFigure) {
        		delFigure.m_Stroke.clear();
        	}
        }
       
        if(addFigure != null) {
        	synchronized (addFigure) {
        		addFigure.m_Stroke.clear();
        	}
        }
    }
    
}
