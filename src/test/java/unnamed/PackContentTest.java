/*
 * Loads the built pack and the game's resources through one CupScreen shared by the class. Checks
 * that every string key, image grid, animation table and sound the game asks for is present and
 * well formed. Images cut by loadImageFrames must divide evenly into their grids, and tables
 * parsed by parseShortTable may point only at cells inside their image. Each Pooled sequence must
 * draw at its position and finish. Sounds come from the class path root and are checked by their
 * four-byte headers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The pack the build wrote (zz.dat on the class path, from src/pack) and the sounds beside it, read
 * back through ResourcePack and the game's own loaders: every entry the code asks for is there
 * and loads.
 */
public class PackContentTest {

  /** Each image the code loads, with the grids (columns, rows) it cuts the image into. */
  private static final Object[][] IMAGES = {
      {"021.png", 1, 1}, {"020.jpg", 1, 1}, {"018.png", 2, 1}, {"022.png", 1, 1}, {"019.png", 1, 2},
      {"117.png", 1, 1}, {"122.png", 2, 2}, {"128.png", 3, 3, 3, 1}, {"116.png", 3, 3},
      {"123.png", 6, 2}, {"001.jpg", 1, 1}, {"002.jpg", 1, 1}, {"logo.png", 1, 1},
      {"007.png", 6, 2}, {"006.png", 1, 1}, {"152.png", 4, 4}, {"115.png", 1, 1},
      {"055.png", 6, 5, 6, 4}, {"054.png", 3, 1, 2, 1}, {"126.png", 1, 1}, {"127.png", 1, 1},
      {"129.png", 1, 1}, {"130.png", 4, 4}, {"011.png", 1, 1}, {"d.png", 1, 1}, {"119.png", 1, 1},
      {"132.png", 1, 1}, {"131.png", 1, 1}, {"124.png", 1, 1}, {"133.png", 1, 2},
      {"550.png", 1, 1}, {"551.png", 1, 1},
      {"004.png", 4, 4}, {"057.png", 1, 1}, {"155.png", 1, 1}, {"150.png", 1, 1}, {"156.png", 20, 1},
      {"310.png", 3, 2}, {"157.png", 1, 4}, {"041.png", 1, 1}, {"042.png", 3, 1}, {"043.png", 5, 1},
      {"053.png", 2, 1}, {"056.png", 1, 1}, {"906.png", 1, 1}, {"907.png", 1, 1}, {"908.png", 1, 2},
      {"909.png", 1, 1}, {"910.png", 1, 1}, {"905.png", 1, 1}, {"901.png", 1, 1}, {"903.png", 1, 1},
      {"012.png", 1, 1}};

  /** Each Pooled animation the code plays, with the number of sequences it uses. */
  private static final Object[][] TABLES = {
      {"011", 18}, {"012", 12}, {"905", 6}, {"909", 2}, {"910", 2}, {"901", 1}, {"903", 1}};

  /**
   * Sounds are read straight from the class path, not from the pack; names ending in .wav must
   * start with RIFF, and the rest with MThd.
   */
  private static final String[] SOUNDS = {
      "a.mid", "c.wav", "ch.wav", "co.wav", "k.wav", "p.wav", "sl.wav", "w.wav", "n.wav", "s.wav",
      "ch2.wav", "e.mid"};

  /** Keys that name a menu entry, a question, a setting or its value, a skill, a reward or an achievement. */
  private static final String[] KEYS = {
      "S6", "M44", "M25", "M63", "EP", "M0", "M22", "M27", "M61", "M29", "M26", "M28", "M56", "M57",
      "M49", "M52", "M69", "M55", "M4", "M5", "M6", "M7", "MT0", "MT1", "MT2", "SR", "NONE", "M8",
      "M10", "M11", "M12", "M13", "M43", "M14", "M15", "M16", "M17", "M18", "M19", "M20", "M21",
      "M47", "M48", "M37", "M38", "M39", "M65", "M64", "M58", "M59", "M60", "M66", "M67", "M68",
      "hkbpi_try", "TRIAL04", "RD"};

  /**
   * Built once in buildScreen and shared by every test; the Pooled test also registers it as the
   * loader.
   */
  private static CupScreen screen;

  @BeforeClass
  public static void buildScreen() {
    Headless.setUp();
    // The stub gives the MIDP bridge an in-memory record store before CupScreen is made.
    MIDletBridge.setMicroEmulator(new RecordStoreCacheTest.MicroEmulatorStub());
    // The constructor loads the pack and every startup entry (loadAssets).
    screen = new CupScreen(null);
  }

