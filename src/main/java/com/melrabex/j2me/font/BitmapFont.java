/*
 * Draws text from a single glyph-sheet image, where each glyph index has a width, a height and an
 * offset into the sheet. A glyph is drawn by clipping to its cell and drawing the whole sheet
 * shifted so that cell lands at the cursor. The constructor finds where the A–Z, a–z and 0–9 runs
 * start in charCodes. charIndex maps those characters by offset and finds any other character by
 * scanning from firstSymbol. drawText draws a String directly. For wrapped text, encodeText turns
 * the text into glyph codes, computeLineStarts splits them into lines and drawWrapped draws a
 * window of those lines. Code 125 is a space and 126 a forced break.
 */
package com.melrabex.j2me.font;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

    public BitmapFont(String imagePath, byte lineHeight, byte lineSpacing, byte charCodes[], byte widths[],
            byte heights[], int offsetX[], int offsetY[],
            byte firstSymbol, byte letterSpacing, int fullWidth, int fullHeight) {
        // -1 marks a run that was not found.
        rangeStarts = (new byte[]{
            -1, -1, -1, -1
        });
        this.charCodes = charCodes;
        this.lineHeight = lineHeight;
        this.lineSpacing = lineSpacing;
        this.widths = widths;
        this.heights = heights;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.letterSpacing = letterSpacing;
        this.fullWidth = fullWidth;
        this.fullHeight = fullHeight;
        // Slot 3 holds where the linear search for characters outside the three runs begins.
        rangeStarts[3] = firstSymbol;
        // Locate where the A-Z, a-z and 0-9 runs begin in the glyph table
        for (byte index = 0; index < charCodes.length; index++) {
            // Each run is assumed to be contiguous. Skipping 25, plus the loop's own step, jumps
            // past all 26 letters; 9 plus one step skips the 10 digits.
            if (charCodes[index] == 'A') {
                rangeStarts[0] = index;
                index += 25;
            } else if (charCodes[index] == 'a') {
                rangeStarts[1] = index;
                index += 25;
            } else if (charCodes[index] == '0') {
                rangeStarts[2] = index;
                index += 9;
            }
        }

        try {
            image = Image.createImage(imagePath);
        } catch (Exception e) {
            // If the image fails to load, the failure is printed and image stays null.
            System.out.println("Can't create font image");
        }
    }

    public final void drawText(Graphics g, String text, int x, int y, int anchor, boolean fullClip) {
        // The width uses charWidth, so characters without a glyph count 4 px.
        int width = stringWidth(text);
        // For example, centring 40 px of text at x = 100 starts it at 80. VCENTER and BOTTOM move
        // y by half of or all of lineHeight.
        if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
            x -= width / 2;
        } else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
            x -= width;
        }
        if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
            y -= lineHeight / 2;
        } else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
            y -= lineHeight;
        }
        int cursorX = x;
        for (int index = 0; index < text.length(); index++) {
            int glyph;
            if ((glyph = charIndex(text.charAt(index))) != -1) {
                // The clip is reset before each glyph because clipRect intersects with the current
                // clip. Without the reset, each glyph's cell would narrow the next one.
                if (!fullClip) {
                    g.setClip(clipX, clipY, clipWidth, clipHeight);
                } else {
                    g.setClip(0, 0, fullWidth, fullHeight);
                }
                g.clipRect(cursorX, y, widths[glyph], heights[glyph]);
                g.drawImage(image, cursorX - offsetX[glyph], y - offsetY[glyph], Graphics.TOP | Graphics.LEFT);
                cursorX += widths[glyph] + letterSpacing;
            } else {
                // A character with no glyph advances 4 px and adds no letter spacing.
                cursorX += 4;
            }
        }

        // Leaves the clip at the full area, whichever clip mode was used.
        g.setClip(0, 0, fullWidth, fullHeight);
    }

    private final int charIndex(char c) {
        if (c >= 'A' && c <= 'Z') {
            // The index is the run start plus the offset; if the run starts at index 10, 'C' gives
            // 12.
            return rangeStarts[0] + (c - 'A');
        }
        if (c >= 'a' && c <= 'z') {
            return rangeStarts[1] + (c - 'a');
        }
        if (c >= '0' && c <= '9') {
            return rangeStarts[2] + (c - '0');
        }
        // A firstSymbol outside the table means no other characters can be found.
        if (rangeStarts[3] < 0 || rangeStarts[3] >= charCodes.length) {
            return -1;
        }
        int index;
        // Compares each entry with the character cut to a byte.
        for (index = rangeStarts[3]; index < charCodes.length && charCodes[index] != (byte) c;
                index++) {
        }
        if (index >= charCodes.length) {
            index = -1;
        }
        return index;
    }

    public final void clipRegion(int x, int y, int width, int height) {
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
    }

    // Converts text to glyph indices; '^' becomes 126 (line break) and ' ' becomes 125 (space)
    public final byte[] encodeText(String text) {
        byte codes[] = new byte[text.length()];
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '^') {
                codes[i] = 126;
            } else {
                char c;
                if ((c = text.charAt(i)) == ' ') {
                    codes[i] = 125;
                } else {
                    // A character with no glyph becomes -1, which the width and drawing code
                    // treats as a 4 px gap, like a space.
                    codes[i] = (byte) charIndex(c);
                }
            }
        }

        return codes;
    }

    // Splits encoded text into lines no wider than maxWidth and returns the start index of each line
    public final int[] computeLineStarts(byte codes[], int maxWidth) {
        // lineWidth is the width of the current line and wordWidth the width since the last space.
        // lastBreak is the index of the last break point and lineStart a start index that may not
        // be pushed yet. wrapped means a width overflow is pending, and afterBreak means the last
        // separator was a '^'.
        IntList lineStarts = new IntList();
        lineStarts.push(0);
        int wrapped = 0;
        int afterBreak = 0;
        int lineStart = 0;
        int wordWidth = 0;
        int lastBreak = -1;
        int lineWidth = 0;
        for (int index = 0; index < codes.length; index++) {
            // A space in an empty line counts 4 px. It also starts a new line after itself when it
            // follows a glyph and the last separator was not a '^'. A space that would reach
            // maxWidth starts a new line after itself. Otherwise the space adds 4 px, and the next
            // word starts after it.
            if (codes[index] == 125) {
                if (wrapped == 0 || lineStart == lineStarts.peek()) {
                    if (lineWidth == 0) {
                        wordWidth = 0;
                        lineWidth += 4;
                        lastBreak = index;
                        lineStart = index + 1;
                        if (!lineStarts.isEmpty() && index != 0 && codes[index - 1] != 125 && afterBreak == 0) {
                            lineStarts.push(lineStart);
                            lineWidth = 0;
                        }
                    } else if (lineWidth + 4 >= maxWidth) {
                        lineWidth = 0;
                        wordWidth = 0;
                        lastBreak = index;
                        lineStart = index + 1;
                        lineStarts.push(lineStart);
                    } else if (lineWidth + 4 < maxWidth) {
                        wordWidth = 0;
                        lineStart = index + 1;
                        lineWidth += 4;
                    }
                } else {
                    // After an overflow whose start was not pushed, the overflowing word's start
                    // becomes a line start. The new line then holds that word plus this space.
                    lineStarts.push(lineStart);
                    lineWidth = wordWidth + 4;
                    lastBreak = lineStart - 1;
                    lineStart = index + 1;
                    wordWidth = 0;
                }
                wrapped = 0;
                afterBreak = 0;
            } else if (codes[index] == 126) {
                // For example, "AB^CD" pushes 3 here and returns the starts 0 and 3.
                if (wrapped != 0) {
                    lineStarts.push(lineStart);
                    wrapped = 0;
                }
                afterBreak = 1;
                lineWidth = 0;
                wordWidth = 0;
                lastBreak = index;
                lineStart = index + 1;
                lineStarts.push(lineStart);
            } else if (codes[index] >= 0 && codes[index] < charCodes.length) {
                lineWidth += widths[codes[index]] + letterSpacing;
                wordWidth += widths[codes[index]] + letterSpacing;
            } else {
                lineWidth += 4;
                wordWidth += 4;
            }
            // On overflow, the line width restarts at the current character. A new start at this
            // character is pushed only if the previous start was already pushed. continue skips
            // the word check below.
            if (lineWidth > maxWidth) {
                if (codes[index] >= 0 && codes[index] < charCodes.length) {
                    lineWidth = widths[codes[index]] + letterSpacing;
                } else if (codes[index] == 125 || codes[index] == -1) {
                    lineWidth = 4;
                }
                lastBreak = index - 1;
                if (lineStart == lineStarts.peek()) {
                    lineStart = lastBreak + 1;
                    lineStarts.push(lineStart);
                    wordWidth = 0;
                }
                wrapped = 1;
                continue;
            }
            // A single word wider than maxWidth is broken just after the last break point, and its
            // width is summed again from there up to this character.
            if (wordWidth > maxWidth) {
                lineStart = lastBreak + 1;
                lineStarts.push(lineStart);
                wordWidth = 0;
                for (int pos = lineStart; pos <= index; pos++) {
                    if (codes[pos] >= 0 && codes[pos] < charCodes.length) {
                        wordWidth += widths[codes[pos]] + letterSpacing;
                    } else if (codes[pos] == 125 || codes[pos] == -1) {
                        wordWidth += 4;
                    }
                }

                lineWidth = wordWidth;
            }
        }

        // When the text has wrapped, the pending start is recorded if it is missing, taking the
        // smaller of lineStart and lastBreak + 1.
        if (lineStarts.size() > 1 && lastBreak + 1 != lineStarts.peek()) {
            lineStarts.push(lastBreak + 1 >= lineStart ? lineStart : lastBreak + 1);
        }
        // IntList's backing array is exactly as long as the number of pushes, so every entry is a
        // real line start.
        return lineStarts.toArray();
    }

    public final void drawWrapped(Graphics g, byte codes[], int lineStarts[], int x, int y, int firstLine, int lineCount, int anchor,
            boolean fullClip) {
        int cursorX = 0;
        if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
            y -= lineHeight / 2;
        } else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
            y -= lineHeight;
        }
        // Draws lines firstLine to firstLine + lineCount − 1, stopping early at the last line.
        // Each line sits (line − firstLine) × (lineHeight + lineSpacing) below y. With height 10
        // and spacing 2, the third line drawn is 24 px down.
        for (int line = firstLine; line < firstLine + lineCount && line < lineStarts.length; line++) {
            if ((anchor & Graphics.LEFT) == Graphics.LEFT) {
                cursorX = x;
            } else {
                // For anchors other than LEFT, the line is measured from its start to just before
                // the next start, or to the end of the codes for the last line.
                int lineWidth = measureRange(codes, lineStarts[line], line >= lineStarts.length - 1 ? codes.length - 1 : lineStarts[line + 1] - 1);
                if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
                    cursorX = x - lineWidth / 2;
                } else {
                    cursorX = x - lineWidth;
                }
            }
            for (int pos = lineStarts[line]; pos < (line >= lineStarts.length - 1 ? codes.length : lineStarts[line + 1]); pos++) {
                if (codes[pos] >= 0 && codes[pos] < charCodes.length) {
                    if (!fullClip) {
                        g.setClip(clipX, clipY, clipWidth, clipHeight);
                    } else {
                        g.setClip(0, 0, fullWidth, fullHeight);
                    }
                    g.clipRect(cursorX, y + (line - firstLine) * (lineHeight + lineSpacing), widths[codes[pos]],
                            heights[codes[pos]]);
                    g.drawImage(image, cursorX - offsetX[codes[pos]],
                            (y + (line - firstLine) * (lineHeight + lineSpacing)) - offsetY[codes[pos]], Graphics.TOP | Graphics.LEFT);
                    cursorX += widths[codes[pos]] + letterSpacing;
                } else if (codes[pos] == 125 || codes[pos] == -1) {
                    cursorX += 4;
                }
            }

        }

        g.setClip(0, 0, fullWidth, fullHeight);
    }

    public final int charWidth(char c) {
        int glyph;
        if ((glyph = charIndex(c)) == -1) {
            return 4;
        } else {
            return widths[glyph] + letterSpacing;
        }
    }

    public final int stringWidth(String text) {
        int total = 0;
        for (int index = 0; index < text.length(); index++) {
            total += charWidth(text.charAt(index));
        }

        return total;
    }

    /**
     * The range includes both ends.
     */
    private final int measureRange(byte codes[], int from, int to) {
        int total = 0;
        for (int pos = from; pos <= to; pos++) {
            if (codes[pos] >= 0 && codes[pos] < charCodes.length) {
                total += widths[codes[pos]] + letterSpacing;
            } else if (codes[pos] == 125 || codes[pos] == -1) {
                total += 4;
            }
        }

        return total;
    }
    private Image image;
    private byte charCodes[];
    private byte widths[];
    private byte heights[];
    private byte rangeStarts[];
    private byte lineHeight;
    private byte letterSpacing;
    private byte lineSpacing;
    int offsetX[];
    int offsetY[];
    /**
     * These clip fields start at 0, so drawing without fullClip before clipRegion is called clips
     * every glyph to an empty area.
     */
    int clipX;
    int clipY;
    int clipWidth;
    int clipHeight;
    /**
     * Used both as the clip for fullClip drawing and to restore the clip after each draw.
     */
    int fullWidth;
    int fullHeight;
}
