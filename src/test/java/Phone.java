import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/*
 * The game running in MicroEmulator's headless 240x320 phone, as the README starts it but without a window.
 * The emulator loads the game's classes through its own MIDlet class loader, so the tests reach them by name.
 */
final class Phone {

    /**
     * Negative codes are the arrow, select and soft keys; digits, * and # are sent as their
     * characters.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    interface Check {
        boolean ok() throws Exception;
    }

    static void start() {
        // The large device gives the 240x320 screen; the game comes from target/classes, so it
        // must be built first.
        Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml",
                "--appclasspath", "target/classes", "MainMidlet"});
    }

    // Starts the MIDlet again in the same phone, with the record store it left.
    static void restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    }

    static Object midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    static Class type(String name) throws ClassNotFoundException {
        // The MIDlet's loader must be used: the test's own loader would give other classes with
        // separate static fields.
        return midlet().getClass().getClassLoader().loadClass(name);
    }

    static Field field(Class type, String name) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, not inherited ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static Object get(String type, String name) throws Exception {
        return field(type(type), name).get(null);
    }

    static Object get(Object owner, String name) throws Exception {
        return field(owner.getClass(), name).get(owner);
    }

    static int num(String type, String name) throws Exception {
        return ((Number) get(type, name)).intValue();
    }

    static int num(Object owner, String name) throws Exception {
        return ((Number) get(owner, name)).intValue();
    }

    static void set(String type, String name, Object value) throws Exception {
        field(type(type), name).set(null, value);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        field(owner.getClass(), name).set(owner, value);
    }

    static Object canvas() throws Exception {
        return get(midlet(), "canvas");
    }

    // The battle, once START has made one
    static Object battle() throws Exception {
        // Null until START has made a battle.
        return get(canvas(), "play");
    }

    static void press(int key) {
        display().keyPressed(key);
    }

    static void release(int key) {
        display().keyReleased(key);
    }

    // One press and release, and time for the game to read it
    static void tap(int key) {
        press(key);
        release(key);
        sleep(200);
    }

    static void tap(char key) {
        tap((int) key);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void waitFor(String what, Check check) throws Exception {
        // Fails after 15 seconds; checks every 20 ms, and an exception from the check ends the
        // wait at once.
        long end = System.currentTimeMillis() + 15000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Rethrown unchecked so callers needn't declare it.
            throw new RuntimeException(e);
        }
    }

    // From the intro screen to the main menu, its items slid in
    static void toMenu() throws Exception {
        waitFor("the intro", () -> num("MenuScreen", "state") == 1);
        tap(SELECT);
        menuReady();
    }

    static void menuReady() throws Exception {
        waitFor("the main menu", () -> num("MenuScreen", "state") == 2 && num("GameCanvas", "screen") == 0);
        // The last of the seven items reaching x 240, the screen width, is taken to mean all have
        // slid in.
        waitFor("the menu items to slide in", () -> ((int[]) get("MenuScreen", "itemX"))[6] >= 240);
    }

    // Moves the menu cursor to an item and opens it
    static void open(int item) throws Exception {
        // At most seven DOWNs, one full turn of the menu, so an item that never comes up can't
        // loop forever.
        for (int n = 0; n < 7 && num("MenuScreen", "selectedItem") != item; n++) {
            tap(DOWN);
        }
        tap(SELECT);
    }

    // START from the main menu, through the story page and the battle's loading screen to mission select
    static void toMissionSelect() throws Exception {
        open(0);
        waitFor("the story page", () -> num("MenuScreen", "state") == 13);
        tap(SELECT);
        waitFor("mission select", () -> num("GameCanvas", "screen") == 1 && num("BattleScene", "state") == 1);
    }

    // From mission select through the briefing into play, past GET READY
    static void play() throws Exception {
        tap(SELECT);
        waitFor("the briefing", () -> num("BattleScene", "state") == 5);
        tap(SELECT);
        // Phase 1 means GET READY is over.
        waitFor("play", () -> num("BattleScene", "state") == 3 && num(battle(), "phase") == 1);
    }
}
