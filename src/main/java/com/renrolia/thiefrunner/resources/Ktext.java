/*
 * Renders text with a bitmap font held in a Sprite whose frames are glyphs. setText word-wraps a
 * string for a box of a given pixel size. It counts the rows first, then fills the static lines
 * array, and records how many rows fit and how tall the shown text is. drawText paints the visible
 * window of rows, starting at scrollLine, left, centred or right aligned, one glyph per
 * fixed-width cell, through drawChar, which maps each character to a frame. The scroll methods
 * move and test that window; all of these share static state, so setText must run before any
 * drawing or scrolling.
 */
package com.renrolia.thiefrunner.resources;

import com.renrolia.thiefrunner.porting.Define;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Static only: there is one layout at a time, and each setText call replaces it.
 */
public class Ktext {

	public static final byte LEFT_ALINGMENT 	= 0;
	public static final byte CENTER_ALINGMENT	= 1;
	public static final byte RIGHT_ALINGMENT	= 2;
	
    
	/**
	 * One wrapped row per entry, built by setText.
	 */
	private static String[] lines 			= null;
    /**
     * Rows in the laid-out text, counted by setText's first pass; it is 1 before any text is set.
     */
    private static byte lineCount 			= 1;
    /**
     * Rows that fit in the box height at a pitch of one and a half glyph heights.
     */
    private static byte visibleLines		= 1;
    /**
     * Glyph cells per row, which is box width divided by glyph width; the byte cast keeps only
     * values up to 127 intact.
     */
    private static byte charsPerLine		= 1;
    /**
     * Index of the first row shown; the scroll methods keep it between 0 and lineCount -
     * visibleLines.
     */
    private static byte scrollLine			= 0;
    /**
     * Pixel height of the rows that will show, set by setText.
     */
    public static int textHeight;
    /**
     * The box width given to the last setText call.
     */
    public static int textWidth;

