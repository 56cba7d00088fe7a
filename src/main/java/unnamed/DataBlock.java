package unnamed;

/**
 * Named resource bytes; getData never returns null.
 */
public final class DataBlock {
  public int resourceId = Integer.MIN_VALUE;
  public String name = null;
  private byte[] data = null;

  public DataBlock(int resourceId, String name, byte[] data) {
    this.resourceId = resourceId;
    this.name = name;
    this.data = data;
  }

  public final byte[] getData() {
    if (data == null) {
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
