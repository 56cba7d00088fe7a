/*
 * Writes a three-entry pack file at class setup and reads it through ResourcePack by its class
 * path name. The layout is an int entry count, then for each entry a writeUTF name, an int length
 * and that many bytes. Lookups must match names exactly and return a new array per call. A missing
 * entry or a missing pack must yield null.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ResourcePackTest {

  private static File pack;

  /** Writes a small pack next to this class, so that it is found on the class path. */
  @BeforeClass
  public static void writePack() throws Exception {
    // The folder of this compiled class, so the pack lands in the unnamed package and loads as
    // /unnamed/test-pack.dat.
    File dir = new File(ResourcePackTest.class.getResource("ResourcePackTest.class").toURI()).getParentFile();
    pack = new File(dir, "test-pack.dat");
    DataOutputStream out = new DataOutputStream(new FileOutputStream(pack));
    // Count 3, then name, length and bytes for each entry. The zero-length last entry checks that
    // an empty body reads as an empty array.
    out.writeInt(3);
    out.writeUTF("a.png");
    out.writeInt(4);
    out.write(new byte[] {1, 2, 3, 4});
    out.writeUTF("S0#");
    out.writeInt(2);
    out.write("OK".getBytes("UTF-8"));
    out.writeUTF("empty");
    out.writeInt(0);
    out.close();
  }

  @AfterClass
  public static void deletePack() {
    // Removes the written pack so that each run writes it afresh.
    pack.delete();
  }

  @Test
  public void entriesAreFoundByName() throws Exception {
    ResourcePack resources = new ResourcePack("/unnamed/test-pack.dat");
    assertArrayEquals(new byte[] {1, 2, 3, 4}, resources.get("a.png"));
    assertArrayEquals("OK".getBytes("UTF-8"), resources.get("S0#"));
    assertArrayEquals(new byte[0], resources.get("empty"));
  }

  @Test
  public void aMissingEntryIsNull() {
    ResourcePack resources = new ResourcePack("/unnamed/test-pack.dat");
    assertNull(resources.get("b.png"));
    // "S0" misses although "S0#" exists: names match exactly, and no suffix is added.
    assertNull(resources.get("S0"));
  }

  @Test
  public void eachCallGivesAFreshCopy() {
    ResourcePack resources = new ResourcePack("/unnamed/test-pack.dat");
    byte[] first = resources.get("a.png");
    // Changing the first array must leave the bytes returned by the next get unchanged.
    first[0] = 9;
    byte[] second = resources.get("a.png");
    assertNotSame(first, second);
    assertArrayEquals(new byte[] {1, 2, 3, 4}, second);
  }

  @Test
  public void aMissingPackHasNoEntries() {
    assertNull(new ResourcePack("/unnamed/no-such-pack.dat").get("a.png"));
  }
}
