/*
 * Plays a whole friendly from the main menu by tapping keys in a loop until the menu screen comes
 * back, giving up after 90 seconds. It then checks that the match clock ran, that the second half
 * was reached and that the mode stayed 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FriendlyMatchTest {

  @Test
  public void aFriendlyIsPlayedThroughBothHalvesToItsResult() throws Exception {
    Arena.debugMode = true;
    GameHarness game = GameHarness.start().toMenu();
    game.kickOffFriendly();

    // Fire confirms the stadium, skips the cut-scenes and passes and shoots in play.
    boolean secondHalf = false;
    boolean clockRan = false;
    long end = System.currentTimeMillis() + 90000;
    while (game.menuState() == null && System.currentTimeMillis() < end) {
      Arena arena = (Arena) game.actor(Arena.class);
      if (arena != null && arena.director != null) {
        // In state 11, a label other than 00:00 and 45:00 shows the clock has moved off the start
        // of either half.
        clockRan |= arena.director.state == 11 && !"00:00".equals(arena.director.timeLabel) && !"45:00".equals(arena.director.timeLabel);
        secondHalf |= game.screen.matchPeriod == 1 && arena.director.state == 11;
      }
      if (arena != null && arena.director != null) {
        // Outside state 11 the right soft key comes first; in state 11 Fire is tapped twice.
        game.tap(arena.director.state != 11 ? GameHarness.SOFT_RIGHT : GameHarness.FIRE);
        game.tap(GameHarness.FIRE);
      } else if (game.actor(StadiumScene.class) != null) {
        game.tap(GameHarness.FIRE);
      } else {
        Thread.sleep(50);
      }
    }
    assertTrue("the clock ran", clockRan);
    assertTrue("the second half was played", secondHalf);
    // finishMatch sends a friendly back to the menu ("12" first when a reward was earned).
    String state = game.menuState();
    assertTrue(state, "a".equals(state) || "12".equals(state));
    assertEquals(0, CupScreen.getCurrentMode());
  }
}
