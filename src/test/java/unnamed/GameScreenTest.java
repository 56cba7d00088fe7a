package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The running CupScreen is the GameScreen: its loop routes messages and buffers and maps keys. */
public class GameScreenTest {
  private static GameHarness game;

  @BeforeClass
  public static void startGame() throws Exception {
    game = GameHarness.start();
  }

  /** Brings a fresh menu to the sound question ("l"), where up/down move the choice and fire confirms. */
  private static LeagueScreen soundQuestion() throws Exception {
    if (!"l".equals(game.menuState())) {
      game.screen.onMessage(new Message(2, CupScreen.cupType, "l".getBytes(), new String[] {"c"}));
    }
    assertTrue(game.waitFor("l", 10000));
    LeagueScreen menu = (LeagueScreen) game.actor(LeagueScreen.class);
    boolean[] ready = (boolean[]) GameHarness.field(menu, "panelReady");
    for (int i = 0; i < 100 && !(ready[0] && ready[1]); i++) {
      Thread.sleep(50);
    }
    return menu;
  }

  private static int selected(LeagueScreen menu) throws Exception {
    return ((Integer) GameHarness.field(menu, "selectedIndex")).intValue();
  }

  @Test
  public void messagesReachTheNamedScreenOrFallToOnUnhandledMessage() throws Exception {
    LeagueScreen menu = soundQuestion();
    // routed by name: the menu itself switches to the state the message carries
    game.screen.onMessage(new Message(2, CupScreen.cupType, "c".getBytes(), new String[] {menu.name}));
    assertTrue(game.menuState(), game.waitFor("c", 3000));
    assertSame(menu, game.actor(LeagueScreen.class));

    // a route naming no screen falls to onUnhandledMessage, which opens a new menu in that state
    game.screen.removeSprite(menu.name);
    game.screen.onMessage(new Message(2, CupScreen.cupType, "l".getBytes(), new String[] {"nobody"}));
    assertTrue(game.menuState(), game.waitFor("l", 5000));
    assertNotSame(menu, game.actor(LeagueScreen.class));
  }

  @Test
  public void numberKeysActAsTheArrowsAndFireWhileOtherCodesPassUnchanged() throws Exception {
    LeagueScreen menu = soundQuestion();
    assertEquals(1, selected(menu));
    game.press(GameHarness.DOWN); // 8 -> down
    assertEquals(0, selected(menu));
    game.press(-1); // the device's own up code is not remapped
    assertEquals(1, selected(menu));
    game.press(GameHarness.UP); // 2 -> up
    assertEquals(0, selected(menu));
    game.press(GameHarness.FIRE); // 5 -> fire: "yes" turns the sound on
    assertTrue(game.menuState(), game.waitFor("c", 3000));
    assertTrue(game.screen.soundEnabled);
  }

  @Test
  public void keysBetweenTwoFramesAreDeliveredInTheNextFrameEvenPastTheBuffer() throws Exception {
    LeagueScreen menu = soundQuestion();
    assertEquals(1, selected(menu));
    // Holding the screen's lock keeps the loop from taking the keys, as if all came within one frame.
    synchronized (game.screen) {
      // a tap that is released before the frame still counts
      game.screen.keyPressed(GameHarness.DOWN);
      game.screen.keyReleased(GameHarness.DOWN);
      // more presses than the buffer holds neither throw nor push out the first
      for (int i = 0; i < 12; i++) {
        game.screen.keyPressed(GameHarness.UP);
      }
      for (int i = 0; i < 12; i++) {
        game.screen.keyReleased(GameHarness.UP);
      }
    }
    Thread.sleep(300);
    assertEquals(0, selected(menu));
    assertEquals(0, ((Integer) GameHarness.field(game.screen, "heldCount")).intValue());
    // and the loop goes on taking keys
    game.press(GameHarness.FIRE);
    assertTrue(game.menuState(), game.waitFor("c", 3000));
  }
}