  @Test
  public void theBuiltPackIsOnTheClassPath() {
    // Keys are looked up by their exact name, including a suffix such as '#' or a prefix such as
    // '_'.
    ResourcePack pack = new ResourcePack("/zz.dat");
    assertNotNull(pack.get("021.png"));
    assertNotNull(pack.get("S0#"));
    assertNotNull(pack.get("_011#"));
    // left out on purpose: the system font is used instead
    assertEquals(null, pack.get("a.png"));
  }

  @Test
  public void theElevenSoftKeyLabelsAreLoadedAndDiffer() {
    String[] labels = {CupScreen.okText, CupScreen.backText, CupScreen.menuText,
        CupScreen.yesText, CupScreen.noText, CupScreen.viewText, CupScreen.skipText,
        CupScreen.infoText, CupScreen.quitText, CupScreen.trialTextA, CupScreen.trialTextB};
    // keys[i] is the localize key behind labels[i]. A label equal to its key means the key was not
    // found, since a missing key reads as itself.
    String[] keys = {"S0", "S1", "S2", "S3", "S4", "S5", "S7", "S8", "M62", "TRIAL02", "TRIAL03"};
    // HashSet.add returns false for a repeat, so two keys with the same text fail here.
    Set<String> seen = new HashSet<String>();
    for (int i = 0; i < labels.length; i++) {
      assertFalse(keys[i] + " is missing", labels[i].equals(keys[i]));
      assertTrue(keys[i] + " repeats another label", seen.add(labels[i]));
    }
  }

  @Test
  public void stringsReadThroughLocalize() {
    // Each family is probed as prefix plus index, so this loop alone checks 32 keys, T0 to T15 and
    // TS0 to TS15. A gap fails the test and names the key.
    for (int i = 0; i < 16; i++) {
      assertPresent("T" + i);
      assertPresent("TS" + i);
    }
    for (int i = 0; i < 5; i++) {
      assertPresent("AB" + i);
    }
    for (int i = 0; i < 6; i++) {
      assertPresent("SK" + i);
    }
    for (int i = 0; i < 12; i++) {
      assertPresent("RT" + i);
      assertPresent("RD" + i);
    }
    for (int i = 0; i < KEYS.length; i++) {
      assertPresent(KEYS[i]);
    }
    // templates keep their markers
    assertTrue(screen.localize("M17").indexOf("(1)") >= 0);
    assertTrue(screen.localize("hkbpi_try").indexOf("(x)") >= 0);
    // a missing key reads as the key
    assertEquals("PB101", screen.localize("PB101"));
  }

  @Test
  public void everyImageLoadsThroughSpriteCreateAndDividesByItsGrids() {
    // Each IMAGES row is a file name followed by pairs of columns and rows. For example,
    // {"128.png", 3, 3, 3, 1} is checked as a 3 by 3 grid and again as a 3 by 1 grid.
    for (int i = 0; i < IMAGES.length; i++) {
      String file = (String) IMAGES[i][0];
      int dot = file.indexOf('.');
      Sprite whole = Sprite.create(screen.resources.get(file));
      // The whole image must fit the 240 by 320 screen.
      assertTrue(file + " fits the screen", whole.width <= 240 && whole.height <= 320);
      for (int g = 1; g < IMAGES[i].length; g += 2) {
        int columns = ((Integer) IMAGES[i][g]).intValue();
        int rows = ((Integer) IMAGES[i][g + 1]).intValue();
        // The name is split at its first dot into the base name and the extension, so "055.png"
        // becomes "055" and ".png".
        Sprite sprite = screen.loadImageFrames(file.substring(0, dot), file.substring(dot), columns, rows);
        // Frame width times columns must give the full width back, so a 240-wide image in 6
        // columns needs frames exactly 40 wide.
        assertEquals(file + " width by " + columns, whole.width, sprite.width * columns);
        assertEquals(file + " height by " + rows, whole.height, sprite.height * rows);
        assertEquals(columns * rows, sprite.getFrameCount());
      }
    }
    // The logo is read by name and extension and must be at least 80 by 122.
    Sprite logo = screen.loadImageNamed("logo", ".png");
    assertTrue(logo.width >= 80 && logo.height >= 122);
  }