    /**
     * Paints one character with its top-left at (x, y) by choosing the sprite frame for it; num -1
     * means nothing is painted. Letters of either case share frames 0 to 25, '1' to '9' use 26 to
     * 34 and '0' uses 35, and punctuation has fixed frames. Accented letters recurse once to paint
     * the base letter, then paint a mark frame over the same cell.
     */
    private static void drawChar(Graphics g, char caracter, Sprite fontSpr,
            int x, int y) {
        int num = 0;

        /* NUMEROS */
        if (caracter >= '1' && caracter <= '9') {
            // '1' gives 1 + 25 = 26 and '9' gives 34, right after the 26 letter frames.
            num = (byte) (caracter - '0' + 25);
        }
        /* MINUSCULAS */
        if (caracter >= 'a' && caracter <= 'z') {
            // Lower and upper case share frames, so 'a' and 'A' are both frame 0.
            num = (byte) (caracter - 'a');
        }
        /* MAYUSCULAS */
        if (caracter >= 'A' && caracter <= 'Z') {
            num = (byte) (caracter - 'A');
        }

        /* CARACTERES */
        switch (caracter) {
            case '0':
                num = 35;
                break;
            case '.':
                num = 37;
                break;
            case ',':
                num = 38;
                break;
            case ';':
                num = 39;
                break;
            case ':':
                num = 40;
                break;
            case '\'':
                num = 41;
                break;
            case '\"':
                num = 42;
                break;
            case '?':
                num = 48;
                break;
            case '/':
                num = 49;
                break;
            case ' ':
                // A space paints nothing, but drawText still advances one cell for it.
                num = -1;
                break;
            case '!':
                num = 46;
                break;
            case '\u00a1':
                num = 45;
                break;
            case '\u00bf':
                num = 47;
                break;
            case '$':
                num = 53;
                break;
            case '-':
                num = 52;
                break;
            case '+':
                num = 51;
                break;
            case '*':
                num = 50;
                break;
            /* ACENTUADOS: letra base + acento */

            case '\u00c0':
            case '\u00e0':
                // Each accented letter paints its base letter, then its num frame at the same x
                // and y; letters with the same mark share one frame, for example 41 for the acute
                // on A, E, I, O and U.
                drawChar(g, 'A', fontSpr, x, y);
                num = 43;
                break;
            case '\u00c1':
            case '\u00e1':
                drawChar(g, 'A', fontSpr, x, y);
                num = 41;
                break;
            case '\u00c2':
            case '\u00e2':
                drawChar(g, 'A', fontSpr, x, y);
                num = 44;
                break;
            case '\u00c3':
            case '\u00e3':
                drawChar(g, 'A', fontSpr, x, y);
                num = 36;
                break;
            case '\u00c4':
            case '\u00e4':
                drawChar(g, 'A', fontSpr, x, y);
                num = 42;
                break;
            case '\u00c7':
            case '\u00e7':
                drawChar(g, 'C', fontSpr, x, y);
                // Ç is drawn as C with the comma frame shifted down an eighth of the glyph height,
                // and num -1 stops a third paint.
                drawChar(g, ',', fontSpr, x, y + (fontSpr.getHeight() >> 3));
                num = -1;
                break;
            case '\u00c8':
            case '\u00e8':
                drawChar(g, 'E', fontSpr, x, y);
                num = 43;
                break;
            case '\u00c9':
            case '\u00e9':
                drawChar(g, 'E', fontSpr, x, y);
                num = 41;
                break;
            case '\u00ca':
            case '\u00ea':
                drawChar(g, 'E', fontSpr, x, y);
                num = 44;
                break;
            case '\u00cb':
            case '\u00eb':
                drawChar(g, 'E', fontSpr, x, y);
                num = 42;
                break;
            case '\u00cc':
            case '\u00ec':
                drawChar(g, 'I', fontSpr, x, y);
                num = 43;
                break;
            case '\u00cd':
            case '\u00ed':
                drawChar(g, 'I', fontSpr, x, y);
                num = 41;
                break;
            case '\u00ce':
            case '\u00ee':
                drawChar(g, 'I', fontSpr, x, y);
                num = 44;
                break;
            case '\u00cf':
            case '\u00ef':
                drawChar(g, 'I', fontSpr, x, y);
                num = 42;
                break;
            case '\u00d1':
            case '\u00f1':
                drawChar(g, 'N', fontSpr, x, y);
                num = 36;
                break;
            case '\u00d2':
            case '\u00f2':
                drawChar(g, 'O', fontSpr, x, y);
                num = 43;
                break;
            case '\u00d3':
            case '\u00f3':
                drawChar(g, 'O', fontSpr, x, y);
                num = 41;
                break;
            case '\u00d4':
            case '\u00f4':
                drawChar(g, 'O', fontSpr, x, y);
                num = 44;
                break;
            case '\u00d5':
            case '\u00f5':
                drawChar(g, 'O', fontSpr, x, y);
                num = 36;
                break;
            case '\u00d6':
            case '\u00f6':
                drawChar(g, 'O', fontSpr, x, y);
                num = 42;
                break;
            case '\u00d9':
            case '\u00f9':
                drawChar(g, 'U', fontSpr, x, y);
                num = 43;
                break;
            case '\u00da':
            case '\u00fa':
                drawChar(g, 'U', fontSpr, x, y);
                num = 41;
                break;
            case '\u00db':
            case '\u00fb':
                drawChar(g, 'U', fontSpr, x, y);
                num = 44;
                break;
            case '\u00dc':
            case '\u00fc':
                drawChar(g, 'U', fontSpr, x, y);
                num = 42;
                break;
            // Letters and '1' to '9' set num before the switch, so arriving here with num 0 means
            // nothing matched, except for 'a' and 'A', whose frame really is 0.
            default:
                // Characters with no frame (past 'z', or no letter or digit) are logged and not
                // painted.
                if (caracter > 'z' || (num == 0 && caracter != 'a' && caracter != 'A')) {
                    System.out.println("Character " + caracter + ":" + (int) caracter
                            + " is not in the list");
                    num = -1;
                }
                break;
        }

        if (num != -1) {
            fontSpr.setFrame(num);

            // Sprite positions are top-left corners, so (x, y) is the cell's top-left.
            fontSpr.setPosition(x, y);
            fontSpr.paint(g);
        }
    }

    public static boolean isEnd() {
        // True when the whole text fits in the box or the last page is shown; for example, 7 rows
        // in a 3-row box end at scrollLine 4.
        return (lineCount <= visibleLines || scrollLine == lineCount - visibleLines) ? true : false;
    }

