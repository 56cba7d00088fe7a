package unnamed;

/**
 * Base of a buffered block cipher: the cipher, the block buffer and how much of it is filled.
 */
public abstract class BufferedCipherBase {
  protected Cipher cipher;
  protected byte[] buffer;
  protected int bufOff;
  protected boolean forEncryption;

  /**
   * Zeroes the buffer and resets the underlying cipher.
   */
  public void resetBuffer() {
    // Overwrites leftover input so none of it carries into the next message; bufOff 0 then marks
    // the buffer empty.
    for (int i = 0; i < buffer.length; i++) {
      buffer[i] = 0;
    }
    bufOff = 0;
    cipher.reset();
  }

  public int getBlockSize() {
    return cipher.getBlockSize();
  }
}
