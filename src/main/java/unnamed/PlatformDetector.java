package unnamed;

public final class PlatformDetector
{
  /**
   * True only when the settings property sw_platform equals S60, ignoring case; null settings give
   * false.
   */
  public static final boolean isS60(Settings settings)
  {
    boolean bool = false;
    String str;
    if ((settings != null) && ((str = settings.getProperty("sw_platform")) != null) && (str.toLowerCase().equals("S60".toLowerCase())))
    {
      bool = true;
    }

    return bool;
  }
}
