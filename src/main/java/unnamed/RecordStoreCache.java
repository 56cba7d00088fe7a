/*
 * Caches key-to-bytes records of a MIDP record store, with two shared instances from getInstance.
 * Mode 0 uses store PRMS and holds every record's data in memory; mode 1 uses BRMS, keeps only
 * record ids, and reads data on request. Puts only queue DataBlocks until commit writes them. Each
 * operation opens the store and closes it again, except that mode 1 reads may leave it open.
 * Construction loads the index through reload.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordStoreCache
{

  /**
   * Maps each key to a DataBlock holding its record id and, in mode 0, its data.
   */
  private Hashtable entries = new Hashtable();

  // Mode 0 keeps record data in memory, mode 1 only keeps record ids and reads data on demand.
  private byte mode;

  private RecordStore store;

  private Vector pendingWrites = new Vector();

  

  private RecordStoreCache( byte mode )
  {
    this.mode = mode;
    reload();
  }

  public final void putInt(String key , int value)
  {
    putString(key, String.valueOf(value));
  }

  
  private void openStore() throws Exception
  {
    switch (mode) {
    case 0:
      store = RecordStore.openRecordStore("PRMS", true);
      break;
    case 1:
      store = RecordStore.openRecordStore("BRMS", true);
      break;
    }
    storeOpen = true;
  }

  private Vector pendingDeletes = new Vector();

  public final synchronized void putBytes(String key, byte[] data)
  {
    // A null key or null data is ignored. Repeated puts for one key each queue a write; commit
    // runs them in order and each deletes the record before it, so the last value stays.
    if ((key != null) && (data != null)) {
      int recordId = Integer.MIN_VALUE;
      if (entries.containsKey(key)) {
        recordId = ((DataBlock)entries.get(key)).recordId;
      }
      pendingWrites.addElement(new DataBlock(recordId, key, data));
    }
  }

  private static RecordStoreCache primaryInstance = null;

  private static RecordStoreCache onDemandInstance = null;

  private boolean storeOpen = false;

  public final void putString(String key, String value)
  {
    // UTF-8, as getString decodes it.
    try {
      // A null value throws inside the try, so the put is dropped without notice.
      putBytes(key, value.getBytes("UTF-8"));
    }
    catch (Exception e) {
    }
  }

  /**
   * Parses the layout that writeRecord produces; withData false skips the length and bytes and
   * leaves data null. A record that fails to parse yields null, while a getRecord failure
   * propagates to the caller.
   */
  private DataBlock readRecord(int recordId , boolean withData)
    throws Exception
  {
    byte[] record = store.getRecord(recordId);
    ByteArrayInputStream byteStream = null;
    DataInputStream dataStream = null;
    DataBlock block = null;
    byte[] data = null;
    try
    {
      byteStream = new ByteArrayInputStream(record);
      dataStream = new DataInputStream(byteStream);
      String key = dataStream.readUTF();
      if (withData) {
        data = new byte[dataStream.readInt()];
        dataStream.readFully(data);
      }
      block = new DataBlock(recordId, key, data);
      dataStream.close();
      byteStream.close();
    }
    catch (Exception e)
    {
    }
    return block;
  }

  public final String getString (String key)
  {
    if (mode == 1) {
      return null;
    }
    String str = null;
    try {
      // For a missing key getBytes returns null, the String constructor then throws, and null is
      // returned.
      str = new String(getBytes(key, false), "UTF-8");
    }
    catch (Exception e) {
    }
    return str;
  }

  /**
   * Deletes run before writes; each write adds its record, then removes the old record for its key,
   * so one record per key remains. A write that fails stops the commit: it and the writes after it
   * stay queued, the old records stay, and the store is closed.
   */
  public final synchronized void commit()
  {
    try {
      openStore();
      for (int i = 0; i < pendingDeletes.size(); i++) {
        DataBlock deleted = (DataBlock)pendingDeletes.elementAt(i);
        if (deleted != null) {
          store.deleteRecord(deleted.recordId);
          entries.remove(deleted.name);
          deleted.clear();
        }
      }
      pendingDeletes.removeAllElements();
      while (!pendingWrites.isEmpty()) {
        DataBlock written = (DataBlock)pendingWrites.elementAt(0);
        DataBlock old = (DataBlock)entries.get(written.name);
        writeRecord(written);
        pendingWrites.removeElementAt(0);
        if (old != null) {
          store.deleteRecord(old.recordId);
        }
        written.clear();
      }
      closeStore();
    }
    catch (Exception e)
    {
      // A write that failed stays queued, and the old record for its key stays in place.
      try {
        closeStore();
      } catch (Exception closeFailed) {
      }
    }
  }

  public final synchronized void reload()
  {
    try
    {
      // Cleared first, so a failure partway through leaves only the records read so far. If two
      // records share a key, the one enumerated later replaces the other.
      entries.clear();
      openStore();
      RecordEnumeration enumeration = 
        store.enumerateRecords(null, null, false);
      if (enumeration != null) {
        int count = enumeration.numRecords();
        for (int j = 0; j < count; j++) {
          int recordId = enumeration.nextRecordId();
          DataBlock block = null;
          if (mode == 0)
            block = readRecord(recordId, true);
          else {
            block = readRecord(recordId, false);
          }
          if (block != null) {
            entries.put(block.name, block);
          }
        }
      }
      closeStore();
    }
    catch (Exception e)
    {
    }
  }

  public final synchronized byte[] getBytes(String key, boolean closeAfter)
  {
    byte[] data = null;
    // Mode 0 answers from memory; mode 1 reads the record, and for an unknown key the null lookup
    // result throws inside the try, so null is returned.
    if (mode == 0) {
      DataBlock block = (DataBlock)entries.get(key);
      if (block != null)
        data = block.getData();
    }
    else {
      try {
        int recordId = ((DataBlock)entries.get(key)).recordId;
        if (recordId >= 0) {
          if (!storeOpen) {
            openStore();
          }
          data = readRecord(recordId, true).getData();
          // With closeAfter false the store stays open, and storeOpen lets the next read skip
          // reopening it.
          if (closeAfter)
            closeStore();
        }
      }
      catch (Exception e)
      {
      }
    }
    return data;
  }

  public final int getInt(String key)
  {
    // Integer.MIN_VALUE is returned for a missing, non-numeric or mode 1 value, since parseInt
    // throws NumberFormatException on null.
    int i = Integer.MIN_VALUE;
    try {
      i = Integer.parseInt(getString(key));
    }
    catch (NumberFormatException e)
    {
    }
    return i;
  }

  private void closeStore()
    throws Exception {
    store.closeRecordStore();
    store = null;
    storeOpen = false;
  }

  /**
   * Any mode other than 1 gets the primary instance; the first call for a mode builds it and loads
   * the store.
   */
  public static final RecordStoreCache getInstance(byte mode) {
    if (mode == 1) {
      if (onDemandInstance == null) {
        onDemandInstance = new RecordStoreCache(mode);
      }
      return onDemandInstance;
    }
    if (primaryInstance == null) {
      primaryInstance = new RecordStoreCache(mode);
    }
    return primaryInstance;
  }

  // Record layout: UTF key, int data length, data bytes.
  private void writeRecord(DataBlock block) throws Exception
  {
    DataOutputStream dataStream = null;
    byte[] record = null;
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    dataStream = new DataOutputStream(byteStream);
    dataStream.writeUTF(block.name);
    dataStream.writeInt(block.getDataLength());
    dataStream.write(block.getData(), 0, block.getDataLength());
    record = byteStream.toByteArray();
    // addRecord assigns a new id, so the old record for the key has to be deleted separately, as
    // commit does.
    int recordId = store.addRecord(record, 0, record.length);
    if (mode == 0) {
      entries.put(block.name, new DataBlock(recordId, block.name, block.getData()));
    } else {
      entries.put(block.name, new DataBlock(recordId, block.name, null));
    }
    block.clear();
    dataStream.close();
    byteStream.close();
  }

  
}
