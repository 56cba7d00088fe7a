/*
 * Plays cup mode end to end in the emulated game, pressing keys through menu states named by short
 * codes and feeding in match results, then checks the cup's fields on the running CupScreen. One
 * run goes from three group wins through the knockout bracket to a won final; the other loses all
 * three group matches and sees the cup end. Each test starts its own game, and stopGame shuts it
 * down afterwards, so no state carries from one test to the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class CupTest {

  @After
  public void stopGame() throws Exception {
    LeagueTest.stop();
  }

  /** Play next -> squad -> tactics -> kick off, then the result as MatchDirector reports it. */
  private static void playCupMatch(GameHarness game, int userGoals, int oppGoals) throws Exception {
    LeagueTest.press(game, "2", GameHarness.FIRE);
    LeagueTest.press(game, "r", GameHarness.SOFT_LEFT);
    LeagueTest.press(game, "q", GameHarness.SOFT_LEFT);
    LeagueTest.feedResult(game, StadiumScene.class, userGoals, oppGoals);
  }

  /** Waits for the state the match leads to, through the rewards screen "12" when one comes. */
  private static void expect(GameHarness game, String state) throws Exception {
    long end = System.currentTimeMillis() + 5000;
    // Polls every 50 ms for up to 5 seconds, stopping early on the wanted state or on the rewards
    // screen "12", which can come first after a match.
    while (System.currentTimeMillis() < end && !state.equals(game.menuState()) && !"12".equals(game.menuState())) {
      Thread.sleep(50);
    }
    // Dismissing the rewards with the left soft key lets the flow go on to the state the match
    // leads to, which then gets a further 5 seconds.
    if ("12".equals(game.menuState())) {
      LeagueTest.press(game, "12", GameHarness.SOFT_LEFT);
    }
    assertTrue(game.menuState(), game.waitFor(state, 5000));
  }

  @Test
  public void groupsToKnockoutToTheFinal() throws Exception {
    Bootstrap.unlocked = true;
    GameHarness game = LeagueTest.toMenu(GameHarness.start());
    CupScreen screen = game.screen;
    // Page 2 of the main menu opens the cup's state "1".
    game.turnTo(2);
    game.press(GameHarness.FIRE);
    assertTrue(game.menuState(), game.waitFor("1", 3000));
    // No cup saved yet: only New, straight to "k".
    LeagueTest.press(game, "1", GameHarness.FIRE);
    LeagueTest.press(game, "k", GameHarness.FIRE);
    assertTrue(game.menuState(), game.waitFor("2", 3000));
    assertFalse(screen.cupOver);
    assertTrue(screen.groupStage);

    // Three group wins.
    playCupMatch(game, 1, 0);
    expect(game, "2");
    // The round counter has moved on from 0 after the first group match.
    assertEquals(1, screen.round);
    // Between matches the test visits screens "7" and "t" from the hub "2" and leaves each with
    // the right soft key before the next match.
    LeagueTest.press(game, "2", GameHarness.DOWN, GameHarness.DOWN, GameHarness.FIRE);
    assertTrue(game.menuState(), game.waitFor("7", 3000));
    LeagueTest.press(game, "7", GameHarness.SOFT_RIGHT);
    playCupMatch(game, 2, 0);
    expect(game, "2");
    LeagueTest.press(game, "2", GameHarness.DOWN, GameHarness.DOWN, GameHarness.DOWN, GameHarness.FIRE);
    assertTrue(game.menuState(), game.waitFor("t", 3000));
    LeagueTest.press(game, "t", GameHarness.SOFT_RIGHT);
    playCupMatch(game, 3, 1);
    // The third win ends the group stage, so the result leads to "w" instead of the hub "2".
    expect(game, "w");
    assertFalse(screen.groupStage);
    assertTrue(screen.groupAllWon);

    // "w" -> the bracket "10": the user tops group A and meets C2 in quarter-final 0.
    LeagueTest.press(game, "w", GameHarness.SOFT_LEFT);
    assertTrue(game.menuState(), game.waitFor("10", 3000));
    // Seven knockout matches: four quarter-finals, two semi-finals and the final at index 6.
    assertEquals(7, screen.cupMatches.length);
    assertEquals(0, screen.cupMatches[0][0]);
    assertEquals(0, screen.bracketSide);
    LeagueTest.press(game, "10", GameHarness.SOFT_LEFT);
    assertTrue(game.menuState(), game.waitFor("2", 3000));

    // Quarter-final and semi-final won; the other ties are simulated and the winners move on.
    playCupMatch(game, 2, 1);
    expect(game, "2");
    // Winning quarter-final 0 puts team 0 first in semi-final 4, and winning that puts it first in
    // final 6.
    assertEquals(0, screen.cupMatches[4][0]);
    playCupMatch(game, 1, 0);
    expect(game, "2");
    assertEquals(0, screen.cupMatches[6][0]);
    LeagueTest.press(game, "2", GameHarness.DOWN, GameHarness.DOWN, GameHarness.FIRE);
    assertTrue(game.menuState(), game.waitFor("7", 3000));
    LeagueTest.press(game, "7", GameHarness.SOFT_RIGHT);
    LeagueTest.press(game, "2", GameHarness.DOWN, GameHarness.DOWN, GameHarness.DOWN, GameHarness.FIRE);
    assertTrue(game.menuState(), game.waitFor("t", 3000));
    LeagueTest.press(game, "t", GameHarness.SOFT_RIGHT);

    // The final: won, the cup is over, "x" leads back to the menu.
    playCupMatch(game, 1, 0);
    expect(game, "x");
    assertTrue(screen.cupOver);
    assertTrue(screen.achievements[3]);
    assertTrue(screen.achievements[9]);
    LeagueTest.press(game, "x", GameHarness.SOFT_LEFT);
    assertTrue(game.menuState(), game.waitFor("a", 3000));
  }

  @Test
  public void threeGroupLossesEndTheCup() throws Exception {
    Bootstrap.unlocked = true;
    GameHarness game = LeagueTest.toMenu(GameHarness.start());
    game.turnTo(2);
    game.press(GameHarness.FIRE);
    LeagueTest.press(game, "1", GameHarness.FIRE);
    LeagueTest.press(game, "k", GameHarness.FIRE);
    playCupMatch(game, 0, 1);
    expect(game, "2");
    playCupMatch(game, 0, 2);
    expect(game, "2");
    playCupMatch(game, 0, 3);
    // The third loss leads to "v" rather than "2", and the cup is over.
    expect(game, "v");
    assertTrue(game.screen.cupOver);
    LeagueTest.press(game, "v", GameHarness.SOFT_LEFT);
    LeagueTest.press(game, "z", GameHarness.SOFT_LEFT);
    assertTrue(game.menuState(), game.waitFor("a", 3000));
    // A cup that is over offers only New.
    game.turnTo(2);
    game.press(GameHarness.FIRE);
    LeagueTest.press(game, "1", GameHarness.FIRE);
    assertTrue(game.menuState(), game.waitFor("k", 3000));
  }
}
