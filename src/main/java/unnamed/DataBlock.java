/*
 * Holds a record id, a name and a byte array; clear drops the name and bytes but keeps the id.
 */
package unnamed;

/**
 * A record key and its bytes; getData never returns null.
 */
public final class DataBlock {
  public int recordId = Integer.MIN_VALUE;
  public String name = null;
  private byte[] data = null;

  public DataBlock(int recordId, String name, byte[] data) {
    this.recordId = recordId;
    this.name = name;
    this.data = data;
  }

  public final byte[] getData() {
    if (data == null) {
      // Null data reads as a fresh empty array, so getDataLength returns 0 after clear.
      return new byte[0];
    }
    return data;
  }

  public final int getDataLength() {
    return getData().length;
  }

  public final void clear() {
    name = null;
    data = null;
  }
}
