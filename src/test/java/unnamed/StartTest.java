/*
 * Walks a fresh start through menu states "l", "c" and "13" to the main menu "a", using fire twice
 * and then the right soft key.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

  @Test
  public void startLeadsThroughTheTrialScreenToTheMenu() throws Exception {
    GameHarness game = GameHarness.start();
    assertTrue(game.waitFor("l", 10000));
    game.press(GameHarness.FIRE);
    assertTrue(game.waitFor("c", 3000));
    game.press(GameHarness.FIRE);
    // Passes the current state as the failure message, so a timeout shows where the game stopped.
    assertTrue(game.menuState(), game.waitFor("13", 3000));
    game.press(GameHarness.SOFT_RIGHT);
    assertTrue(game.menuState(), game.waitFor("a", 3000));
  }
}