    public static boolean isBegin() {
        return (scrollLine == 0) ? true : false;
    }

    /**
     * Clamps to the last page start, lineCount - visibleLines, then to 0 (a text shorter than its
     * box stays at the top), and returns the stored value.
     */
    public static byte setScrollLine(byte line) {
        scrollLine = (line > lineCount - visibleLines) ? (byte) (lineCount - visibleLines) : line;
        scrollLine = (scrollLine < 0) ? 0 : scrollLine;
        return scrollLine;
    }

    public static void scrollDownText() {
        // Stops once the last full page is shown, so a text that fits never scrolls.
        if (scrollLine < lineCount - visibleLines) {
            scrollLine++;
        }
    }

    public static void scrollUpText() {
        if (scrollLine > 0) {
            scrollLine--;
        }
    }

    /**
     * Lays text out for a box of width by height pixels and resets the scroll to the top; nothing
     * changes when fontSpr is null. Words are not split: the first pass counts rows to size the
     * array, and the second fills the rows with the same wrapping rule.
     */
    public static void setText(String text, Sprite fontSpr, int width, int height) {
        if (fontSpr == null) {
            return;
        }
        
        textWidth = width;
        
        if (lines!=null){
        	lines = null;
        }

        // Every glyph takes one fixed cell, so a 100-pixel box with 8-pixel glyphs holds 12
        // characters per row.
        charsPerLine = (byte)(width / fontSpr.getWidth());
        
        // Row pitch is the glyph height plus half of it: 8-pixel glyphs give a pitch of 12, and a
        // 40-pixel box fits 3 rows.
        visibleLines = (byte) (height / (fontSpr.getHeight() + (fontSpr.getHeight() >> 1)));

        // A box shorter than one pitch still shows one row of a non-empty text.
        if (visibleLines == 0 && text.length() != 0) {
            visibleLines = 1;
        }

        lineCount = 1;
        // A new text always starts unscrolled.
        scrollLine = 0;

        int charIndex = 0;
        int lastBlankSpace = 0;
        int linePos = 0;
        
        // Counting pass: linePos is the cell the current character would take, and leading spaces
        // on a row take no cell.
        while (charIndex < text.length()) {
            if (linePos != 0 || text.charAt(charIndex) != ' ') {
                linePos++;
            }

            if (text.charAt(charIndex) == ' ') {
                // lastBlankSpace is the cell of the latest space, so the word after it can be
                // carried to the next row.
                lastBlankSpace = linePos;
            }

            // An overflow starts a new row holding the partial word. With 10 cells and "hello big
            // world", 'w' reaches cell 11 after a space at cell 10, so the new row starts at 1 and
            // the text needs 2 rows.
            if (linePos > charsPerLine) {
                linePos = linePos - lastBlankSpace;
                lineCount++;
            }
            charIndex++;
        }

        // Covers only the rows that will show, with no gap under the last one: 3 rows of 8-pixel
        // glyphs give 2 * 12 + 8 = 32.
        textHeight = ((visibleLines < lineCount) ? visibleLines:lineCount) - 1;
        textHeight*=(fontSpr.getHeight() + (fontSpr.getHeight() >> 1));
        textHeight+=fontSpr.getHeight();

        lines = new String[lineCount];

        String aux = text;
        int currentLine = 0;

        // Rows are built by appending, so each one starts as an empty string instead of null.
        if (lines[currentLine] == null) {
            lines[currentLine] = new String("");
        }

        // Filling pass: aux holds the text not yet placed. Each step either places the word before
        // the next space, together with that space, or moves on to the next row.
        while (currentLine < lineCount && aux.length() != 0) {
            int wheresSpace;

            if ((wheresSpace = aux.indexOf(" ")) != -1) {
            	
            	// A word longer than a line goes whole on an empty line.
            	if (lines[currentLine].length() == 0 || lines[currentLine].length() + wheresSpace <= charsPerLine) {
                    // The row length already counts its trailing space, so a word fits when row
                    // plus word is at most charsPerLine: "hello " plus "big" takes 9 of 10 cells.
                    lines[currentLine] += aux.substring(0, wheresSpace + 1);
                    aux = aux.substring(wheresSpace + 1);
                } else {
                    // A wrapped row drops its trailing space, so centre and right alignment are
                    // not shifted by a blank cell.
                    if (lines[currentLine].charAt(lines[currentLine].length() - 1) == ' ') {
                        lines[currentLine] = lines[currentLine].substring(0, lines[currentLine].length() - 1);
                    }
                    if (lines[++currentLine] == null) {
                        lines[currentLine] = new String("");
                    }
                }
            } else {
                // The last word has no space after it, and it moves to a new row only when the
                // current row is not empty and it would overflow: "hello big " plus "world" needs
                // 15 of 10 cells, so "world" starts row 2.
                if (lines[currentLine].length() != 0 && lines[currentLine].length() + aux.length() > charsPerLine) {
                    if (lines[currentLine].charAt(lines[currentLine].length() - 1) == ' ') {
                        lines[currentLine] = lines[currentLine].substring(0, lines[currentLine].length() - 1);
                    }
                    if (lines[++currentLine] == null) {
                        lines[currentLine] = new String("");
                    }
                    lines[currentLine] += aux;
                    aux = "";
                } else {
                    lines[currentLine] += aux;
                    aux = "";
                }
            }
        }
    }

