/*
 * Checks the start-up and main menu screens on a live phone, and two static MenuScreen helpers
 * called by reflection. Name order runs j1, j2, j3, j5 and j7 first, then scoreTable..., then
 * wrapText.... The j tests share the phone and each returns to the menu with menuReady. The last
 * two do not depend on the screen, except that the score parser writes the static names, scores
 * and scoresLoaded fields.
 */
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @BeforeClass
    public static void startPhone() {
        Phone.start();
    }

    @Test
    public void j1StartLoadsAndSeedsTheRecordStore() throws Exception {
        assertEquals("loading screen first", 0, Phone.num("MenuScreen", "state"));
        // Unlike the other test classes, this one does not call toMenu in startPhone, so j1 still
        // sees the loading screen (state 0) first. A nonzero playerLevel shows the record store
        // has been read.
        Phone.waitFor("the intro, the record store read", () -> Phone.num("MenuScreen", "state") == 1 && Phone.num("MenuScreen", "playerLevel") != 0);
        assertNotNull(Phone.get("BattleScene", "windowImage"));
        assertNotNull("the two-frame carrier", Phone.get("BattleScene", "vehicleImage"));
        assertNotNull(((Object[]) Phone.get("GameCanvas", "fonts"))[2]);
        Object store = Phone.get("MenuScreen", "store");
        // The score table on a new record store holds these five default names and scores.
        assertArrayEquals(new String[] {"Roger", "David", "William", "Frank", "Joe"}, (String[]) Phone.get(store, "names"));
        assertArrayEquals(new int[] {6000, 5800, 5200, 3100, 1500}, (int[]) Phone.get(store, "scores"));
        assertEquals(1, Phone.num("MenuScreen", "playerLevel"));
        RecordStore saved = RecordStore.openRecordStore("UrbanWars", false);
        // Seeding a new store writes exactly one record.
        assertEquals(1, saved.getNumRecords());
        saved.closeRecordStore();
    }

    @Test
    public void j2MenuMovesAmongItsItems() throws Exception {
        Phone.toMenu();
        assertEquals(0, Phone.num("MenuScreen", "selectedItem"));
        Phone.tap(Phone.UP);
        // The menu has seven items, 0 to 6, and UP from 0 goes round to 6.
        assertEquals("up from START wraps to EXIT", 6, Phone.num("MenuScreen", "selectedItem"));
        Phone.tap(Phone.DOWN);
        // DOWN goes round from 6 back to 0, and '8' moves down like DOWN, so the cursor ends on
        // item 1.
        Phone.tap('8');
        assertEquals(1, Phone.num("MenuScreen", "selectedItem"));
        Phone.tap(Phone.SELECT);
        assertEquals("CONTROLS opens", 3, Phone.num("MenuScreen", "state"));
        Phone.tap(Phone.SOFT_RIGHT);
        Phone.menuReady();
    }

    @Test
    public void j3ControlsWrapsItsText() throws Exception {
        // open taps DOWN, at most seven times, until the cursor is on the item, then taps SELECT.
        Phone.open(1);
        assertEquals(3, Phone.num("MenuScreen", "state"));
        byte[] text = (byte[]) Phone.get("MenuScreen", "wrappedBytes");
        int[] lines = (int[]) Phone.get("MenuScreen", "wrappedLineStarts");
        // The page text is kept as one byte per character, with each '^' marking a line break, so
        // the byte count equals the string length.
        assertEquals("Press 1-9 to shoot at the corresponding windows. ^Press * or # to reload. ^Collect armour and health bonuses to survive! ^Don't shoot civilians and your own troops!".length(), text.length);
        assertTrue("several lines", lines.length > 4);
        Phone.tap(Phone.SOFT_RIGHT);
        Phone.menuReady();
    }

    @Test
    public void j5TopScoreShowsTheStoredTable() throws Exception {
        Phone.open(3);
        assertEquals(5, Phone.num("MenuScreen", "state"));
        Phone.tap(Phone.SOFT_RIGHT);
        Phone.menuReady();
    }

    @Test
    public void j7AboutScrollsWhileHeld() throws Exception {
        Phone.open(5);
        assertEquals(7, Phone.num("MenuScreen", "state"));
        // Holding DOWN for 500 ms scrolls the text up, giving an offset below -20.
        Phone.press(Phone.DOWN);
        Phone.sleep(500);
        Phone.release(Phone.DOWN);
        Phone.sleep(200);
        int scrolled = Phone.num("MenuScreen", "scrollOffset");
        assertTrue("scrolled down: " + scrolled, scrolled < -20);
        // Holding UP for 1500 ms must bring the offset back to exactly 0, so scrolling stops at
        // the top.
        Phone.press(Phone.UP);
        Phone.sleep(1500);
        Phone.release(Phone.UP);
        Phone.sleep(200);
        assertEquals("back at the top", 0, Phone.num("MenuScreen", "scrollOffset"));
        Phone.tap(Phone.SOFT_RIGHT);
        Phone.menuReady();
    }

    @Test
    public void wrapTextBreaksAtCaretsAndKeepsLinesNarrow() throws Exception {
        Method wrap = Phone.type("MenuScreen").getDeclaredMethod("wrapText", String.class, int.class);
        // The '^' forces a break, so the first line is "one " with its trailing space.
        Vector lines = (Vector) wrap.invoke(null, "one ^two three four five six seven eight nine", 80);
        assertEquals("one ", lines.elementAt(0));
        String joined = "";
        for (int i = 1; i < lines.size(); i++) {
            // Each later line, trimmed, must measure under 70 pixels in the small system font,
            // although the width passed in is 80.
            assertTrue(lines.elementAt(i) + " fits", Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth(((String) lines.elementAt(i)).trim()) < 70);
            joined += lines.elementAt(i);
        }
        assertTrue("wrapped", lines.size() > 3);
        // Joining the lines gives the words back with their spaces, so wrapping drops no
        // characters.
        assertEquals("two three four five six seven eight nine", joined);
    }

    @Test
    public void scoreTableParsesPairsAndTheEmptyAnswer() throws Exception {
        Method parse = Phone.type("MenuScreen").getDeclaredMethod("parseScoreTable", String.class);
        parse.setAccessible(true);
        // Fields are split on "~~" and the trailing CRLF is ignored. Rows with no pair are filled
        // with "empty" and "--".
        parse.invoke(null, "al~~900~~bob~~300~~\r\n");
        assertArrayEquals(new String[] {"al", "bob", "empty"}, java.util.Arrays.copyOf((String[]) Phone.get("MenuScreen", "names"), 3));
        assertArrayEquals(new String[] {"900", "300", "--"}, java.util.Arrays.copyOf((String[]) Phone.get("MenuScreen", "scores"), 3));
        // The answer "null~~null" gives an empty table.
        parse.invoke(null, "null~~null");
        assertEquals("empty", ((String[]) Phone.get("MenuScreen", "names"))[0]);
        assertEquals("--", ((String[]) Phone.get("MenuScreen", "scores"))[0]);
        // Clearing scoresLoaded undoes the flag this test's parsing may have left set.
        Phone.set("MenuScreen", "scoresLoaded", false);
    }
}
