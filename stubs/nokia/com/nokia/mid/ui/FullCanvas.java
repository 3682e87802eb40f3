/*
 * Stand-in for Nokia UI's FullCanvas, which MicroEmulator lacks and no registry serves:
 * a plain MIDP Canvas that puts itself in full-screen mode, and nothing more.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
