package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Static word-wrapping pager over a sprite font: setText splits text into lines that fit a width,
 * drawText shows one window of linesPerPage lines starting at currentLine.
 */
public final class TextPager {
    private static String[] lines;
    private static byte lineCount = 1;
    private static byte linesPerPage = 1;
    private static byte charsPerLine = 1;
    private static byte currentLine = 0;
    public static int textHeight;
    public static int textWidth;

    // Accented letters are drawn as the base letter with an accent frame on top of it.
    private static void drawChar(Graphics g, char ch, Sprite fontSprite, int x, int y) {
        int frame = 0;
        if (ch >= '1' && ch <= '9') {
            // Digits '1'..'9' map to frames 26..34 after the 26 letters; '0' is handled separately
            // below and maps to 35.
            frame = ch - 23;
        }
        if (ch >= 'a' && ch <= 'z') {
            frame = ch - 97;
        }
        if (ch >= 'A' && ch <= 'Z') {
            frame = ch - 65;
        }
        // Runs after the range checks, so a case here overrides any frame set above.
        switch (ch) {
            case 0xa1:
                frame = 45;
                break;

            case '\"':
                frame = 42;
                break;

            case '$':
                frame = 53;
                break;

            // Frame -1 means nothing is painted; the cell still takes its width in drawText.
            case ' ':
                frame = -1;
                break;

            case '\'':
                frame = 41;
                break;

            case ',':
                frame = 38;
                break;

            case '0':
                frame = 35;
                break;

            case ':':
                frame = 40;
                break;

            case ';':
                frame = 39;
                break;

            case '?':
                frame = 48;
                break;

            case '/':
                frame = 49;
                break;

            case '!':
                frame = 46;
                break;

            case '.':
                frame = 37;
                break;

            case 0xbf:
                frame = 47;
                break;

            case '*':
                frame = 50;
                break;

            case '+':
                frame = 51;
                break;

            case '-':
                frame = 52;
                break;

            // Accent frames 41..44 and 36 are shared with punctuation ('\'' is also 41, '"' is
            // 42), so the accent is the same glyph as that mark, laid over the base letter.
            case '\u00c0':
            case '\u00e0':
                drawChar(g, 'A', fontSprite, x, y);
                frame = 43;
                break;

            case '\u00c1':
            case '\u00e1':
                drawChar(g, 'A', fontSprite, x, y);
                frame = 41;
                break;

            case '\u00c2':
            case '\u00e2':
                drawChar(g, 'A', fontSprite, x, y);
                frame = 44;
                break;

            case '\u00c4':
            case '\u00e4':
                drawChar(g, 'A', fontSprite, x, y);
                frame = 42;
                break;

            case '\u00c3':
            case '\u00e3':
                drawChar(g, 'A', fontSprite, x, y);
                frame = 36;
                break;

            case '\u00c7':
            case '\u00e7':
                // The cedilla is the comma glyph shifted down by an eighth of the glyph height,
                // e.g. 2 px for a 16 px font.
                drawChar(g, 'C', fontSprite, x, y);
                drawChar(g, ',', fontSprite, x, y + (fontSprite.getHeight() >> 3));
                frame = -1;
                break;

            case '\u00c8':
            case '\u00e8':
                drawChar(g, 'E', fontSprite, x, y);
                frame = 43;
                break;

            case '\u00c9':
            case '\u00e9':
                drawChar(g, 'E', fontSprite, x, y);
                frame = 41;
                break;

            case '\u00ca':
            case '\u00ea':
                drawChar(g, 'E', fontSprite, x, y);
                frame = 44;
                break;

            case '\u00cb':
            case '\u00eb':
                drawChar(g, 'E', fontSprite, x, y);
                frame = 42;
                break;

            case '\u00cc':
            case '\u00ec':
                drawChar(g, 'I', fontSprite, x, y);
                frame = 43;
                break;

            case '\u00cd':
            case '\u00ed':
                drawChar(g, 'I', fontSprite, x, y);
                frame = 41;
                break;

            case '\u00ce':
            case '\u00ee':
                drawChar(g, 'I', fontSprite, x, y);
                frame = 44;
                break;

            case '\u00cf':
            case '\u00ef':
                drawChar(g, 'I', fontSprite, x, y);
                frame = 42;
                break;

            case '\u00d1':
            case '\u00f1':
                drawChar(g, 'N', fontSprite, x, y);
                frame = 36;
                break;

            case '\u00d2':
            case '\u00f2':
                drawChar(g, 'O', fontSprite, x, y);
                frame = 43;
                break;

            case '\u00d3':
            case '\u00f3':
                drawChar(g, 'O', fontSprite, x, y);
                frame = 41;
                break;

            case '\u00d4':
            case '\u00f4':
                drawChar(g, 'O', fontSprite, x, y);
                frame = 44;
                break;

            case '\u00d5':
            case '\u00f5':
                drawChar(g, 'O', fontSprite, x, y);
                frame = 36;
                break;

            case '\u00d6':
            case '\u00f6':
                drawChar(g, 'O', fontSprite, x, y);
                frame = 42;
                break;

            case '\u00d9':
            case '\u00f9':
                drawChar(g, 'U', fontSprite, x, y);
                frame = 43;
                break;

            case '\u00da':
            case '\u00fa':
                drawChar(g, 'U', fontSprite, x, y);
                frame = 41;
                break;

            case '\u00db':
            case '\u00fb':
                drawChar(g, 'U', fontSprite, x, y);
                frame = 44;
                break;

            case '\u00dc':
            case '\u00fc':
                drawChar(g, 'U', fontSprite, x, y);
                frame = 42;
                break;

            default:
                // Only chars above 'z' with no case are logged and skipped; an unlisted char at or
                // below 'z' keeps frame 0 and draws as 'A'.
                if (ch > 'z') {
                    System.out.println(new StringBuffer().append("Character ").append(ch).append(":").append((int) ch).append(" is not in the list").toString());
                    frame = -1;
                }
                break;
        }
        if (frame != -1) {
            fontSprite.setFrame(frame);
            fontSprite.setPosition(x, y);
            fontSprite.paint(g);
        }
    }

