/*
 * Checks Sha1Digest by comparing hex digests of ASCII strings, and PaddedBufferedCipher by
 * wrapping a 4-byte test cipher, padding, unpadding and rejecting bad input. The helper run calls
 * processBytes and then doFinal, after init has chosen the direction.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CryptoTest {

  private static String sha1(String text) throws Exception {
    Sha1Digest digest = new Sha1Digest();
    byte[] in = text.getBytes("US-ASCII");
    digest.update(in, 0, in.length);
    byte[] out = new byte[digest.getDigestLength()];
    digest.digestInto(out, 0);
    StringBuffer hex = new StringBuffer();
    for (int i = 0; i < out.length; i++) {
      // Or-ing 0x100 forces three hex digits and substring(1) drops the leading 1, so each byte
      // gives exactly two: 0x0a becomes 0x10a, then "10a", then "0a".
      hex.append(Integer.toHexString((out[i] & 0xff) | 0x100).substring(1));
    }
    return hex.toString();
  }

  @Test
  public void sha1OfKnownInputs() throws Exception {
    assertEquals("da39a3ee5e6b4b0d3255bfef95601890afd80709", sha1(""));
    assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", sha1("abc"));
    // 56 bytes: the length no longer fits in the first block
    assertEquals("84983e441c3bd26ebaae4aa1f95129e5e54670f1",
        sha1("abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq"));
    // longer than one 64-byte block
    assertEquals("a49b2446a02c645bf419f995b67091253a04a259",
        sha1("abcdefghbcdefghicdefghijdefghijkefghijklfghijklmghijklmnhijklmnoijklmnopjklmnopqklmnopqrlmnopqrsmnopqrstnopqrstu"));
  }

  /** A 4-byte block cipher handed in by the caller: adds the key byte to each byte (subtracts to decrypt). */
  private static final class AddCipher implements Cipher {
    private boolean encrypt;

    public void init(boolean forEncryption, CipherParameters params) {
      encrypt = forEncryption;
    }

    public String getAlgorithm() {
      return "add";
    }

    public int getBlockSize() {
      return 4;
    }

    public int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
      for (int i = 0; i < 4; i++) {
        // The cast wraps modulo 256, so subtracting 7 undoes adding 7 for every byte value; the
        // params given to init are ignored.
        out[outOff + i] = (byte) (in[inOff + i] + (encrypt ? 7 : -7));
      }
      return 4;
    }

    public void reset() {
    }
  }

  private static byte[] run(PaddedBufferedCipher cipher, byte[] in) throws Exception {
    // doFinal writes after the n bytes processBytes already produced, and the copy trims the
    // buffer to the count actually written.
    byte[] out = new byte[cipher.getOutputSize(in.length)];
    int n = cipher.processBytes(in, 0, in.length, out, 0);
    n += cipher.doFinal(out, n);
    byte[] result = new byte[n];
    System.arraycopy(out, 0, result, 0, n);
    return result;
  }

  @Test
  public void paddedCipherRoundTrip() throws Exception {
    PaddedBufferedCipher cipher = new PaddedBufferedCipher(new AddCipher());
    byte[] plain = "0123456789".getBytes();
    cipher.init(true, null);
    byte[] encrypted = run(cipher, plain);
    assertEquals(12, encrypted.length);
    // 10 bytes leave 2 in the last 4-byte block, so two pad bytes of value 2 are added and the
    // cipher turns the last one into 9.
    assertEquals((byte) (2 + 7), encrypted[11]);
    cipher.init(false, null);
    assertArrayEquals(plain, run(cipher, encrypted));

    // a whole number of blocks gets a full block of padding
    cipher.init(true, null);
    assertEquals(8, run(cipher, "abcd".getBytes()).length);
  }

  @Test
  public void corruptPadBlockIsReported() throws Exception {
    PaddedBufferedCipher cipher = new PaddedBufferedCipher(new AddCipher());
    cipher.init(false, null);
    // Decrypts to 1, 2, 3, 3: the last byte asks for three pad bytes, but not all of the last
    // three bytes are 3.
    byte[] bad = {7 + 1, 7 + 2, 7 + 3, 7 + 3};
    try {
      run(cipher, bad);
      fail();
    } catch (InvalidCipherTextException e) {
      assertEquals("pad block corrupted", e.getMessage());
    }
    cipher.init(false, null);
    try {
      // Three bytes are less than one 4-byte block, so there is no whole block to decrypt.
      run(cipher, new byte[3]);
      fail();
    } catch (CryptoException e) {
      assertEquals("last block incomplete in decryption", e.getMessage());
    }
  }
}
