/*
 * Drives RecordStoreCache against an in-memory record store supplied by MicroEmulatorStub. Values
 * put in the cache reach the store only on commit, and reload reads them back while skipping a
 * damaged record. A commit that a full store refuses keeps the old value. The stub's static room
 * caps the space the store reports as free, so setting it to 0 makes the store full.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.MIDletContext;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

public class RecordStoreCacheTest {

  @Test
  public void valuesCommitToTheStoreAndReadBack() throws Exception {
    MIDletBridge.setMicroEmulator(new MicroEmulatorStub());
    // The test expects the records of this instance in the store named PRMS.
    RecordStoreCache cache = RecordStoreCache.getInstance((byte) 0);
    cache.putInt("n", 42);
    cache.putString("s", "hello");
    cache.putBytes("b", new byte[] {1, 2, 3});
    // Before commit, getString still gives null for a value just put.
    assertNull(cache.getString("s"));
    cache.commit();
    cache.putInt("n", 43);
    cache.commit();

    RecordStore store = RecordStore.openRecordStore("PRMS", false);
    // Three keys give three records, so the second commit of n replaced its record instead of
    // adding one.
    assertEquals(3, store.getNumRecords());
    // a damaged record is skipped on reload
    store.addRecord(new byte[] {9}, 0, 1);
    store.closeRecordStore();

    cache.reload();
    assertEquals(43, cache.getInt("n"));
    assertEquals("hello", cache.getString("s"));
    assertArrayEquals(new byte[] {1, 2, 3}, cache.getBytes("b", true));
    // Integer.MIN_VALUE marks both a missing key and a key that holds a non-int value.
    assertEquals(Integer.MIN_VALUE, cache.getInt("missing"));
    assertEquals(Integer.MIN_VALUE, cache.getInt("s"));

    // an update that the full store can't take keeps the old value, in memory and in the store
    MicroEmulatorStub.room = 0;
    cache.putInt("n", 44);
    cache.commit();
    assertEquals(43, cache.getInt("n"));
    cache.reload();
    assertEquals(43, cache.getInt("n"));
  }

  /** The host's record store, in memory, without a display. */
  static final class MicroEmulatorStub implements MicroEmulator {
    /**
     * Static, so it is shared by every stub. Integer.MAX_VALUE leaves the manager's own limit in
     * force, since Math.min keeps the smaller value.
     */
    static int room = Integer.MAX_VALUE;
    private final MemoryRecordStoreManager records = new MemoryRecordStoreManager() {
      public int getSizeAvailable(RecordStoreImpl store) {
        return Math.min(room, super.getSizeAvailable(store));
      }
    };

    /**
     * Record store calls made through MIDletBridge reach this one in-memory manager, held for each
     * stub.
     */
    public org.microemu.RecordStoreManager getRecordStoreManager() {
      return records;
    }

    public org.microemu.app.launcher.Launcher getLauncher() {
      return null;
    }

    public String getAppProperty(String key) {
      return null;
    }

    public java.io.InputStream getResourceAsStream(String name) {
      // Resources resolve through the class path of this class.
      return getClass().getResourceAsStream(name);
    }

    public void notifyDestroyed(MIDletContext context) {
    }

    public void destroyMIDletContext(MIDletContext context) {
    }

    /**
     * Returns 1 for every permission asked.
     */
    public int checkPermission(String permission) {
      return 1;
    }

    public boolean platformRequest(String url) {
      return false;
    }
  }
}
