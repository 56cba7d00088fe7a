package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class ShootoutTest {

  private static void set(Object owner, String name, Object value) throws Exception {
    Field f = owner.getClass().getDeclaredField(name);
    f.setAccessible(true);
    f.set(owner, value);
  }

  @Test
  public void explore() throws Exception {
    Arena.debugMode = true;
    Bootstrap.unlocked = true;
    GameHarness game = LeagueTest.toMenu(GameHarness.start());
    game.press(GameHarness.RIGHT, GameHarness.RIGHT, GameHarness.FIRE);
    LeagueTest.press(game, "1", GameHarness.FIRE);
    LeagueTest.press(game, "k", GameHarness.FIRE);
    assertTrue(game.menuState(), game.waitFor("2", 3000));
    game.screen.round = 3;
    game.screen.groupStage = false;
    game.screen.setupKnockout();
    LeagueTest.press(game, "2", GameHarness.FIRE);
    LeagueTest.press(game, "r", GameHarness.SOFT_LEFT);
    LeagueTest.press(game, "q", GameHarness.SOFT_LEFT);
    System.out.println("lineup " + game.screen.currentLineup()[0] + "," + game.screen.currentLineup()[1]);
    boolean forced = false;
    String last = "";
    long end = System.currentTimeMillis() + 120000;
    long nextFire = 0;
    while (game.menuState() == null && System.currentTimeMillis() < end) {
      Arena arena = (Arena) game.actor(Arena.class);
      if (arena != null && arena.input != null) {
        int st = arena.input.state;
        if (!forced && st == 11) {
          forced = true;
                    game.screen.viewMode = 3;
          game.screen.counts[0] = 1;
          game.screen.counts[1] = 1;
          arena.cursor.position[2] = Arena.BOARD_SIZE[1] / 2;
          set(arena.input, "stepDuration", Long.valueOf(1));
          set(arena.input, "elapsedMs", Integer.valueOf(0));
        }
        String s = "st=" + st + " bk=" + arena.bannerKind + " si=" + arena.input.stepIndex + " code=" + arena.input.currentActionCode()
            + " tgt=" + arena.getTargetIndex() + " ld=" + GameHarness.field(arena, "lastDirection") + " cnt=" + game.screen.counts[0] + "-" + game.screen.counts[1]
            + " ball=" + arena.cursor.state;
        if (!s.equals(last)) {
          System.out.println((System.currentTimeMillis() % 100000) + " " + s + " ox=" + GameHarness.field(arena, "offsetX") + " oy=" + GameHarness.field(arena, "offsetY") + " budget=" + GameHarness.field(arena, "budget") + " fc=" + Arena.frameCount);
          last = s;
        }
        if (forced && (st == 42 || st == 43)) {
          if (System.currentTimeMillis() > nextFire) {
            System.out.println("FIRE");
            game.tap(GameHarness.FIRE);
            nextFire = System.currentTimeMillis() + 700;
          }
          Thread.sleep(20);
        } else if (st != 11) {
          game.tap(GameHarness.SOFT_RIGHT);
          game.tap(GameHarness.FIRE);
        } else {
          Thread.sleep(50);
        }
      } else if (game.actor(StadiumScene.class) != null) {
        game.tap(GameHarness.FIRE);
      } else {
        Thread.sleep(50);
      }
    }
    System.out.println("menu=" + game.menuState());
  }
}