    /**
     * True when the whole text fits on one page or the window already shows the last linesPerPage
     * lines.
     */
    public static boolean isAtEnd() {
        if (lineCount <= linesPerPage || currentLine == lineCount - linesPerPage) {
            return true;
        }
        return false;
    }

    public static boolean isAtFirstPage() {
        if (currentLine == 0) {
            return true;
        }
        return false;
    }

    /**
     * Clamps the first shown line to 0..lineCount-linesPerPage and returns the value stored; e.g.
     * 10 lines, 4 per page, page 9 gives 6, and 2 lines, 4 per page, gives 0.
     */
    public static byte setPage(byte page) {
        page = page > lineCount - linesPerPage ? (byte) (lineCount - linesPerPage) : page;
        return currentLine = page < 0 ? (byte) 0 : page;
    }

    /**
     * Scrolls by one line, not one page, and stops once the last line is in view.
     */
    public static void nextPage() {
        if (currentLine < lineCount - linesPerPage) {
            currentLine++;
        }
    }

    public static void previousPage() {
        if (currentLine > 0) {
            currentLine--;
        }
    }

    /**
     * Must run before drawText, which reads lines without a null check; a null sprite returns
     * early and leaves the previous text in place.
     */
    public static void setText(String input, Sprite fontSprite, int maxWidth, int maxHeight) {
        if (fontSprite == null) {
            return;
        }
        textWidth = maxWidth;
        if (lines != null) {
            lines = null;
        }
        // Counts are stored in bytes, so more than 127 chars per line or lines in total wrap to
        // negative values.
        charsPerLine = (byte) (maxWidth / fontSprite.getWidth());
        // Line pitch is 1.5 glyph heights; e.g. an 8 px font and 100 px height gives 100 / 12 = 8
        // lines per page.
        linesPerPage = (byte) (maxHeight / (fontSprite.getHeight() + (fontSprite.getHeight() >> 1)));
        if (linesPerPage == 0 && input.length() != 0) {
            linesPerPage = 1;
        }
        lineCount = 1;
        currentLine = 0;
        // First pass: count how many wrapped lines the text needs.
        int lastSpace = 0;
        int lineLength = 0;
        for (int i = 0; i < input.length(); i++) {
            // Leading spaces at the start of a line are not counted.
            if (lineLength != 0 || input.charAt(i) != ' ') {
                lineLength++;
            }
            if (input.charAt(i) == ' ') {
                lastSpace = lineLength;
            }
            // On overflow the part of the line after the last space carries over to the next line,
            // which mirrors the word break of the second pass.
            if (lineLength > charsPerLine) {
                lineLength -= lastSpace;
                lineCount++;
            }
        }
        // Height of the visible block: pitch times (shown lines - 1) plus one glyph; e.g. 3 lines
        // of an 8 px font give 2*12+8 = 32.
        textHeight = ((linesPerPage < lineCount ? linesPerPage : lineCount) - 1) * (fontSprite.getHeight() + (fontSprite.getHeight() >> 1)) + fontSprite.getHeight();
        // Second pass: fill the lines word by word.
        lines = new String[lineCount];
        String remaining = input;
        int idx = 0;
        if (lines[idx] == null) {
            lines[idx] = new String("");
        }
        int spaceIndex;
        // Each word is appended with its trailing space; a word that would overflow ends the line,
        // and its trailing space is trimmed first. A word longer than a line goes whole on an
        // empty line.
        while (idx < lineCount && remaining.length() != 0) {
            if ((spaceIndex = remaining.indexOf(" ")) != -1) {
                // spaceIndex is the word length, so the check allows the word but not its space to
                // reach charsPerLine.
                if (lines[idx].length() == 0 || lines[idx].length() + spaceIndex <= charsPerLine) {
                    lines[idx] = new StringBuffer().append(lines[idx]).append(remaining.substring(0, spaceIndex + 1)).toString();
                    remaining = remaining.substring(spaceIndex + 1);
                } else {
                    if (lines[idx].charAt(lines[idx].length() - 1) == ' ') {
                        lines[idx] = lines[idx].substring(0, lines[idx].length() - 1);
                    }
                    if (lines[++idx] == null) {
                        lines[idx] = new String("");
                    }
                }
            } else {
                // The last word has no trailing space and always goes on the current or the next
                // line in one piece.
                if (lines[idx].length() != 0 && lines[idx].length() + remaining.length() > charsPerLine) {
                    if (lines[idx].charAt(lines[idx].length() - 1) == ' ') {
                        lines[idx] = lines[idx].substring(0, lines[idx].length() - 1);
                    }
                    if (lines[++idx] == null) {
                        lines[idx] = new String("");
                    }
                    lines[idx] = new StringBuffer().append(lines[idx]).append(remaining).toString();
                    remaining = "";
                } else {
                    lines[idx] = new StringBuffer().append(lines[idx]).append(remaining).toString();
                    remaining = "";
                }
            }
        }
    }

