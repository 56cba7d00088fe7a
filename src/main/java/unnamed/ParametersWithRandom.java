package unnamed;

import java.security.SecureRandom;

public final class ParametersWithRandom
  implements CipherParameters
{
  public CipherParameters parameters;
  /**
   * Null until getRandom first runs, so read it only through getRandom.
   */
  private SecureRandom random;

  /**
   * Creates the SecureRandom on first use and returns the same one afterwards.
   */
  public final SecureRandom getRandom()
  {
    if (this.random == null) {
      this.random = new SecureRandom();
    }
    return this.random;
  }
}
