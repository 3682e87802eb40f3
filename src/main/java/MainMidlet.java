/*
 * Creates the canvas and shows it at construction; pausing forwards to the canvas's hideNotify,
 * and exit lets the canvas end the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet {

    GameCanvas canvas;

    public MainMidlet() {
        canvas = new GameCanvas(this);
        Display.getDisplay(this).setCurrent(canvas);
    }

    public final void startApp() {
    }

    public final void pauseApp() {
        canvas.hideNotify();
    }

    public final void destroyApp(boolean unconditional) {
    }

    public final void exit() {
        notifyDestroyed();
    }
}