    /**
     * align 0 draws from startX, 1 centres each line on startX, 2 ends each line at startX; any
     * other value draws nothing.
     */
    public static void drawText(Graphics g, Sprite fontSprite, int startX, int startY, byte align) {
        if (fontSprite == null) {
            return;
        }
        if (align == 0) {
            for (int line = currentLine; line < lines.length && line < linesPerPage + currentLine; line++) {
                for (int c = 0; lines[line] != null && c < lines[line].length(); c++) {
                    drawChar(g, lines[line].charAt(c), fontSprite,
                            startX + c * fontSprite.getWidth(),
                            startY + (line - currentLine) * (fontSprite.getHeight() + (fontSprite.getHeight() >> 1)));
                }
            }
        } else if (align == 1) {
            for (int line = currentLine; line < lines.length && line < linesPerPage + currentLine; line++) {
                for (int c = 0; lines[line] != null && c < lines[line].length(); c++) {
                    drawChar(g, lines[line].charAt(c), fontSprite,
                            startX - ((lines[line].length() * fontSprite.getWidth()) >> 1) + c * fontSprite.getWidth(),
                            startY + (line - currentLine) * (fontSprite.getHeight() + (fontSprite.getHeight() >> 1)));
                }
            }
        } else if (align == 2) {
            for (int line = currentLine; line < lines.length && line < linesPerPage + currentLine; line++) {
                for (int c = 0; lines[line] != null && c < lines[line].length(); c++) {
                    drawChar(g, lines[line].charAt(c), fontSprite,
                            startX - ((lines[line].length() - c) * fontSprite.getWidth()),
                            startY + (line - currentLine) * (fontSprite.getHeight() + (fontSprite.getHeight() >> 1)));
                }
            }
        }
    }
}
