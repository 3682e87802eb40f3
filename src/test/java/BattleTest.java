/*
 * Plays one game through the headless phone with key taps, reading and setting the game's fields
 * by reflection through Phone. It covers mission select, a kill and a reload, the kill quota, a
 * mission lost to civilian kills, pausing and hiding, aborting with a save, and the unlock after a
 * restart. The tests run in name order and share the phone started once in startPhone, so each
 * depends on the screen and record store the previous test left. Running one test alone, or
 * renaming tests so their order changes, breaks that chain. Counters such as killCount and
 * civilianKills are set directly so an outcome comes without playing for it.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

// One game played through, in order: each test goes on from where the one before left the phone.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {

    // The keypad key of each window, windows numbered from the bottom row up
    static final String KEYS = "789456123";

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
        // toMenu waits for the intro and taps SELECT, then waits until the last menu item has slid
        // fully in, so the first test starts on a settled main menu.
        Phone.toMenu();
    }

    @Test
    public void t1NewGameOpensTheUnlockedMissionsAndTheBriefing() throws Exception {
        Phone.toMissionSelect();
        assertEquals(1, Phone.num("BattleScene", "level"));
        // On a new record store only mission 1 is unlocked, so DOWN leaves the level at 1.
        Phone.tap(Phone.DOWN);
        assertEquals("only mission 1 is unlocked", 1, Phone.num("BattleScene", "level"));
        // A digit key does not choose a mission on this screen.
        Phone.tap('2');
        assertEquals(1, Phone.num("BattleScene", "level"));
        Phone.play();
        // Each mission starts with a full clip of 10.
        assertEquals(10, Phone.num(Phone.battle(), "ammo"));
    }

    @Test
    public void t2ShotsKillEnemiesAndTheQuotaSlidesOn() throws Exception {
        Object battle = Phone.battle();
        Object[] windows = (Object[]) Phone.get(battle, "windows");
        boolean[] closing = (boolean[]) Phone.get(battle, "closing");
        byte[] age = (byte[]) Phone.get(battle, "ageTimer");
        // A one-element array lets the lambda pass the chosen window out, since a lambda can only
        // capture effectively final locals.
        int[] target = new int[1];
        // The arrays are the battle's own live arrays, so each poll (every 20 ms, for up to 15 s)
        // sees the current windows. The check looks for a window holding a man of style 2 that is
        // neither shot nor closing and whose age is under 20.
        Phone.waitFor("an enemy in a window", () -> {
            for (int i = 0; i < 9; i++) {
                Object man = windows[i];
                if (man != null && !closing[i] && age[i] < 20 && Phone.num(man, "style") == 2 && !(Boolean) Phone.get(man, "shot")) {
                    target[0] = i;
                    return true;
                }
            }
            return false;
        });
        // KEYS maps a window index to its key. Index 0 is '7' and index 8 is '3', so window 4 is
        // '5'.
        Phone.tap(KEYS.charAt(target[0]));
        assertEquals(1, Phone.num(battle, "killCount"));
        assertEquals(9, Phone.num(battle, "ammo"));
        // The score is read from a static field and reaches 10 only some time after the kill, so
        // the test polls it rather than asserting it at once.
        Phone.waitFor("the kill to score", () -> Phone.num("BattleScene", "score") == 10);
        // '#' reloads the clip from 9 back to 10.
        Phone.tap('#');
        assertEquals(10, Phone.num(battle, "ammo"));

        // Setting killCount to 40 meets mission 1's quota without playing for it. The battle then
        // moves on to mission 2's briefing (state 5).
        Phone.set(battle, "killCount", 40);
        Phone.waitFor("mission 2's briefing", () -> Phone.num("BattleScene", "state") == 5);
        assertEquals(2, Phone.num("BattleScene", "level"));
        Phone.tap(Phone.SELECT);
        Phone.waitFor("play", () -> Phone.num("BattleScene", "state") == 3 && Phone.num(battle, "phase") == 1);
        // Health falls below 54, the value EndingsTest writes back to keep the player alive.
        Phone.waitFor("an enemy to hurt the player", () -> Phone.num(battle, "health") < 54);
    }

    @Test
    public void t3TooManyCiviliansEndTheMission() throws Exception {
        Object battle = Phone.battle();
        // civilianKills is a byte field, so the value must be a Byte. Field.set does not narrow a
        // boxed Integer into a byte and throws IllegalArgumentException instead.
        Phone.set(battle, "civilianKills", (byte) 5);
        Phone.waitFor("the outcome", () -> Phone.num("BattleScene", "state") == 6);
        assertEquals(2, Phone.num(battle, "endCode"));
        assertFalse((Boolean) Phone.get("GameCanvas", "gameStarted"));
        Phone.tap(Phone.SELECT);
        Phone.menuReady();
        // Mission 2, reached in the previous test, now counts as the player's level even though it
        // was lost.
        assertEquals("the mission reached counts", 2, Phone.num("MenuScreen", "playerLevel"));
    }

    @Test
    public void t4PauseMenuAndHidingPauseTheBattle() throws Exception {
        Phone.toMissionSelect();
        // With missions 1 and 2 unlocked, UP from 1 goes round to 2.
        Phone.tap(Phone.UP);
        assertEquals("up from mission 1 wraps to the last unlocked", 2, Phone.num("BattleScene", "level"));
        Phone.play();
        Phone.tap(Phone.SOFT_RIGHT);
        assertEquals("paused", 4, Phone.num("BattleScene", "state"));
        Phone.tap(Phone.SELECT);
        assertEquals("RESUME", 3, Phone.num("BattleScene", "state"));

        // Calling pauseApp the way the phone does when the game is hidden must also pause the
        // battle.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals("hidden", 4, Phone.num("BattleScene", "state"));
        // Two DOWNs and SELECT in the pause menu lead back to the main menu, whose first item
        // becomes RESUME while a battle is kept.
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.SELECT);
        Phone.menuReady();
        assertEquals("RESUME", ((String[]) Phone.get("MenuScreen", "menuItems"))[0]);
        Phone.tap(Phone.SELECT);
        assertEquals(1, Phone.num("GameCanvas", "screen"));
        assertEquals(3, Phone.num("BattleScene", "state"));
    }

    @Test
    public void t5ExitFromPauseAsksAndYesSavesProgress() throws Exception {
        Phone.tap(Phone.SOFT_RIGHT);
        Phone.tap(Phone.UP);
        Phone.tap(Phone.SELECT);
        assertEquals("ABORT MISSION ?", 8, Phone.num("MenuScreen", "state"));
        // The dialog's text is wrapped as one byte per character, and "ABORT MISSION ?" has 15.
        assertEquals("its text", 15, ((byte[]) Phone.get("MenuScreen", "wrappedBytes")).length);
        assertEquals(0, Phone.num("GameCanvas", "screen"));
        Phone.tap(Phone.SOFT_RIGHT);
        assertEquals("NO goes back to the pause menu", 1, Phone.num("GameCanvas", "screen"));
        assertEquals(4, Phone.num("BattleScene", "state"));

        Phone.tap(Phone.UP);
        Phone.tap(Phone.SELECT);
        // The current MIDlet is kept so the test can tell when the phone no longer runs it.
        Object midlet = Phone.midlet();
        Phone.tap(Phone.SOFT_LEFT);
        Phone.waitFor("the MIDlet to end", () -> Phone.midlet() != midlet);
        // Opening with false does not create the store, so it throws if the game wrote nothing.
        RecordStore saved = RecordStore.openRecordStore("UrbanWars", false);
        // Record 1 holds the mission reached as an int, then the sound setting as a boolean.
        DataInputStream record = new DataInputStream(new ByteArrayInputStream(saved.getRecord(1)));
        saved.closeRecordStore();
        assertEquals("the mission reached", 2, record.readInt());
        assertFalse("the sound setting", record.readBoolean());
    }

    @Test
    public void t6NextStartUnlocksTheMissionsReached() throws Exception {
        // restart starts the MIDlet again in the same phone, so it reads the record saved in t5.
        Phone.restart();
        Phone.toMenu();
        assertEquals(2, Phone.num("MenuScreen", "playerLevel"));
        Phone.toMissionSelect();
        Phone.tap(Phone.UP);
        assertEquals(2, Phone.num("BattleScene", "level"));
        Phone.tap(Phone.DOWN);
        assertEquals(1, Phone.num("BattleScene", "level"));
    }
}
