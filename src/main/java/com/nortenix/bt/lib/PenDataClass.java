package com.nortenix.bt.lib;

/**
 * One sample from the pen's memory.
 */
public class PenDataClass {

    // 1 down, 2 move, 3 up
    public int PenStatus;
    // 81 to 88 marker colours, 89 small eraser, 92 big eraser
    public int MakerPenStatus;

    public int Pen_RawX;
    public int Pen_RawY;
    public int Pen_Pressure;

    public int Station_Position;
    public boolean bRight;

}
