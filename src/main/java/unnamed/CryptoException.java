/*
 * Error type that Cipher.processBlock declares.
 */
package unnamed;

public final class CryptoException extends GameException
{
  public CryptoException()
  {
  }

  public CryptoException(String message)
  {
    super(message);
  }
}
