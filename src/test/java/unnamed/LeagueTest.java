package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LeagueTest {

  private static GameHarness toMenu() throws Exception {
    GameHarness game = GameHarness.start();
    assertTrue(game.waitFor("l", 10000));
    game.press(GameHarness.FIRE);
    assertTrue(game.waitFor("c", 3000));
    game.press(GameHarness.FIRE);
    assertTrue(game.menuState(), game.waitFor("a", 3000));
    return game;
  }

  @Test
  public void explore() throws Exception {
    Bootstrap.unlocked = true;
    Arena.debugMode = true;
    GameHarness game = toMenu();
    game.press(GameHarness.RIGHT, GameHarness.FIRE);
    System.out.println("after action1: " + game.menuState());
    assertTrue(game.menuState(), game.waitFor("o", 3000));
    game.press(GameHarness.DOWN, GameHarness.FIRE);
    System.out.println("after New: " + game.menuState());
    game.press(GameHarness.FIRE);
    System.out.println("after j yes: " + game.menuState());
    game.press(GameHarness.FIRE);
    Thread.sleep(1000);
    System.out.println("after h: " + game.menuState());
    game.press(GameHarness.FIRE);
    Thread.sleep(1000);
    System.out.println("after play next: " + game.menuState());
    game.press(GameHarness.SOFT_LEFT);
    Thread.sleep(1000);
    System.out.println("after r L: " + game.menuState());
    game.press(GameHarness.SOFT_LEFT);
    Thread.sleep(1000);
    System.out.println("after q L: " + game.menuState() + " " + game.actor(StadiumScene.class) + " " + game.actor(Arena.class));
    game.press(GameHarness.FIRE);
    Thread.sleep(2000);
    System.out.println("after stadium fire: " + game.menuState() + " " + game.actor(StadiumScene.class) + " " + game.actor(Arena.class));
    long end = System.currentTimeMillis() + 90000;
    String last = null;
    while (System.currentTimeMillis() < end) {
      Arena a = (Arena) game.actor(Arena.class);
      String s = (a == null ? "noarena" : ("arena state=" + a.input.state)) + " menu=" + game.menuState();
      if (!s.equals(last)) { System.out.println((System.currentTimeMillis() % 100000) + " " + s); last = s; }
      if (game.menuState() != null && a == null) break;
      if (a != null && (System.currentTimeMillis() / 1000) % 3 == 0) game.press(GameHarness.FIRE);
      Thread.sleep(200);
    }
    System.out.println("end: " + game.menuState());
  }
}
