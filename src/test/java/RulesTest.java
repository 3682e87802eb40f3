/*
 * Tests the game's rules on its own classes, with no phone running. A BitmapFont built from
 * made-up glyph tables is checked for how it encodes text, where it breaks lines and how wide it
 * measures strings. Other tests cover where the score table inserts a score, and the bit each key
 * maps to.
 */
import com.melrabex.j2me.font.BitmapFont;
import com.melrabex.j2me.rms.RmsDataStore;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

// The rules the game rests on, on its own classes with no phone running.
public class RulesTest {

    // Glyphs A-Z, a-z, 0-9, then symbols; capitals 6 wide, small letters 4, digits 5, symbols 3
    static BitmapFont font() {
        // The table has 64 glyphs: 26 capitals, then 26 small letters, then 10 digits, then '!'
        // and '?' at indexes 62 and 63.
        byte[] codes = new byte[26 + 26 + 10 + 2];
        byte[] widths = new byte[codes.length];
        for (int i = 0; i < 26; i++) {
            codes[i] = (byte) ('A' + i);
            widths[i] = 6;
            codes[26 + i] = (byte) ('a' + i);
            widths[26 + i] = 4;
        }
        for (int i = 0; i < 10; i++) {
            codes[52 + i] = (byte) ('0' + i);
            widths[52 + i] = 5;
        }
        codes[62] = '!';
        codes[63] = '?';
        widths[62] = widths[63] = 3;
        return new BitmapFont("/none.png", (byte) 10, (byte) 2, codes, widths, widths, new int[codes.length],
                new int[codes.length], (byte) 62, (byte) 1, 240, 320);
    }

    @Test
    public void fontEncodesLettersDigitsSymbolsBreaksAndSpaces() {
        // 'A' encodes as 0, 'a' as 26, a space as 125, '9' as 61, '^' as 126, '?' as 63 and '!' as
        // 62. '~', which is not in the table, encodes as -1.
        assertArrayEquals(new byte[] {0, 26, 125, 52 + 9, 126, 63, 62, -1},
                font().encodeText("Aa 9^?!~"));
    }

    @Test
    public void fontWrapsAtSpacesAndBreaks() {
        BitmapFont font = font();
        // "AB CD EF": each word 14 wide with its spacing, a space 4
        assertArrayEquals(new int[] {0, 6}, font.computeLineStarts(font.encodeText("AB CD EF"), 34));
        // Each '^' ends a line, so new lines start just after the carets, at indexes 3 and 6,
        // however wide the line may be.
        assertArrayEquals(new int[] {0, 3, 6}, font.computeLineStarts(font.encodeText("AB^CD^EF"), 200));
        assertArrayEquals("a line that fits stays whole", new int[] {0}, font.computeLineStarts(font.encodeText("AB CD"), 200));
    }

    @Test
    public void fontMeasuresUnknownCharactersAsSpaces() {
        BitmapFont font = font();
        // 'A' measures 7, its 6 plus 1 of spacing. The unknown '~' counts as a space of 4, and the
        // space itself is 4.
        assertEquals(7 + 4 + 4, font.stringWidth("A~ "));
    }

    @Test
    public void scoreTableInsertsInOrderAndDropsTheLast() {
        RmsDataStore table = new RmsDataStore("none");
        table.scores = new int[] {500, 400, 300, 200, 100};
        // 501 beats the top score of 500, so it goes first.
        assertEquals(0, table.findInsertIndex(501));
        // A score equal to an existing one goes below it, so 200 lands at index 4.
        assertEquals("a tie goes below", 4, table.findInsertIndex(200));
        // 100 only ties the last entry and would go below it, so it earns no place.
        assertEquals("not good enough", -1, table.findInsertIndex(100));
        // Inserting at index 1 shifts the lower entries down and drops the last one.
        table.insertEntry(1, 450, "bob");
        assertArrayEquals(new int[] {500, 450, 400, 300, 200}, table.scores);
        // "bob" is inserted among the names this constructor starts with, and the last name is
        // dropped.
        assertArrayEquals(new String[] {"WE", "bob", "ARE", "CCC", "DDD"}, table.names);
    }

    @Test
    public void keysMapToTheBitsTheGameTests() {
        int[] keys = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', -1, -2, -3, -4, -5, -6, -7, -8, '*', '#'};
        int all = 0;
        for (int i = 0; i < keys.length; i++) {
            int bit = GameCanvas.keyToMask(keys[i]);
            // No two keys may share a bit, so the OR of all masks so far must have none of the new
            // key's bits.
            assertEquals("one bit for each key", 0, all & bit);
            all |= bit;
        }
        // The paired keys get separate bits, so select with '5', UP with '2' and DOWN with '8' OR
        // to these values.
        assertEquals("select and 5 fire the middle window", 0x4020, GameCanvas.keyToMask(-5) | GameCanvas.keyToMask('5'));
        assertEquals("up and 2", 0x404, GameCanvas.keyToMask(-1) | GameCanvas.keyToMask('2'));
        assertEquals("down and 8", 0x900, GameCanvas.keyToMask(-2) | GameCanvas.keyToMask('8'));
        assertEquals("left soft key", 0x8000, GameCanvas.keyToMask(-6));
        assertEquals("right soft key", 0x10000, GameCanvas.keyToMask(-7));
        // A key with no mapping gives 0.
        assertEquals(0, GameCanvas.keyToMask('x'));
    }
}
