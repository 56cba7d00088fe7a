/*
 * Checks SpriteFont in two modes. One draws with the device font in a colour chosen by style. The
 * other cuts glyphs from a PNG sheet that holds one copy of the glyphs per style. Each mode is
 * checked for text width, line height, the pixels drawn and word wrapping. systemFont sets up the
 * device-font mode, and glyphFont adds the sheet on top of it. The helpers pixels and drawn render
 * onto a fresh image and read colours back, masking off alpha.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteFontTest {

  /**
   * Indexed by style. The tests show style 0 drawing the first colour and style 1, or highlight 1,
   * drawing the second.
   */
  private static final int[] COLORS = {0xFEFEFE, 0x18FF00};
  /** Glyphs for '!', '"' and '#', 3, 5 and 2 pixels wide. */
  private static final int[][] GLYPHS = {{0, 0, 3}, {3, 0, 5}, {8, 0, 2}};

  private static Font system;

  @BeforeClass
  public static void device() {
    // Runs once, before the font lookup and the images that the tests create.
    Headless.setUp();
    system = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  }

  private static SpriteFont systemFont() {
    SpriteFont font = SpriteFont.create(3);
    font.setFontAndColors(system, COLORS);
    return font;
  }

  /** A 10x8 sheet holding the glyphs twice, 4 pixels high: red on top, blue below. */
  private static SpriteFont glyphFont() throws Exception {
    BufferedImage image = new BufferedImage(10, 8, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < 8; y++) {
      for (int x = 0; x < 10; x++) {
        image.setRGB(x, y, y < 4 ? 0xFF0000 : 0x0000FF);
      }
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "png", out);
    SpriteFont font = systemFont();
    // The 4 matches the line height asserted later. The sheet's second 4-pixel band is what style
    // 1 draws.
    font.setSpriteFont(null, true, out.toByteArray(), GLYPHS, 4, 2);
    return font;
  }

  @Test
  public void theSystemFontMeasuresWithTheFont() {
    SpriteFont font = systemFont();
    // With no sheet, width and height come straight from the device font.
    assertEquals(system.stringWidth("Hello, world"), font.getTextWidth("Hello, world"));
    assertEquals(system.getHeight(), font.getLineHeight());
    font.setLineGap(1);
    assertEquals(system.getHeight() + 1, font.getLineHeight());
  }

  @Test
  public void glyphsMeasureByTheirWidths() throws Exception {
    SpriteFont font = glyphFont();
    // The three glyph widths add up: 3 + 5 + 2 = 10.
    assertEquals(10, font.getTextWidth("!\"#"));
    // a space, or a character without a glyph, advances 4
    assertEquals(3 + 4 + 2, font.getTextWidth("! #"));
    assertEquals(4, font.getTextWidth("A"));
    assertEquals(0, font.getTextWidth(""));
    assertEquals(4, font.getLineHeight());
    font.setLineGap(1);
    assertEquals(5, font.getLineHeight());
  }

  @Test
  public void aSheetThatCannotBeReadLeavesTheSystemFont() {
    SpriteFont font = systemFont();
    try {
      // A null sheet must throw, and the checks below show that the font still measures with the
      // device font afterwards.
      font.setSpriteFont(null, true, null, GLYPHS, 4, 2);
      fail();
    } catch (RuntimeException e) {
    }
    assertEquals(system.stringWidth("!\"#"), font.getTextWidth("!\"#"));
    assertEquals(system.getHeight(), font.getLineHeight());
  }

  @Test
  public void glyphsAreDrawnFromTheCopyOfTheStyle() throws Exception {
    SpriteFont font = glyphFont();
    // Style 0 takes the upper, red copy. Style 1 and highlight 1 both take the lower, blue copy.
    assertEquals(0xFF0000, drawn(font, "#", 0));
    font.setStyle(1);
    assertEquals(0x0000FF, drawn(font, "#", 0));
    font.setStyle(0);
    font.setHighlight(1);
    assertEquals(0x0000FF, drawn(font, "#", 0));
    font.setHighlight(0);
    // "#" is 2 wide: the third pixel is not drawn
    assertEquals(0xFFFFFF, drawn(font, "#", 2));
    // The leading space advances 4, so '#' starts at x 4.
    assertEquals(0xFF0000, drawn(font, " #", 4));
  }

  @Test
  public void theSystemFontDrawsInTheStyleColourAndKeepsTheGraphicsColour() {
    SpriteFont font = systemFont();
    font.setStyle(1);
    // Style 1 draws only the second colour, with no pixels in the first.
    assertEquals(true, pixels(font, 0x18FF00) > 0);
    assertEquals(0, pixels(font, 0xFEFEFE));
    font.setStyle(0);
    assertEquals(0, pixels(font, 0x18FF00));
    assertEquals(true, pixels(font, 0xFEFEFE) > 0);
    font.setHighlight(1);
    assertEquals(true, pixels(font, 0x18FF00) > 0);
  }

  /** How many pixels of the colour "MMMM" leaves on black; the graphics colour stays. */
  private static int pixels(SpriteFont font, int color) {
    Image screen = Image.createImage(60, 20);
    Graphics g = screen.getGraphics();
    g.setColor(0);
    g.fillRect(0, 0, 60, 20);
    g.setColor(0x123456);
    font.drawString(g, "MMMM", 0, 0);
    // drawString must leave the caller's graphics colour as it found it.
    assertEquals(0x123456, g.getColor());
    int[] rgb = new int[60 * 20];
    screen.getRGB(rgb, 0, 60, 0, 0, 60, 20);
    int count = 0;
    for (int i = 0; i < rgb.length; i++) {
      // getRGB includes alpha, so only the colour bits are compared.
      if ((rgb[i] & 0xFFFFFF) == color) {
        count++;
      }
    }
    return count;
  }

  /** The colour at (x, 1) after drawing the text at (0, 0) on white. */
  private static int drawn(SpriteFont font, String text, int x) {
    Image screen = Image.createImage(12, 6);
    Graphics g = screen.getGraphics();
    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, 12, 6);
    font.drawString(g, text, 0, 0);
    int[] rgb = new int[1];
    screen.getRGB(rgb, 0, 1, x, 1, 1, 1);
    return rgb[0] & 0xFFFFFF;
  }

  @Test
  public void wrapBreaksBetweenWordsToFitTheWidth() throws Exception {
    SpriteFont font = glyphFont();
    // "!!" is 6 wide, "!! !!" 16
    assertArrayEquals(new String[] {"!! !!", "!!"}, font.wrap("!! !! !!", 16));
    assertArrayEquals(new String[] {"!!", "!!", "!!"}, font.wrap("!! !! !!", 15));
    // a word wider than the width keeps a line of its own
    assertArrayEquals(new String[] {"!!!!!!", "!"}, font.wrap("!!!!!! !", 5));
    // Empty text still yields one empty line.
    assertArrayEquals(new String[] {""}, font.wrap("", 16));
  }

  @Test
  public void wrapBreaksAtNewlines() throws Exception {
    SpriteFont font = glyphFont();
    // applyReplacements turns \n into " \n"
    assertArrayEquals(new String[] {"!!", "!! !!"}, font.wrap("!! \n!! !!", 100));
    // Two newlines in a row produce an empty line between them.
    assertArrayEquals(new String[] {"!!", "", "!!"}, font.wrap("!!\n\n!!", 100));
  }

  @Test
  public void wrapMeasuresWithTheSystemFont() {
    SpriteFont font = systemFont();
    String text = "one two three four five six";
    int width = system.stringWidth("one two three");
    String[] lines = font.wrap(text, width);
    assertEquals("one two three", lines[0]);
    StringBuffer joined = new StringBuffer();
    for (int i = 0; i < lines.length; i++) {
      // Every line fits the width, and joining the lines with single spaces restores the text, so
      // wrap drops only the spaces it breaks at.
      assertEquals(true, system.stringWidth(lines[i]) <= width);
      joined.append(i == 0 ? "" : " ").append(lines[i]);
    }
    assertEquals(text, joined.toString());
  }
}
