package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScratchU1Test {
  @Test
  public void knockoutPlayed() throws Exception {
    Bootstrap.unlocked = true;
    Arena.debugMode = true;
    GameHarness game = LeagueTest.toMenu(GameHarness.start());
    CupScreen screen = game.screen;
    game.press(GameHarness.RIGHT, GameHarness.RIGHT, GameHarness.FIRE);
    LeagueTest.press(game, "1", GameHarness.FIRE);
    LeagueTest.press(game, "k", GameHarness.FIRE);
    assertTrue(game.waitFor("2", 3000));
    for (int m = 0; m < 3; m++) {
      LeagueTest.press(game, "2", GameHarness.FIRE);
      LeagueTest.press(game, "r", GameHarness.SOFT_LEFT);
      LeagueTest.press(game, "q", GameHarness.SOFT_LEFT);
      LeagueTest.feedResult(game, StadiumScene.class, 3, 0);
      long end = System.currentTimeMillis() + 5000;
      while (System.currentTimeMillis() < end && !"2".equals(game.menuState()) && !"w".equals(game.menuState()) && !"12".equals(game.menuState())) Thread.sleep(50);
      if ("12".equals(game.menuState())) LeagueTest.press(game, "12", GameHarness.SOFT_LEFT);
    }
    assertTrue(game.menuState(), game.waitFor("w", 5000));
    LeagueTest.press(game, "w", GameHarness.SOFT_LEFT);
    LeagueTest.press(game, "10", GameHarness.SOFT_LEFT);
    LeagueTest.press(game, "2", GameHarness.FIRE);
    LeagueTest.press(game, "r", GameHarness.SOFT_LEFT);
    LeagueTest.press(game, "q", GameHarness.SOFT_LEFT);
    for (int i = 0; i < 100 && game.actor(StadiumScene.class) == null; i++) Thread.sleep(50);
    game.press(GameHarness.FIRE);
    long end = System.currentTimeMillis() + 240000;
    String last = null;
    while (System.currentTimeMillis() < end) {
      Arena a = (Arena) game.actor(Arena.class);
      String s = (a == null ? "noarena" : ("arena state=" + a.input.state + " banner=" + a.bannerKind)) + " view=" + screen.viewMode + " counts=" + screen.counts[0] + "-" + screen.counts[1] + " menu=" + game.menuState() + " stadium=" + (game.actor(StadiumScene.class) != null);
      if (!s.equals(last)) { System.out.println((System.currentTimeMillis() % 1000000) + " " + s); last = s; }
      if (game.menuState() != null && a == null && !"r".equals(game.menuState()) && !"q".equals(game.menuState())) break;
      if (a != null && (System.currentTimeMillis() / 1000) % 2 == 0) game.press(GameHarness.FIRE);
      if (game.actor(StadiumScene.class) != null) game.press(GameHarness.FIRE);
      Thread.sleep(100);
    }
    System.out.println("end: " + game.menuState() + " " + java.util.Arrays.toString(screen.cupMatches[screen.cupMatchIndex]));
  }
}
