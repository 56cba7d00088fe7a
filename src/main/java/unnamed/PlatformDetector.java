/*
 * Reports whether the sw_platform setting equals S60, ignoring case; null settings or a missing
 * property give false.
 */
package unnamed;

public final class PlatformDetector
{
  public static final boolean isS60(Settings settings)
  {
    boolean s60 = false;
    String swPlatform;
    if ((settings != null) && ((swPlatform = settings.getProperty("sw_platform")) != null) && (swPlatform.toLowerCase().equals("S60".toLowerCase())))
    {
      s60 = true;
    }

    return s60;
  }
}
