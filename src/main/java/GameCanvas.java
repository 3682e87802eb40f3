/*
 * Runs the game loop on a Nokia FullCanvas. The constructor builds the menu screen, a sound player
 * from the menu's file lists and a five-slot font cache, then starts a thread that asks for a
 * repaint about every 60 ms. Each paint reads the keys, updates the current screen, then draws it.
 * The static screen field picks the menu (0) or the battle scene (1). Key events only set bits in
 * per-instance masks, which processKeys folds into the static heldKeys and latchedKeys once per
 * frame so every screen sees one input snapshot.
 */
import com.melrabex.j2me.font.BitmapFont;
import com.melrabex.j2me.sound.SoundPlayer;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas
        implements Runnable {

    public GameCanvas(MainMidlet owner) {
        menu = null;
        play = null;
        pressedKeys = 0;
        releaseClear = 0;
        midlet = owner;
        menu = new MenuScreen(this);
        // The sound player takes its file and type lists from the menu, so the menu must be
        // created first.
        sound = new SoundPlayer(menu.soundFiles, menu.soundTypes);
        fonts = new BitmapFont[5];
        // The loop in run keeps going only while the running thread is still the one stored here.
        t = new Thread(this);
        t.start();
    }

    public final void showNotify() {
    }

    public final void hideNotify() {
        // Only a battle in state 3 is moved to state 4, and the battle's level is copied into the
        // store and the menu.
        if (gameStarted && BattleScene.state == 3) {
            BattleScene.state = 4;
            MenuScreen.store.level = MenuScreen.playerLevel = BattleScene.level;
        }
    }

    public final void paint(Graphics g) {
        // Keys are folded before the update, so the update sees the input gathered since the last
        // frame.
        processKeys();
        updateScreen();
        drawScreen(g);
    }

    public final void drawScreen(Graphics g) {
        switch (screen) {
            case 0:
                menu.paint(g);
                return;

            case 1:
                play.render(g);
                break;
        }
    }

    public final void run() {
        for (; Thread.currentThread() == t;) {
            try {
                long start = System.currentTimeMillis();
                repaint();
                long end = System.currentTimeMillis();
                // Sleeps whatever is left of a 60 ms frame. For example, if the repaint request
                // took 15 ms, the thread sleeps 45 ms. The repaint call only queues a paint, so
                // the drawing time is not part of this measure.
                Thread.sleep(60L - (end - start));
            } catch (Exception e) {
                // Exceptions are printed and the loop carries on with the next frame.
                System.out.println("Exception in thread run");
            }
        }

    }

    public final void updateScreen() {
        switch (screen) {
            case 0:
                menu.update();
                break;

            case 1:
                play.update();
                break;
        }
    }

    public final void shutdown() {
        // The store is saved before the MIDlet is told to end.
        MenuScreen.store.save();
        midlet.exit();
    }

    protected static final void loadFont(int slot, String imagePath, byte lineHeight, byte lineSpacing, byte charCodes[],
            byte widths[], byte heights[], int offsetX[], int offsetY[],
            byte firstSymbol, byte letterSpacing, int width, int height) {
        // A slot is loaded only once; later calls for a filled slot are ignored, even if their
        // arguments differ.
        if (fonts[slot] == null) {
            fonts[slot] = new BitmapFont(imagePath, lineHeight, lineSpacing, charCodes, widths, heights, offsetX, offsetY,
                    firstSymbol, letterSpacing, width, height);
        }
    }

    protected final void keyPressed(int keyCode) {
        int mask = keyToMask(keyCode);
        // Presses build up between frames until processKeys clears them.
        pressedKeys |= mask;
    }

    protected final void keyReleased(int keyCode) {
        int mask = keyToMask(keyCode);
        // Releases are kept apart from presses, so a key pressed and released within one frame
        // still shows in heldKeys for that frame before its latched bit is cleared.
        releaseClear |= mask;
    }

    public final void processKeys() {
        // heldKeys holds only the presses since the previous frame, while latchedKeys keeps a bit
        // set from its press until a release arrives.
        heldKeys = pressedKeys;
        latchedKeys |= pressedKeys;
        latchedKeys &= ~releaseClear;
        pressedKeys = 0;
        releaseClear = 0;
    }

    // Maps a key code to its bit in the key masks.
    public static final int keyToMask(int keyCode) {
        // Codes -1 to -8 get bits 10 to 17, the digit keys bits 0 to 9, star bit 18 and pound bit
        // 19. For example, KEY_NUM5 gives 32, which is bit 5.
        switch (keyCode) {
            case -1:
                return 1024;

            case -2:
                return 2048;

            case -3:
                return 4096;

            case -4:
                return 8192;

            case -5:
                return 16384;

            case -6:
                return 32768;

            case -7:
                return 65536;

            case -8:
                return 0x20000;

            case KEY_NUM0:
                return 1;

            case KEY_NUM1:
                return 2;

            case KEY_NUM2:
                return 4;

            case KEY_NUM3:
                return 8;

            case KEY_NUM4:
                return 16;

            case KEY_NUM5:
                return 32;

            case KEY_NUM6:
                return 64;

            case KEY_NUM7:
                return 128;

            case KEY_NUM8:
                return 256;

            case KEY_NUM9:
                return 512;

            case KEY_STAR:
                return 0x40000;

            case KEY_POUND:
                return 0x80000;
        }
        // Any other key code sets no bit.
        return 0;
    }

    MenuScreen menu;
    BattleScene play;
    Thread t;
    MainMidlet midlet;
    /**
     * 0 selects the menu and 1 the battle scene; any other value updates and draws nothing.
     */
    static int screen = 0;
    static BitmapFont fonts[];
    static SoundPlayer sound;
    static boolean gameStarted;
    static int heldKeys = 0;
    static int latchedKeys = 0;
    int pressedKeys;
    int releaseClear;
    static byte soundFocus;
}
