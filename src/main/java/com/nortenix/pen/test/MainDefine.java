package com.nortenix.pen.test;

import com.nortenix.bt.lib.PenController;

/**
 * The host app's globals, set by the caller before an import starts.
 */
public class MainDefine {

    public static PenController penController;

    // the display's size in pixels
    public static int iDisGetWidth;
    public static int iDisGetHeight;

}
