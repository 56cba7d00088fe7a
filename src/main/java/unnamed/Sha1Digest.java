/*
 * Computes SHA-1 over 32-bit words. processWord packs each four bytes big-endian into a 16-word
 * block and runs compress when the block fills. processLength places the 64-bit length in words 14
 * and 15. digestInto calls the inherited finish, writes the five state words as 20 bytes, and
 * resets so the object can be reused.
 */
package unnamed;

public final class Sha1Digest extends DigestBase {
  private int hash0;
  private int hash1;
  private int hash2;
  private int hash3;
  private int hash4;
  private int[] words = new int[80];
  private int wordCount;

  public Sha1Digest() {
    reset();
  }

  public final int getDigestLength() {
    return 20;
  }

  public final void processWord(byte[] buffer, int offset) {
    words[wordCount++] = (buffer[offset] & 0xff) << 24 | (buffer[offset + 1] & 0xff) << 16 | (buffer[offset + 2] & 0xff) << 8 | (buffer[offset + 3] & 0xff);
    // At 16 words the block is full; compress also sets wordCount back to 0 for the next block.
    if (wordCount == 16) {
      compress();
    }
  }

  private void writeInt(int value, byte[] out, int offset) {
    out[offset] = (byte) (value >>> 24);
    out[offset + 1] = (byte) (value >>> 16);
    out[offset + 2] = (byte) (value >>> 8);
    out[offset + 3] = (byte) value;
  }

  public final void processLength(long length) {
    // Words 14 and 15 are reserved for the length, so if word 14 is already taken the current
    // block is compressed first and the length goes into a fresh, zeroed block.
    if (wordCount > 14) {
      compress();
    }
    words[14] = (int) (length >>> 32);
    // Masking with -1L keeps the low 32 bits, the same as the int cast alone.
    words[15] = (int) (length & -1L);
  }

  public final int digestInto(byte[] out, int offset) {
    finish();
    writeInt(hash0, out, offset);
    writeInt(hash1, out, offset + 4);
    writeInt(hash2, out, offset + 8);
    writeInt(hash3, out, offset + 12);
    writeInt(hash4, out, offset + 16);
    // Resetting after output means the next digest starts from the initial state with an empty
    // block.
    reset();
    return 20;
  }

  public final void reset() {
    super.reset();
    hash0 = 0x67452301;
    hash1 = 0xefcdab89;
    hash2 = 0x98badcfe;
    hash3 = 0x10325476;
    hash4 = 0xc3d2e1f0;
    wordCount = 0;
    // Clears all 80 words, including the expanded schedule left over from the previous block.
    for (int i = 0; i != words.length; i++) {
      words[i] = 0;
    }
  }

  private int choose(int x, int y, int z) {
    return x & y | ~x & z;
  }

  private int parity(int x, int y, int z) {
    return x ^ y ^ z;
  }

  private int majority(int x, int y, int z) {
    return x & y | x & z | y & z;
  }

  private int rotateLeft(int value, int shift) {
    // Callers pass shifts of 1, 5 and 30 only.
    return value << shift | value >>> 32 - shift;
  }

  public final void compress() {
    // Expands the 16 block words to 80; each new word is the XOR of four earlier words, rotated
    // left by 1.
    for (int i = 16; i <= 79; i++) {
      words[i] = rotateLeft(words[i - 3] ^ words[i - 8] ^ words[i - 14] ^ words[i - 16], 1);
    }
    int workA = hash0;
    int workB = hash1;
    int workC = hash2;
    int workD = hash3;
    int workE = hash4;
    // The four groups of 20 rounds differ only in mixing function and constant: choose, parity,
    // majority, then parity again.
    for (int i = 0; i <= 19; i++) {
      int temp = rotateLeft(workA, 5) + choose(workB, workC, workD) + workE + words[i] + 0x5a827999;
      workE = workD;
      workD = workC;
      workC = rotateLeft(workB, 30);
      workB = workA;
      workA = temp;
    }
    for (int i = 20; i <= 39; i++) {
      int temp = rotateLeft(workA, 5) + parity(workB, workC, workD) + workE + words[i] + 0x6ed9eba1;
      workE = workD;
      workD = workC;
      workC = rotateLeft(workB, 30);
      workB = workA;
      workA = temp;
    }
    for (int i = 40; i <= 59; i++) {
      // Subtracting this value is the same as adding its 32-bit two's complement, because int
      // arithmetic wraps.
      int temp = rotateLeft(workA, 5) + majority(workB, workC, workD) + workE + words[i] - 0x70e44324;
      workE = workD;
      workD = workC;
      workC = rotateLeft(workB, 30);
      workB = workA;
      workA = temp;
    }
    for (int i = 60; i <= 79; i++) {
      int temp = rotateLeft(workA, 5) + parity(workB, workC, workD) + workE + words[i] - 0x359d3e2a;
      workE = workD;
      workD = workC;
      workC = rotateLeft(workB, 30);
      workB = workA;
      workA = temp;
    }
    // Adding the working values back into the state chains this block onto all earlier ones;
    // overflow wraps modulo 2^32.
    hash0 += workA;
    hash1 += workB;
    hash2 += workC;
    hash3 += workD;
    hash4 += workE;
    wordCount = 0;
    // Zeroing here means any word that the next block does not fill reads as 0.
    for (int i = 0; i != words.length; i++) {
      words[i] = 0;
    }
  }
}
