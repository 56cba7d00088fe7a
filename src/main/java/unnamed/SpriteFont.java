package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text top-left anchored, in glyphs cut from a sheet or, until a sheet is set, in a system
 * font. Glyph i is the character i + 33; GameScreen.applyReplacements maps the special characters
 * onto the codes after '~'. The sheet holds one copy of the glyphs per colour, stacked from the
 * top, and the style picks the copy.
 */
public final class SpriteFont {

    /**
     * Advance of a space, or of a character that has no glyph.
     */
    private static final int SPACE_WIDTH = 4;

    private Font font;
    private int[] colors;
    private Image sheet;
    private int[][] glyphs;
    private int glyphHeight;
    private int colorCount;
    private int style;
    private int highlight;
    private int lineGap;
    private int background;
    private int gaugeColor;

    private SpriteFont() {
    }

    /**
     * The argument has no use here.
     */
    public static final SpriteFont create(int id) {
        return new SpriteFont();
    }

    /**
     * The system font and the colours that setStyle picks from.
     */
    public final void setFontAndColors(Font font, int[] colors) {
        this.font = font;
        this.colors = colors;
    }

    /**
     * Switches to glyphs {x, y, width} cut from the image, or from the PNG bytes when the image is
     * null. Bytes that are not an image throw, and the system font stays.
     */
    public final void setSpriteFont(Image image, boolean useSheet, byte[] png, int[][] glyphs, int glyphHeight, int colorCount) {
        if (image == null) {
            // Bytes are decoded only when no image is given; otherwise png may be null.
            image = Image.createImage(png, 0, png.length);
        }
        this.glyphs = glyphs;
        this.glyphHeight = glyphHeight;
        this.colorCount = colorCount;
        // With useSheet false the glyphs are stored but text stays in the system font.
        this.sheet = useSheet ? image : null;
    }

    /**
     * Picks the colour: 0 .. colour count - 1.
     */
    public final void setStyle(int style) {
        this.style = style;
    }

    /**
     * A non-zero value moves the colour on by that many entries.
     */
    public final void setHighlight(int highlight) {
        this.highlight = highlight;
    }

    public final void setBackground(int color) {
        this.background = color;
    }

    public final void setGaugeColor(int color) {
        this.gaugeColor = color;
    }

    /**
     * Pixels added below each line.
     */
    public final void setLineGap(int gap) {
        this.lineGap = gap;
    }

    public final int getLineHeight() {
        // Follows whichever is in use: glyph height with a sheet, else the system font's height.
        return (sheet != null ? glyphHeight : font.getHeight()) + lineGap;
    }

    public final int getTextWidth(String text) {
        if (sheet == null) {
            // Without a sheet, setFontAndColors must have run first, or font is null.
            return font.stringWidth(text);
        }
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += charWidth(text.charAt(i));
        }
        return width;
    }

    private int charWidth(char c) {
        // Codes below 33, including space, and those past the last glyph advance by SPACE_WIDTH.
        // For example, 'A' (65) is glyph 32.
        int glyph = c - 33;
        if (glyph >= 0 && glyph < glyphs.length) {
            return glyphs[glyph][2];
        }
        return SPACE_WIDTH;
    }

    /**
     * Draws one line with its top-left corner at x, y. The graphics colour and font are left as
     * they were.
     */
    public final void drawString(Graphics g, String text, int x, int y) {
        if (sheet == null) {
            int color = g.getColor();
            Font previous = g.getFont();
            // The colour wraps around the list: with 4 colours, style 3 and highlight 2 give
            // colour 1.
            g.setColor(colors[(style + highlight) % colors.length]);
            g.setFont(font);
            g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
            g.setFont(previous);
            g.setColor(color);
            return;
        }
        // Each colour copy is sheet height / colorCount tall; a 60-pixel sheet with 3 colours puts
        // colour 2 at y 40.
        int top = (style + highlight) % colorCount * (sheet.getHeight() / colorCount);
        for (int i = 0; i < text.length(); i++) {
            int glyph = text.charAt(i) - 33;
            if (glyph >= 0 && glyph < glyphs.length) {
                // The glyph's y is added to the copy's top, so one glyph table serves every
                // colour.
                g.drawRegion(sheet, glyphs[glyph][0], top + glyphs[glyph][1], glyphs[glyph][2], glyphHeight, 0, x, y, Graphics.TOP | Graphics.LEFT);
            }
            // The advance applies to characters without a glyph too, so spaces still move x.
            x += charWidth(text.charAt(i));
        }
    }

    /**
     * Breaks the text at each '\n' and between words so that each line fits the width; a word
     * wider than the width gets a line of its own. There is always at least one line.
     */
    public final String[] wrap(String text, int maxWidth) {
        Vector lines = new Vector();
        int start = 0;
        int end;
        do {
            // Each '\n' ends a paragraph. An empty paragraph, as from "\n\n" or a trailing '\n',
            // still yields an empty line.
            end = text.indexOf('\n', start);
            wrapParagraph(end < 0 ? text.substring(start) : text.substring(start, end), maxWidth, lines);
            // The last paragraph has end -1, which ends the loop; the start it leaves is not used.
            start = end + 1;
        } while (end >= 0);
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    private void wrapParagraph(String paragraph, int maxWidth, Vector lines) {
        String line = "";
        int start = 0;
        while (start < paragraph.length()) {
            int end = paragraph.indexOf(' ', start);
            if (end < 0) {
                end = paragraph.length();
            }
            String word = paragraph.substring(start, end);
            start = end + 1;
            // Runs of spaces give empty words, which are dropped, so the spaces collapse to one.
            if (word.length() == 0) {
                continue;
            }
            if (line.length() == 0) {
                line = word;
            } else if (getTextWidth(new StringBuffer().append(line).append(' ').append(word).toString()) <= maxWidth) {
                line = new StringBuffer().append(line).append(' ').append(word).toString();
            } else {
                // A first word wider than maxWidth still starts a line alone; words are never
                // split.
                lines.addElement(line);
                line = word;
            }
        }
        // Added even when empty, so every paragraph yields at least one line.
        lines.addElement(line);
    }
}
