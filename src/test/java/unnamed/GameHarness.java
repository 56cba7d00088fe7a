package unnamed;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Starts the MIDlet the way MicroEmulator's headless host does (its J2SE device, records in memory,
 * no window) and plays it through the canvas's own key handling.
 */
final class GameHarness {
  /**
   * Digit keys are given by character code ('2' is 50); the soft keys by the device's negative
   * codes.
   */
  static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53, SOFT_LEFT = -6, SOFT_RIGHT = -7;

  final CupScreen screen;

  private GameHarness(CupScreen screen) {
    this.screen = screen;
  }

  static GameHarness start() throws Exception {
    // Headless mode must be set before any AWT class loads.
    System.setProperty("java.awt.headless", "true");
    Common common = new Common(Headless.context());
    // --usesystemclassloader loads the MIDlet with the test's own class loader, so the cast to
    // CupScreen and the field reads see the same classes.
    common.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory", "--usesystemclassloader", "--propertiesjad", "src/main/midlet/MANIFEST.MF", "app.LauncherMidlet"})),
        new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
    common.initMIDlet(true);
    MIDlet midlet = MIDletBridge.getCurrentMIDlet();
    // Waits up to 100 x 50 ms for the MIDlet to show its CupScreen.
    for (int i = 0; i < 100 && !(Display.getDisplay(midlet).getCurrent() instanceof CupScreen); i++) {
      Thread.sleep(50);
    }
    return new GameHarness((CupScreen) Display.getDisplay(midlet).getCurrent());
  }

  /** Presses and releases each key in turn, giving the loop time to handle it. */
  GameHarness press(int... keys) throws Exception {
    for (int i = 0; i < keys.length; i++) {
      screen.keyPressed(keys[i]);
      // Both pauses give the loop, which takes keys once a frame, time to see the press and the
      // release apart.
      Thread.sleep(120);
      screen.keyReleased(keys[i]);
      Thread.sleep(250);
    }
    return this;
  }

  /** Presses the key until the menu shows the state. */
  void reach(int key, String state) throws Exception {
    // At most 10 presses; a press made during a transition can be missed.
    for (int i = 0; i < 10 && !state.equals(menuState()); i++) {
      press(key);
      waitFor(state, 1000);
    }
    Assert.assertEquals(state, menuState());
  }

  /** From the start through the sound question, the title and the trial screen to the main menu. */
  GameHarness toMenu() throws Exception {
    Assert.assertTrue(waitFor("l", 10000));
    reach(FIRE, "c");
    reach(FIRE, "13");
    reach(SOFT_RIGHT, "a");
    return this;
  }

  /** From the main menu through a friendly's set-up, the squad and the tactics to the stadium. */
  void kickOffFriendly() throws Exception {
    reach(FIRE, "p");
    reach(FIRE, "r");
    reach(SOFT_LEFT, "q");
    for (int i = 0; i < 20 && actor(StadiumScene.class) == null; i++) {
      press(SOFT_LEFT);
    }
    Assert.assertNotNull(actor(StadiumScene.class));
  }

  /** Turns the main menu right until it shows the page (a press during a slide is not taken). */
  void turnTo(int page) throws Exception {
    // A turn that is not taken mid-slide is retried, up to 30 presses.
    for (int i = 0; i < 30 && page != ((Integer) field(actor(LeagueScreen.class), "selectedIndex")).intValue(); i++) {
      press(RIGHT);
    }
    Assert.assertEquals(page, ((Integer) field(actor(LeagueScreen.class), "selectedIndex")).intValue());
  }

  /** A short press, for the match loop, which reads keys every frame. */
  void tap(int key) throws Exception {
    screen.keyPressed(key);
    Thread.sleep(60);
    screen.keyReleased(key);
    Thread.sleep(60);
  }

  static Object field(Object owner, String name) throws Exception {
    // The field can be declared in a superclass, so each class up the chain is tried.
    for (Class c = owner.getClass(); c != null; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
      } catch (NoSuchFieldException e) {
      }
    }
    throw new NoSuchFieldException(name);
  }

  /** The actor of the given class that the loop is running, or null. */
  Actor actor(Class type) throws Exception {
    // The actor list is read while the loop thread runs, without taking its lock.
    Vector active = (Vector) field(screen, "activeActors");
    for (int i = 0; i < active.size(); i++) {
      if (type.isInstance(active.elementAt(i))) {
        return (Actor) active.elementAt(i);
      }
    }
    return null;
  }

  /** The menu screen's state code ("a" the main menu, "13" the trial screen...), or null. */
  String menuState() throws Exception {
    Actor menu = actor(LeagueScreen.class);
    return menu == null ? null : (String) field(menu, "screenState");
  }

  /** Waits until the menu shows the given state. */
  boolean waitFor(String state, long millis) throws Exception {
    long end = System.currentTimeMillis() + millis;
    while (System.currentTimeMillis() < end) {
      if (state.equals(menuState())) {
        return true;
      }
      Thread.sleep(50);
    }
    return false;
  }
}
