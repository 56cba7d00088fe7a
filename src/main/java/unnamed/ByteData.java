package unnamed;

public final class ByteData
  implements Node
{
  public byte[] data;

  /**
   * Copies the whole source array; changes to source afterwards do not affect data.
   */
  public ByteData(byte[] source)
  {
    this(source, 0, source.length);
  }

  public ByteData(byte[] source, int offset, int length)
  {
    data = new byte[length];
    System.arraycopy(source, offset, data, 0, length);
  }
}
