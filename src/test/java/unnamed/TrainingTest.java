package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrainingTest {

  private static Arena arena(GameHarness game) throws Exception {
    return (Arena) game.actor(Arena.class);
  }

  /** Turns the main menu to the training page (action 5) and opens it. */
  private static void openTraining(GameHarness game) throws Exception {
    Actor menu = game.actor(LeagueScreen.class);
    byte[] actions = (byte[]) GameHarness.field(menu, "menuActions");
    // At most actions.length presses, so a menu without action 5 stops the loop instead of turning
    // forever.
    for (int i = 0; i < actions.length && actions[((Integer) GameHarness.field(menu, "selectedIndex")).intValue()] != 5; i++) {
      game.press(GameHarness.RIGHT);
    }
    game.reach(GameHarness.FIRE, "g");
  }

  @Test
  public void eachDrillStartsFromTheTrainingMenuGoesOnAfterQuitNoAndIsLeftByQuitYes() throws Exception {
    GameHarness game = GameHarness.start().toMenu();
    openTraining(game);

    for (int drill = 0; drill < 4; drill++) {
      // Each drill is reached by this many downs, which assumes the cursor is back on the first
      // drill after openTraining.
      for (int i = 0; i < drill; i++) {
        game.press(GameHarness.DOWN);
      }
      game.press(GameHarness.FIRE);
      // Waits up to 5 s for the arena and its director to exist.
      for (int i = 0; i < 100 && (arena(game) == null || arena(game).director == null); i++) {
        Thread.sleep(50);
      }
      Arena arena = arena(game);
      assertNotNull("drill " + drill + " started", arena);
      // Periods 6..9 play the drills in director states 39, 40, 37, 38.
      byte state = new byte[] {39, 40, 37, 38}[drill];
      assertEquals(state, arena.director.state);
      // The right soft key skips the drill's texts until it reads Quit.
      for (int i = 0; i < 10 && !CupScreen.quitText.equals(GameHarness.field(arena, "rightLabel")); i++) {
        game.press(GameHarness.SOFT_RIGHT);
      }
      assertEquals(CupScreen.quitText, GameHarness.field(arena, "rightLabel"));
      // Quit asks, and No (the right soft key) backs out to the running drill, which takes keys.
      game.press(GameHarness.SOFT_RIGHT, GameHarness.SOFT_RIGHT);
      assertEquals(CupScreen.infoText, GameHarness.field(arena, "leftLabel"));
      assertEquals(CupScreen.quitText, GameHarness.field(arena, "rightLabel"));
      // Keys still reach the drill after No, and its state is unchanged.
      game.press(GameHarness.LEFT, GameHarness.FIRE);
      assertEquals(state, arena.director.state);
      // Fire plays the drill on until it offers Quit again.
      for (int i = 0; i < 20 && !CupScreen.quitText.equals(GameHarness.field(arena, "rightLabel")); i++) {
        game.press(GameHarness.FIRE);
      }
      // Quit, then Yes (the left soft key), leaves the drill for the menu.
      game.press(GameHarness.SOFT_RIGHT, GameHarness.SOFT_LEFT);
      assertTrue("drill " + drill + " left", game.waitFor("a", 5000));
      // Leaving a drill removes the Arena actor.
      assertNull(arena(game));
      openTraining(game);
    }
  }
}
