/*
 * Runs the score flow against a ScoreServer on this machine: a new high score entered by
 * multi-tap, kept in the local table, submitted, downloaded into the Hall of Fame, and then a
 * failed download once the server is stopped. The server address reaches the game through the
 * urbanwars.server system property, set before the phone starts. The tests run in name order on
 * one phone and one server. Each test starts where the previous one left off, and the server keeps
 * every score sent to it.
 */
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

// A new high score named, kept, sent to the score server and read back from it, in order.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoreTest {

    static HttpServer server;

    @BeforeClass
    public static void startPhoneAndServer() throws Exception {
        // Port 0 lets the system choose a free port, which is then read back from the server's
        // address.
        server = ScoreServer.start(0);
        System.setProperty("urbanwars.server", "http://127.0.0.1:" + server.getAddress().getPort());
        Phone.start();
        Phone.toMenu();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    static void endGameWithScore(int score) throws Exception {
        Phone.toMissionSelect();
        Phone.play();
        // score is a static field, so it is set directly. A health of 0 then ends the game at once
        // with that score.
        Phone.set("BattleScene", "score", score);
        Phone.set(Phone.battle(), "health", 0);
        Phone.waitFor("the outcome", () -> Phone.num("BattleScene", "state") == 6);
        Phone.tap(Phone.SELECT);
    }

    @Test
    public void t1NewHighScoreIsNamedByMultiTapAndKept() throws Exception {
        // 7000 beats the top stored score of 6000, so the game opens name entry (state 10).
        endGameWithScore(7000);
        assertEquals("name entry", 10, Phone.num("MenuScreen", "state"));
        Phone.tap('0');
        assertEquals("the first key starts a letter", "0", typed());
        // '*' deletes the last letter, here emptying the name.
        Phone.tap('*');
        Phone.tap('0');
        assertEquals("so does the key pressed again once * has emptied the name", "0", typed());
        Phone.tap('*');
        // Multi-tap: '2' twice gives 'b', '6' three times gives 'o', and one '2' gives 'a', so the
        // name reads "boa".
        Phone.tap('2');
        Phone.tap('2');
        Phone.tap('6');
        Phone.tap('6');
        Phone.tap('6');
        Phone.tap('2');
        assertEquals("boa", typed());
        // '*' removes the 'a'. The two '2's that follow start a new letter and end on 'b', making
        // "bob".
        Phone.tap('*');
        Phone.tap('2');
        Phone.tap('2');
        assertEquals("after * the same key starts a new letter", "bob", typed());
        Phone.tap(Phone.SOFT_LEFT);
        assertEquals("compete page", 11, Phone.num("MenuScreen", "state"));
        Object store = Phone.get("MenuScreen", "store");
        // "bob" goes to the top, and the old last entry, Joe, drops off.
        assertArrayEquals(new String[] {"bob", "Roger", "David", "William", "Frank"}, (String[]) Phone.get(store, "names"));
        assertEquals(7000, ((int[]) Phone.get(store, "scores"))[0]);
        assertEquals("PLAY AGAIN", ((String[]) Phone.get("MenuScreen", "menuItems"))[0]);
    }

    @Test
    public void t2CompetePageSubmitsTheScore() throws Exception {
        // SOFT_LEFT on the compete page sends the score and returns to the main menu.
        Phone.tap(Phone.SOFT_LEFT);
        Phone.menuReady();
        URL show = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/wapsite/ShowScore.asp?game=UrbanWars&series=60&top=10");
        // The submit may arrive later, so the test polls the server's top-10 list until it reads
        // exactly "bob~~7000~~".
        Phone.waitFor("the server to keep the score", () -> read(show).equals("bob~~7000~~"));
    }

    @Test
    public void t3HallOfFameDownloadsTheTable() throws Exception {
        Phone.open(4);
        assertEquals(6, Phone.num("MenuScreen", "state"));
        Phone.tap(Phone.SOFT_LEFT);
        Phone.waitFor("the table", () -> (Boolean) Phone.get("MenuScreen", "scoresLoaded"));
        assertEquals("bob", ((String[]) Phone.get("MenuScreen", "names"))[0]);
        assertEquals("7000", ((String[]) Phone.get("MenuScreen", "scores"))[0]);
        // The server holds only one score, so row 1 of the downloaded table reads "empty".
        assertEquals("empty", ((String[]) Phone.get("MenuScreen", "names"))[1]);
        Phone.tap(Phone.SOFT_RIGHT);
        Phone.menuReady();
        // Leaving the Hall of Fame clears scoresLoaded, so the next visit downloads again.
        assertFalse((Boolean) Phone.get("MenuScreen", "scoresLoaded"));

        server.stop(0);
        Phone.open(4);
        Phone.tap(Phone.SOFT_LEFT);
        // With the server stopped, a download task exists but scoresReady stays false, and the
        // page shows its text instead of a table.
        Phone.waitFor("the download to fail and the page to fall back to its text",
                () -> Phone.get("MenuScreen", "scoreTask") != null && !(Boolean) Phone.get("MenuScreen", "scoresReady"));
        assertFalse((Boolean) Phone.get("MenuScreen", "scoresLoaded"));
        Phone.tap(Phone.SOFT_RIGHT);
        Phone.menuReady();
    }

    @Test
    public void t4ANewHighScoreLeavesTheTopNameAlone() throws Exception {
        // The stored table is now bob 7000, Roger 6000, David 5800, William 5200 and Frank 3100.
        // 4000 beats only Frank, so it gets name entry without touching row 0.
        endGameWithScore(4000);
        assertEquals("name entry", 10, Phone.num("MenuScreen", "state"));
        assertEquals("bob", ((String[]) Phone.get(Phone.get("MenuScreen", "store"), "names"))[0]);
        Phone.tap(Phone.SOFT_RIGHT);
        Phone.menuReady();
    }

    static String typed() throws Exception {
        // The name being typed is read from the menu object held by the canvas.
        return Phone.get(Phone.get(Phone.canvas(), "menu"), "nameBuffer").toString();
    }

    static String read(URL url) throws Exception {
        InputStream in = url.openStream();
        // The "\A" delimiter makes the whole response body one token.
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return text;
    }
}
