package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MatchQuitTest {

  @Test
  public void quittingFromThePauseMenuLeavesTheMatchForTheMenu() throws Exception {
    GameHarness game = GameHarness.start().toMenu();
    game.kickOffFriendly();
    // Skips the stadium and the cut-scenes up to open play.
    Arena arena = null;
    long end = System.currentTimeMillis() + 30000;
    // State 11 is open play. Once the Arena exists, the right soft key skips cut-scenes; before
    // that, fire skips the stadium. The wait is capped at 30 s.
    while ((arena == null || arena.director == null || arena.director.state != 11) && System.currentTimeMillis() < end) {
      arena = (Arena) game.actor(Arena.class);
      game.tap(arena != null ? GameHarness.SOFT_RIGHT : GameHarness.FIRE);
      game.tap(GameHarness.FIRE);
    }
    assertEquals(11, arena.director.state);

    // The left soft key opens the pause menu; its last row, Quit, asks, and Yes (left) leaves.
    game.press(GameHarness.SOFT_LEFT);
    assertTrue((Boolean) GameHarness.field(arena, "paused"));
    // Four downs reach the fifth row, Quit.
    game.press(GameHarness.DOWN, GameHarness.DOWN, GameHarness.DOWN, GameHarness.DOWN, GameHarness.FIRE);
    // The left label turning into "Yes" shows that the confirm question is up.
    assertEquals(CupScreen.yesText, GameHarness.field(arena, "leftLabel"));
    game.press(GameHarness.SOFT_LEFT);
    assertTrue(game.menuState(), game.waitFor("a", 5000));
    assertNull(game.actor(Arena.class));
  }
}
