package unnamed;

/**
 * Parameters that carry an initialisation vector and the parameters it goes with.
 */
public final class ParametersWithIV implements CipherParameters {
  /**
   * Both fields are public and set from outside; nothing here copies or checks them.
   */
  public byte[] iv;
  public CipherParameters parameters;
}
