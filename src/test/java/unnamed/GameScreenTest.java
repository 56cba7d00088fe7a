package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The running CupScreen is the GameScreen: its loop routes messages and buffers and maps keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameScreenTest {
  private static GameHarness game;

  @BeforeClass
  public static void startGame() throws Exception {
    game = GameHarness.start();
    assertTrue(game.waitFor("l", 10000));
  }

  /** Waits until the menu's panels have slid in; until then it ignores keys. */
  private static LeagueScreen readyMenu() throws Exception {
    // Right after a state change the panel flags can still belong to the state before.
    Thread.sleep(200); // a frame or two: the flags of the state before are replaced on painting
    LeagueScreen menu = (LeagueScreen) game.actor(LeagueScreen.class);
    for (int i = 0; i < 100; i++) {
      boolean[] ready = (boolean[]) GameHarness.field(menu, "panelReady");
      if (ready[0] && ready[1]) {
        return menu;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("the menu's panels never came in");
  }

  private static int selected(LeagueScreen menu) throws Exception {
    return ((Integer) GameHarness.field(menu, "selectedIndex")).intValue();
  }

  // The sound question ("l") is only reached from the intro, so the key test runs first.
  @Test
  public void keysAreMappedAndBufferedUntilTheNextFrame() throws Exception {
    assertEquals("l", game.menuState());
    LeagueScreen menu = readyMenu();
    // The question starts on entry 1; down from it reaches 0, and up from 0 goes back to 1.
    assertEquals(1, selected(menu));
    game.press(GameHarness.DOWN); // 8 -> down
    assertEquals(0, selected(menu));
    // -1 goes through unchanged and still moves the selection as up does.
    game.press(-1); // the device's own up code is not remapped
    assertEquals(1, selected(menu));
    game.press(GameHarness.UP); // 2 -> up
    assertEquals(0, selected(menu));

    // Holding the screen's lock keeps the loop from taking the keys, as if all came within one frame.
    synchronized (game.screen) {
      // a tap released before the frame still counts
      game.screen.keyPressed(GameHarness.DOWN);
      game.screen.keyReleased(GameHarness.DOWN);
      // more presses than the buffer holds neither throw nor push out the first
      for (int i = 0; i < 12; i++) {
        game.screen.keyPressed(GameHarness.DOWN);
      }
      for (int i = 0; i < 12; i++) {
        game.screen.keyReleased(GameHarness.DOWN);
      }
    }
    Thread.sleep(300);
    assertEquals(1, selected(menu));
    // Every press was matched by a release, so no key is left held.
    assertEquals(0, ((Integer) GameHarness.field(game.screen, "heldCount")).intValue());
    game.press(GameHarness.UP, GameHarness.FIRE); // 5 -> fire: "yes" turns the sound on
    assertTrue(game.menuState(), game.waitFor("c", 3000));
    assertTrue(game.screen.soundEnabled);
  }

  @Test
  public void messagesReachTheNamedScreenOrFallToOnUnhandledMessage() throws Exception {
    // When this test runs first, the sound question is answered here.
    if ("l".equals(game.menuState())) {
      readyMenu();
      game.press(GameHarness.FIRE);
    }
    assertTrue(game.menuState(), game.waitFor("c", 3000));
    Actor intro = readyMenu();
    // A key ends the intro: it retires itself and routes "13" to its own name, which is gone by
    // the next frame, so the message falls to onUnhandledMessage and a new menu opens in "13".
    game.press(GameHarness.FIRE);
    assertTrue(game.menuState(), game.waitFor("13", 5000));
    Actor menu = game.actor(LeagueScreen.class);
    assertNotSame(intro, menu);

    // a message with no route falls there too: the trial screen's right key opens the main menu
    game.press(GameHarness.SOFT_RIGHT);
    assertTrue(game.menuState(), game.waitFor("a", 5000));
    menu = readyMenu();
    assertNotSame(intro, menu);

    // routed by name: the menu itself switches to the state the message carries, and back
    game.screen.onMessage(new Message(2, CupScreen.menuCommand, "f".getBytes(), new String[] {menu.name}));
    assertTrue(game.menuState(), game.waitFor("f", 3000));
    assertSame(menu, readyMenu());
    game.press(GameHarness.SOFT_RIGHT);
    assertTrue(game.menuState(), game.waitFor("a", 3000));
    assertSame(menu, game.actor(LeagueScreen.class));
  }
}
