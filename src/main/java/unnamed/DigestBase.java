/*
 * Feeds bytes to a subclass four at a time through processWord and keeps a running byte count.
 * finish then appends a 0x80 byte, zero-fills to a word boundary, and hands the bit length to
 * processLength before compress.
 */
package unnamed;

/**
 * Buffers input into 4-byte words for processWord and counts total bytes for the length padding.
 */
public abstract class DigestBase
{
  private byte[] buffer = new byte[4];
  private int bufferLength = 0;
  private long byteCount;

  public final void update(byte b)
  {
    buffer[(this.bufferLength++)] = b;
    if (this.bufferLength == this.buffer.length) {
      processWord(this.buffer, 0);
      this.bufferLength = 0;
    }
    this.byteCount += 1L;
  }

  public abstract void processWord(byte[] subject, int offset);

  public void reset()
  {
    this.byteCount = 0L;
    this.bufferLength = 0;
    for (int i = 0; i < this.buffer.length; i++)
      this.buffer[i] = 0;
  }

  public final void update(byte[] subject, int offset, int count)
  {
    while ((this.bufferLength != 0) && (count > 0)) {
      update(subject[offset]);
      offset++;
      count--;
    }
    // The test is strictly greater, so a run of exactly four bytes goes through the byte path;
    // whole words are passed straight from the caller's array.
    while (count > this.buffer.length) {
      processWord(subject, offset);
      offset += this.buffer.length;
      count -= this.buffer.length;
      this.byteCount += this.buffer.length;
    }
    while (count > 0) {
      update(subject[offset]);
      offset++;
      count--;
    }
  }

  public final void finish()
  {
    // Taken before padding, so the length excludes the 0x80 and zero bytes; for 5 input bytes it
    // is 40, and the padding adds 0x80 and two zeros to fill the second word.
    long bitLength = this.byteCount << 3;

    update((byte)-128);
    while (this.bufferLength != 0) {
      update((byte)0);
    }
    processLength(bitLength);

    compress();
  }

  public abstract void processLength(long bitLength);

  public abstract void compress();
}
