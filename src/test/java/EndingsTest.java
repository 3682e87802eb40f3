/*
 * Checks how missions end, and that a bonus left to time out releases its window. The test sets
 * playerLevel to 6 so every mission can be chosen, then forces each outcome by writing the
 * battle's counters. The tests share one phone and run in name order, each returning to the main
 * menu for the next. endingOf waits for the outcome screen (state 6) and returns the battle's
 * endCode, which the assertions compare with the ending each message names.
 */
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// How missions end, and a bonus window's life, with all six unlocked.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndingsTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
        Phone.toMenu();
        // Raising playerLevel after the menu appears unlocks all six missions for the mission
        // select screens that follow.
        Phone.set("MenuScreen", "playerLevel", 6);
    }

    static void missionSelect(int level) throws Exception {
        Phone.toMissionSelect();
        // UP steps through the unlocked missions until the wanted level shows; with all six
        // unlocked, every level 1 to 6 is reachable this way.
        while (Phone.num("BattleScene", "level") != level) {
            Phone.tap(Phone.UP);
        }
    }

    static int endingOf(Object battle) throws Exception {
        Phone.waitFor("the outcome", () -> Phone.num("BattleScene", "state") == 6);
        return Phone.num(battle, "endCode");
    }

    @Test
    public void t1MissionOneForgivesCiviliansButNotLostHealth() throws Exception {
        missionSelect(1);
        Phone.play();
        Object battle = Phone.battle();
        Phone.set(battle, "civilianKills", (byte) 5);
        // The 300 ms sleep gives the battle time to react; five civilian kills leave mission 1
        // running, while in BattleTest they ended mission 2.
        Phone.sleep(300);
        assertEquals("still playing", 3, Phone.num("BattleScene", "state"));
        Phone.set(battle, "health", 0);
        assertEquals("KIA", 1, endingOf(battle));
        Phone.tap(Phone.SELECT);
        Phone.menuReady();
    }

    @Test
    public void t2MissionFourEndsInAFinalStageAndPunishesShootingOwnTroops() throws Exception {
        missionSelect(4);
        Phone.play();
        Object battle = Phone.battle();
        // A killCount of 130 only sets finalStage on mission 4. The mission ends when shotCount is
        // also set, which moves play on to mission 5's briefing.
        Phone.set(battle, "killCount", 130);
        Phone.waitFor("the final stage", () -> (Boolean) Phone.get(battle, "finalStage"));
        assertEquals("the quota alone doesn't end mission 4", 3, Phone.num("BattleScene", "state"));
        Phone.set(battle, "shotCount", (byte) 5);
        Phone.waitFor("mission 5's briefing", () -> Phone.num("BattleScene", "state") == 5);
        assertEquals(5, Phone.num("BattleScene", "level"));
        Phone.tap(Phone.SELECT);
        Phone.waitFor("play", () -> Phone.num("BattleScene", "state") == 3);
        // Three troop kills end mission 5 with endCode 3.
        Phone.set(battle, "troopKills", (byte) 3);
        assertEquals("own troops shot", 3, endingOf(battle));
        Phone.tap(Phone.SELECT);
        Phone.menuReady();
    }

    @Test
    public void t3MissionSixWonShowsTheVictory() throws Exception {
        missionSelect(6);
        Phone.play();
        Object battle = Phone.battle();
        // On mission 6, shotCount 5 alone gives endCode 5. SELECT then opens the victory screen
        // (state 8) with its background image loaded.
        Phone.set(battle, "shotCount", (byte) 5);
        assertEquals("MISSION SUCCESSFUL", 5, endingOf(battle));
        Phone.tap(Phone.SELECT);
        assertEquals("the victory screen", 8, Phone.num("BattleScene", "state"));
        assertTrue(Phone.get("BattleScene", "backgroundImage") != null);
        Phone.tap(Phone.SELECT);
        Phone.menuReady();
    }

    @Test
    public void t4ABonusLeftToTimeOutKeepsTheCountOfOpenWindowsAndFreesItsWindow() throws Exception {
        missionSelect(5);
        Phone.play();
        Object battle = Phone.battle();
        // The test gives a bonus up to two minutes to appear.
        long end = System.currentTimeMillis() + 120000;
        while (!(Boolean) Phone.get(battle, "targetPending")) {
            assertTrue("a bonus within two minutes", System.currentTimeMillis() < end);
            // Health is written back to 54 every 20 ms so the player cannot die while the test
            // waits for a bonus.
            Phone.set(battle, "health", 54);
            Phone.sleep(20);
        }
        int window = Phone.num(battle, "targetWindow");
        boolean[] opening = (boolean[]) Phone.get(battle, "opening");
        boolean[] exposed = (boolean[]) Phone.get(battle, "exposed");
        boolean[] closing = (boolean[]) Phone.get(battle, "closing");
        // The three flag arrays are live, so the wait ends once targetPending is false and the
        // bonus's window is neither exposed nor closing.
        Phone.waitFor("the bonus to time out and its window to close",
                () -> !(Boolean) Phone.get(battle, "targetPending") && !exposed[window] && !closing[window]);
        // Pausing freezes the battle, so windowTimers and the three flag arrays are read while
        // nothing moves.
        Phone.tap(Phone.SOFT_RIGHT);
        assertEquals("paused", 4, Phone.num("BattleScene", "state"));
        assertEquals("the window can open again", 0, ((byte[]) Phone.get(battle, "windowTimers"))[window]);
        // Every window that is opening, exposed or closing counts as open, and that count must
        // equal activeCount. For example, two windows opening and one closing must give 3.
        int open = 0;
        for (int i = 0; i < 9; i++) {
            if (opening[i] || exposed[i] || closing[i]) {
                open++;
            }
        }
        assertEquals("windows open", open, Phone.num(battle, "activeCount"));
    }
}
