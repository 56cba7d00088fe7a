package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The penalty shoot-out of a cup knockout match drawn after extra time, on an Arena built and loaded
 * the way CupScreen does (new Arena("m", screen), onLoad) with the screen in the penalties mode 4,
 * driven frame by frame (onPress/onRelease, onFrame, paint) as the game loop does. The user (team
 * 0, home) kicks first; units 0-4 kick for the user, 10-14 for the opponent.
 */
public class ShootoutTest {

  /**
   * Reads a private numeric field of the arena.
   */
  private static int number(Arena arena, String name) throws Exception {
    return ((Number) GameHarness.field(arena, name)).intValue();
  }

  /**
   * A press and release of key -5, which the tests use as fire.
   */
  private static void fire(Arena arena) {
    arena.onPress(new int[] {-5});
    arena.onRelease(new int[] {-5});
  }

  @Test
  public void aShootOutIsPlayedToItsEndWithTheUsersKicksTaken() throws Exception {
    Bootstrap.unlocked = true;
    GameHarness game = LeagueTest.toMenu(GameHarness.start());
    CupScreen screen = game.screen;
    screen.setCurrentMode((byte) 2);
    screen.startCup();
    screen.round = 3;
    screen.groupStage = false;
    screen.setupKnockout();
    assertEquals(0, screen.currentFixture()[0]);
    // Period 4 with the score at 1-1 makes onLoad start the shoot-out, so the director reads state
    // 42.
    screen.matchPeriod = 4;
    screen.matchScore[0] = 1;
    screen.matchScore[1] = 1;
    Arena arena = new Arena("m", screen);
    arena.onLoad();
    assertEquals(42, arena.director.state);
    Graphics g = Image.createImage(240, 320).getGraphics();

    // fire on the shoot-out's first frame, before the first kicker is picked, is ignored
    fire(arena);

    int userKicks = 0;
    int lastKicker = -1;
    // 20000 frames bound the loop, and states 10 and 19 end it.
    for (int frame = 0; frame < 20000 && arena.director.state != 10 && arena.director.state != 19; frame++) {
      int kicker = arena.getTargetIndex();
      if ((arena.director.state == 42 || arena.director.state == 43) && kicker != -1) {
        int phase = number(arena, "gaugePhase");
        if (arena.players[kicker].teamIndex == 0) {
          // A kicker counts once, however many frames the user's turn lasts.
          if (kicker != lastKicker) {
            userKicks++;
          }
          // the sweep is stopped inside the gauge's window, then the aim anywhere
          int gauge = number(arena, "offsetX") * 10;
          int window = number(arena, "windowStart");
          if (phase == 1 && gauge > window && gauge <= window + number(arena, "windowWidth") / 2 || phase == 2) {
            fire(arena);
          }
        } else if (phase == 30 && frame % 5 == 0) {
          // the user's keeper dives
          fire(arena);
        }
        lastKicker = kicker;
      }
      arena.onFrame();
      arena.paint(g);
    }
    assertTrue("the shoot-out ended: " + arena.director.state, arena.director.state == 10 || arena.director.state == 19);
    // The user must take at least five kicks.
    assertTrue("the user kicked " + userKicks, userKicks >= 5);
    assertTrue("the user scored: " + screen.matchScore[0], screen.matchScore[0] > 1);
    // The end of the shoot-out resets matchPeriod to 0.
    assertEquals(0, screen.matchPeriod);
  }
}