    /**
     * Paints rows scrollLine to scrollLine + visibleLines - 1, with each glyph one glyph width
     * right of the last and each row one pitch lower. Depending on alignment, x is the left edge,
     * the centre or the right edge of every row; y is the top of the first row shown.
     */
    public static void drawText(Graphics g, Sprite fontSpr, int x, int y, byte alignment) {
        if (fontSpr == null) {
            return;
        }

        if (alignment == LEFT_ALINGMENT) {

            for (int l = scrollLine; l < lines.length && l < visibleLines + scrollLine; l++) {
                for (int i = 0; (lines[l] != null) && i < lines[l].length(); i++) {
                    drawChar(g, lines[l].charAt(i), fontSpr, x + (fontSpr.getWidth() * i),
                            y + ((l - scrollLine) * (fontSpr.getHeight() + (fontSpr.getHeight() >> 1))));
                }
            }
        } else if (alignment == CENTER_ALINGMENT) {

            for (int l = scrollLine; l < lines.length && l < visibleLines + scrollLine; l++) {
                for (int i = 0; (lines[l] != null) && i < lines[l].length(); i++) {
                    // Centre: the row starts half its pixel width left of x; a 5-character row of
                    // 8-pixel glyphs starts at x - 20.
                    drawChar(g, lines[l].charAt(i),
                            fontSpr,
                            x - (((lines[l].length() * fontSpr.getWidth()) >> 1) - (fontSpr.getWidth() * i)),
                            y + ((l - scrollLine) * (fontSpr.getHeight() + (fontSpr.getHeight() >> 1))));
                }
            }
        } else if (alignment == RIGHT_ALINGMENT) {

            for (int l = scrollLine; l < lines.length && l < visibleLines + scrollLine; l++) {
                for (int i = 0; (lines[l] != null) && i < lines[l].length(); i++) {
                    // Right: glyph i starts (length - i) cells left of x, so the last glyph ends
                    // exactly at x.
                    drawChar(g, lines[l].charAt(i),
                            fontSpr,
                            x - (fontSpr.getWidth() * (lines[l].length() - i)),
                            y + ((l - scrollLine) * (fontSpr.getHeight() + (fontSpr.getHeight() >> 1))));
                }
            }
        }
    }

    //Draws the image repeatedly in horizontal and vertical to fill a 176x208 area
    public static void background(Graphics g, Image img) {
        // Tiles from the top-left corner; the <= bounds add one more column and row to cover the
        // remainder, so a 50-pixel tile on a 176-pixel width is drawn 4 times, reaching 200.
        for (int i = 0; i <= Define.SCR_WIDTH / img.getWidth(); i++) {
            for (int j = 0; j <= Define.SCR_HEIGHT / img.getHeight(); j++) {
                g.drawImage(img,
                        img.getWidth() * i,
                        img.getHeight() * j, g.TOP | g.LEFT);
            }
        }
    }
}
