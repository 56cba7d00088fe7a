package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MatchQuitTest {

  /** Presses the key until the menu shows the state. */
  private static void reach(GameHarness game, int key, String state) throws Exception {
    for (int i = 0; i < 10 && !state.equals(game.menuState()); i++) {
      game.press(key);
      game.waitFor(state, 1000);
    }
    assertEquals(state, game.menuState());
  }

  /** A short press, for the match loop, which reads keys every frame. */
  private static void tap(GameHarness game, int key) throws Exception {
    game.screen.keyPressed(key);
    Thread.sleep(60);
    game.screen.keyReleased(key);
    Thread.sleep(60);
  }

  @Test
  public void quittingFromThePauseMenuLeavesTheMatchForTheMenu() throws Exception {
    GameHarness game = GameHarness.start();
    assertTrue(game.waitFor("l", 10000));
    reach(game, GameHarness.FIRE, "c");
    reach(game, GameHarness.FIRE, "13");
    reach(game, GameHarness.SOFT_RIGHT, "a");
    reach(game, GameHarness.FIRE, "p");
    reach(game, GameHarness.FIRE, "r");
    reach(game, GameHarness.SOFT_LEFT, "q");
    for (int i = 0; i < 20 && game.actor(StadiumScene.class) == null; i++) {
      game.press(GameHarness.SOFT_LEFT);
    }
    // Skips the stadium and the cut-scenes up to open play.
    Arena arena = null;
    long end = System.currentTimeMillis() + 30000;
    while ((arena == null || arena.input == null || arena.input.state != 11) && System.currentTimeMillis() < end) {
      arena = (Arena) game.actor(Arena.class);
      tap(game, arena != null ? GameHarness.SOFT_RIGHT : GameHarness.FIRE);
      tap(game, GameHarness.FIRE);
    }
    assertEquals(11, arena.input.state);

    // The left soft key opens the pause menu; its last row, Quit, asks, and Yes (left) leaves.
    game.press(GameHarness.SOFT_LEFT);
    assertTrue((Boolean) GameHarness.field(arena, "paused"));
    game.press(GameHarness.DOWN, GameHarness.DOWN, GameHarness.DOWN, GameHarness.DOWN, GameHarness.FIRE);
    assertEquals(CupScreen.secondaryButtonText, GameHarness.field(arena, "title"));
    game.press(GameHarness.SOFT_LEFT);
    assertTrue(game.menuState(), game.waitFor("a", 5000));
    assertNull(game.actor(Arena.class));
  }
}
