package unnamed;

/**
 * Block cipher contract; processBlock returns the count of bytes written to out.
 */
public abstract interface Cipher
{
  public abstract void init(boolean forEncryption, CipherParameters params)
    throws IllegalArgumentException;

  public abstract String getAlgorithm();

  public abstract int getBlockSize();

  public abstract int processBlock(byte[] in, int inOff, byte[] out, int outOff)
    throws CryptoException, IllegalStateException;

  public abstract void reset();
}
