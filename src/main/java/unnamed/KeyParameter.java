package unnamed;

public final class KeyParameter
  implements CipherParameters
{
  public byte[] key;

  /**
   * Copies the whole source array; changes to source afterwards do not affect key.
   */
  public KeyParameter(byte[] source)
  {
    this(source, 0, source.length);
  }

  /**
   * Copies length bytes from offset. A range outside source, or a negative length, throws, so no
   * parameter is made.
   */
  public KeyParameter(byte[] source, int offset, int length)
  {
    key = new byte[length];
    System.arraycopy(source, offset, key, 0, length);
  }
}
