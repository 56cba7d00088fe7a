package unnamed;

import java.io.InputStream;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.MutableImage;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;

/**
 * MicroEmulator's J2SE device without a window, so that tests can make images, draw on them and
 * measure fonts. It has no input method (that one starts a timer thread that keeps the JVM up).
 */
final class Headless {

  private static boolean ready;

  private Headless() {
  }

  static synchronized void setUp() {
    if (ready) {
      return;
    }
    // Set before the device and its display are created, since AWT reads this property only once,
    // on first use.
    System.setProperty("java.awt.headless", "true");
    EmulatorContext context = context();
    J2SEDevice device = new J2SEDevice();
    DeviceFactory.setDevice(device);
    device.init(context);
    // Set only after init returns, so an init that throws leaves it false and the next setUp tries
    // again.
    ready = true;
  }

  /** The host's context without a window: a display component that nothing is painted to. */
  static EmulatorContext context() {
    return new EmulatorContext() {
      private final DeviceDisplay display = new J2SEDeviceDisplay(this);
      private final FontManager fonts = new J2SEFontManager();
      private final DisplayComponent component = new DisplayComponent() {
        public void addDisplayRepaintListener(DisplayRepaintListener listener) {
        }

        public void removeDisplayRepaintListener(DisplayRepaintListener listener) {
        }

        public MutableImage getDisplayImage() {
          // Null because no image is ever painted here.
          return null;
        }

        public void repaintRequest(int x, int y, int width, int height) {
        }
      };

      public DisplayComponent getDisplayComponent() {
        return component;
      }

      public InputMethod getDeviceInputMethod() {
        // No input method, so the timer thread that would keep the JVM running is never started.
        return null;
      }

      public DeviceDisplay getDeviceDisplay() {
        return display;
      }

      public FontManager getDeviceFontManager() {
        return fonts;
      }

      public InputStream getResourceAsStream(String name) {
        // Class.getResourceAsStream resolves a name without a leading "/" against this class's
        // package.
        return Headless.class.getResourceAsStream(name);
      }

      public boolean platformRequest(String url) {
        return false;
      }
    };
  }
}