  @Test
  public void everyTableParsesAsPooledIndexesIt() {
    for (int i = 0; i < TABLES.length; i++) {
      String name = (String) TABLES[i][0];
      int sequences = ((Integer) TABLES[i][1]).intValue();
      // parseShortTable gives three parts: table[0][0] holds the cells, table[1] the part lists,
      // and table[2] the sequences of frames.
      int[][][][] table = CupScreen.parseShortTable(screen.loadPrefixedResource(name));
      Sprite image = screen.loadImageSimple(name);
      assertEquals(3, table.length);
      int[][] cells = table[0][0];
      int[][][] parts = table[1];
      int[][][] frames = table[2];
      assertTrue(name + " has " + frames.length + " sequences", frames.length >= sequences);
      for (int s = 0; s < frames.length; s++) {
        assertTrue(frames[s].length >= 1);
        for (int f = 0; f < frames[s].length; f++) {
          // Each frame holds seven ints, and its first int picks a part list. The first value of
          // each entry picks a cell (x, y, width, height) that must lie inside the image.
          assertEquals(7, frames[s][f].length);
          int[][] list = parts[frames[s][f][0]];
          for (int p = 0; p < list.length; p++) {
            int[] cell = cells[list[p][0]];
            assertTrue(name + " cell inside its image",
                cell[0] >= 0 && cell[1] >= 0 && cell[0] + cell[2] <= image.width && cell[1] + cell[3] <= image.height);
          }
        }
      }
    }
  }

  @Test
  public void everySequencePlaysOverItsImageAndEnds() {
    // Registers the screen as the loader for Pooled before any effect is built.
    Pooled.setLoader(screen);
    for (int i = 0; i < TABLES.length; i++) {
      String name = (String) TABLES[i][0];
      int sequences = ((Integer) TABLES[i][1]).intValue();
      // The expected colour is the top-left pixel of the table's own image. The effect drawn at
      // (120, 160) must put the same colour there, compared without alpha.
      int colour = firstPixel(screen.resources.get(name + ".png"));
      for (int s = 0; s < sequences; s++) {
        Pooled effect = new Pooled(name, (byte) s, (byte) 1, false);
        effect.setPosition(120, 160);
        Image canvas = Image.createImage(240, 320);
        effect.paint(canvas.getGraphics());
        int[] pixel = new int[1];
        canvas.getRGB(pixel, 0, 1, 120, 160, 1, 1);
        assertEquals(name + " sequence " + s + " draws its cell", colour & 0xffffff, pixel[0] & 0xffffff);
        // advance runs until finished, capped at 1000 ticks so that a sequence that never ends
        // fails instead of hanging.
        int ticks = 0;
        while (!effect.finished && ticks < 1000) {
          effect.advance();
          ticks++;
        }
        assertTrue(name + " sequence " + s + " ends", effect.finished);
        // Each effect is released before the next one is built.
        effect.release();
      }
    }
  }

  @Test
  public void theSoundsLieAtTheJarRoot() throws Exception {
    for (int i = 0; i < SOUNDS.length; i++) {
      // The leading slash makes Class.getResourceAsStream look from the class path root rather
      // than from this package's folder.
      InputStream in = PackContentTest.class.getResourceAsStream("/" + SOUNDS[i]);
      assertNotNull(SOUNDS[i], in);
      byte[] head = new byte[4];
      // A file shorter than four bytes, or a read that returns fewer, fails here before the header
      // is compared.
      assertEquals(4, in.read(head));
      in.close();
      assertEquals(SOUNDS[i], SOUNDS[i].endsWith(".wav") ? "RIFF" : "MThd", new String(head, "US-ASCII"));
    }
  }

  /**
   * Fails if localize returns the key itself, which is how a missing key reads, or if any
   * character lies outside printable ASCII, 32 to 126.
   */
  private static void assertPresent(String key) {
    String text = screen.localize(key);
    assertFalse(key + " is missing", text.equals(key));
    for (int i = 0; i < text.length(); i++) {
      assertTrue(key + " is plain ASCII", text.charAt(i) >= 32 && text.charAt(i) < 127);
    }
  }

  /**
   * Decodes the PNG bytes with the MIDP Image and returns the ARGB value of pixel (0, 0).
   */
  private static int firstPixel(byte[] png) {
    Image image = Image.createImage(png, 0, png.length);
    int[] pixel = new int[1];
    image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
    return pixel[0];
  }
}
