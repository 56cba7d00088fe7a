package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class SaveResumeTest {

  /** Both tests start from an empty record store, as a first install does. */
  @After
  public void stopGame() throws Exception {
    LeagueTest.stop();
  }

  @Test
  public void progressCupAndTrialCountResumeAfterRestart() throws Exception {
    Bootstrap.unlocked = true;
    GameHarness game = LeagueTest.toMenu(GameHarness.start());
    CupScreen screen = game.screen;
    assertEquals(3, screen.budget);
    // A first install starts with five trial plays.
    assertEquals(5, screen.loadSavedSelection());
    game.turnTo(2);
    game.press(GameHarness.FIRE);
    LeagueTest.press(game, "1", GameHarness.FIRE);
    LeagueTest.press(game, "k", GameHarness.FIRE);
    LeagueTest.press(game, "2", GameHarness.FIRE);
    LeagueTest.press(game, "r", GameHarness.SOFT_LEFT);
    LeagueTest.press(game, "q", GameHarness.SOFT_LEFT);
    // Kept to check the saved result of this fixture after the restart.
    int[] fixture = screen.currentFixture();
    LeagueTest.feedResult(game, StadiumScene.class, 1, 0);
    // A clean-sheet win earns 1 (SK0), shown on "12" and saved with the progress.
    LeagueTest.press(game, "12", GameHarness.SOFT_LEFT);
    // Leaving the hub for the menu saves the cup.
    LeagueTest.press(game, "2", GameHarness.SOFT_LEFT);
    assertTrue(game.menuState(), game.waitFor("a", 3000));

    game = LeagueTest.toMenu(LeagueTest.restart(game));
    screen = game.screen;
    // The starting 3 plus the 1 for the clean-sheet win.
    assertEquals(4, screen.budget);
    assertEquals(1, screen.winStreak);
    // The kick-off used up one trial play.
    assertEquals(4, screen.loadSavedSelection());
    assertFalse(screen.cupOver);
    assertEquals(1, screen.round);
    game.turnTo(2);
    game.press(GameHarness.FIRE);
    assertTrue(game.menuState(), game.waitFor("1", 3000));
    // Continue resumes the cup at its hub.
    LeagueTest.press(game, "1", GameHarness.FIRE);
    assertTrue(game.menuState(), game.waitFor("2", 3000));
    // Whichever side the user played, the saved row holds both teams, a 1-0 score for the user and
    // two zeros.
    assertArrayEquals(new int[] {fixture[0], fixture[1], fixture[0] == 0 ? 1 : 0, fixture[0] == 0 ? 0 : 1, 0, 0}, screen.cupMatches[screen.groupPairings[0][0]]);
  }

  @Test
  public void aDamagedLeagueRecordOffersOnlyANewLeague() throws Exception {
    Bootstrap.unlocked = true;
    GameHarness game = LeagueTest.toMenu(GameHarness.start());
    CupScreen screen = game.screen;
    // 5 on top of the starting 3, so a budget of 8 after the restart shows only the league was
    // lost.
    screen.addBudget(5);
    screen.saveProgress();
    // A league record cut short: only the league is lost, and "o" goes straight to New ("h").
    screen.putRecord("LEAGUE", "0\n8\n0\n3".getBytes());
    screen.commitRecords();
    game = LeagueTest.toMenu(LeagueTest.restart(game));
    screen = game.screen;
    assertTrue(screen.leagueInvalid);
    assertEquals(8, screen.budget);
    game.turnTo(1);
    game.press(GameHarness.FIRE);
    LeagueTest.press(game, "o", GameHarness.DOWN, GameHarness.FIRE);
    assertTrue(game.menuState(), game.waitFor("h", 3000));
  }
}
