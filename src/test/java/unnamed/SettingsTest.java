/*
 * Feeds a platform string through the microedition.platform system property into a new Settings.
 * Checks the parsed properties and PlatformDetector.isS60. The property is cleared after each test
 * so that one case does not leak into the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class SettingsTest {

  @After
  public void clear() {
    System.clearProperty("microedition.platform");
  }

  private static Settings parse(String platform) {
    // Settings is built after the property is set, so it reads the string given here.
    System.setProperty("microedition.platform", platform);
    return new Settings();
  }

  @Test
  public void platformIsParsed() {
    // The slash-separated parts give deviceName and softwareVersion, and the third part splits on
    // ';' into key=value pairs.
    Settings settings = parse("Nokia6630/2.39.15/sw_platform=S60;sw_platform_version=2.6;java_build_version=1.0");
    assertEquals("Nokia6630", settings.getProperty("deviceName"));
    assertEquals("2.39.15", settings.getProperty("softwareVersion"));
    assertEquals("2.6", settings.getProperty("sw_platform_version"));
    assertEquals("1.0", settings.getProperty("java_build_version"));
    assertTrue(PlatformDetector.isS60(settings));
  }

  @Test
  public void entriesWithoutValueAndOtherPlatforms() {
    // A repeated key keeps its first value, and an entry with no '=' maps to its own name.
    Settings settings = parse("Phone/1.0/a=1;b;a=2");
    assertEquals("1", settings.getProperty("a"));
    assertEquals("b", settings.getProperty("b"));
    assertFalse(PlatformDetector.isS60(settings));
    assertFalse(PlatformDetector.isS60(parse("Phone/1.0/sw_platform=s40")));
    // The platform check ignores case, so s60 counts as S60 while s40 does not. A null Settings
    // gives false.
    assertTrue(PlatformDetector.isS60(parse("Phone/1.0/sw_platform=s60")));
    assertFalse(PlatformDetector.isS60(null));
  }
}
