/*
 * Checks how Sprite cuts a PNG into equal frames and draws the current frame at its position,
 * optionally mirrored. It also covers drawRegion, which copies any rectangle of the whole image,
 * and a sprite that is off the screen or released. row draws onto a fresh white 12x8 image and
 * returns one row of colours without alpha, so the checks compare plain RGB values.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteTest {

  private static final int RED = 0xFF0000;
  private static final int BLUE = 0x0000FF;
  private static final int GREEN = 0x00FF00;
  private static final int WHITE = 0xFFFFFF;

  @BeforeClass
  public static void device() {
    Headless.setUp();
    // Matches the 12x8 images used in row and in the region test.
    Sprite.setScreenSize(12, 8);
  }

  /** Two 4x4 frames side by side: frame 0 red, frame 1 blue on its left half and green on its right. */
  static byte[] png() throws Exception {
    BufferedImage image = new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < 4; y++) {
      for (int x = 0; x < 8; x++) {
        // Columns 0 to 3 are red and form frame 0. Columns 4 and 5 are blue and 6 and 7 green,
        // forming frame 1.
        image.setRGB(x, y, x < 4 ? RED : x < 6 ? BLUE : GREEN);
      }
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "png", out);
    return out.toByteArray();
  }

  /** The pixels of row y of a fresh 12x8 white image after draw. */
  private static int[] row(Sprite sprite, int y) {
    Image screen = Image.createImage(12, 8);
    Graphics g = screen.getGraphics();
    g.setColor(WHITE);
    g.fillRect(0, 0, 12, 8);
    sprite.draw(g);
    int[] rgb = new int[12];
    screen.getRGB(rgb, 0, 12, 0, y, 12, 1);
    for (int i = 0; i < rgb.length; i++) {
      rgb[i] &= 0xFFFFFF;
    }
    return rgb;
  }

  @Test
  public void theImageIsCutIntoFrames() throws Exception {
    // Cutting the 8x4 image into 2 across and 1 down gives 4x4 frames. Without these counts the
    // sprite is the whole 8 pixels wide.
    Sprite sprite = Sprite.create(png(), 2, 1);
    assertEquals(4, sprite.width);
    assertEquals(4, sprite.height);
    assertEquals(2, sprite.getFrameCount());
    assertEquals(8, Sprite.create(png()).width);
  }

  @Test
  public void theCurrentFrameIsDrawnAtThePosition() throws Exception {
    Sprite sprite = Sprite.create(png(), 2, 1);
    sprite.setPosition(3, 2);
    // At (3, 2) the 4x4 frame covers x 3 to 6 and y 2 to 5. Columns 2 and 7 and row 1 stay white.
    int[] pixels = row(sprite, 2);
    assertEquals(WHITE, pixels[2]);
    assertEquals(RED, pixels[3]);
    assertEquals(RED, pixels[6]);
    assertEquals(WHITE, pixels[7]);
    assertEquals(WHITE, row(sprite, 1)[3]);

    sprite.setFrame(1);
    // Row 5 is the frame's last row (2 + 3), and row 6 lies below it.
    pixels = row(sprite, 5);
    assertEquals(BLUE, pixels[3]);
    assertEquals(BLUE, pixels[4]);
    assertEquals(GREEN, pixels[5]);
    assertEquals(GREEN, pixels[6]);
    assertEquals(WHITE, pixels[7]);
    assertEquals(WHITE, row(sprite, 6)[3]);

    // a frame out of range leaves the current one
    sprite.setFrame(-1);
    assertEquals(BLUE, row(sprite, 2)[3]);
    sprite.setFrame(2);
    assertEquals(BLUE, row(sprite, 2)[3]);
  }

  @Test
  public void aMirroredFrameIsFlippedInPlace() throws Exception {
    Sprite sprite = Sprite.create(png(), 2, 1);
    sprite.setPosition(3, 2);
    sprite.setFrame(1);
    // Mirroring reverses the columns within the same x 3 to 6, so green comes first.
    sprite.setMirrored(true);
    int[] pixels = row(sprite, 2);
    assertEquals(WHITE, pixels[2]);
    assertEquals(GREEN, pixels[3]);
    assertEquals(GREEN, pixels[4]);
    assertEquals(BLUE, pixels[5]);
    assertEquals(BLUE, pixels[6]);
    assertEquals(WHITE, pixels[7]);
    sprite.setMirrored(false);
    assertEquals(BLUE, row(sprite, 2)[3]);
  }

  @Test
  public void drawRegionTakesARectangleOfTheWholeImage() throws Exception {
    Sprite sprite = Sprite.create(png(), 2, 1);
    sprite.setPosition(1, 1);
    Image screen = Image.createImage(12, 8);
    Graphics g = screen.getGraphics();
    g.setColor(WHITE);
    g.fillRect(0, 0, 12, 8);
    // Takes 4x2 from image x 3, which spans both frames: one red column, two blue, one green.
    // Drawn at (1, 1), these land at x 1 to 4, and x 5 stays white.
    sprite.drawRegion(g, 3, 0, 4, 2);
    int[] rgb = new int[12];
    screen.getRGB(rgb, 0, 12, 0, 1, 12, 1);
    assertEquals(WHITE, rgb[0] & 0xFFFFFF);
    assertEquals(RED, rgb[1] & 0xFFFFFF);
    assertEquals(BLUE, rgb[2] & 0xFFFFFF);
    assertEquals(GREEN, rgb[4] & 0xFFFFFF);
    assertEquals(WHITE, rgb[5] & 0xFFFFFF);
  }

  @Test
  public void aFrameOffTheScreenOrReleasedDrawsNothing() throws Exception {
    Sprite sprite = Sprite.create(png(), 2, 1);
    // At x -4 the 4-pixel frame covers -4 to -1, wholly off the screen.
    sprite.setPosition(-4, 2);
    assertEquals(WHITE, row(sprite, 2)[0]);
    sprite.setPosition(0, 2);
    assertEquals(RED, row(sprite, 2)[0]);
    // After release, drawing leaves the screen untouched, even at a position that drew red before.
    sprite.release();
    assertEquals(WHITE, row(sprite, 2)[0]);
  }
}
