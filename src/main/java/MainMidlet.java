import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet {

    GameCanvas canvas;

    public MainMidlet() {
        Display display;
        canvas = new GameCanvas(this);
        display = Display.getDisplay(this);
        display.setCurrent(canvas);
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
