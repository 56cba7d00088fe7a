package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The league, the cup and the progress go to the record store and come back in a CupScreen built
 * afterwards, as at the next start of the game (the store cache is reloaded from the record store
 * first). The screens' loops are never started.
 */
public class SaveLoadTest {
  private static GameHarness game;

  @BeforeClass
  public static void startGame() throws Exception {
    game = GameHarness.start();
    assertTrue(game.waitFor("l", 10000));
  }

  /**
   * Reloads the store cache from the record store first, then builds a new screen on the same
   * midlet, as the next start would.
   */
  private static CupScreen restart(CupScreen old) {
    old.store.reload();
    return new CupScreen(game.screen.midlet);
  }

  @Test
  public void leagueCupAndProgressComeBackAfterARestart() {
    CupScreen a = new CupScreen(game.screen.midlet);
    a.setCurrentMode((byte) 1);
    a.startLeague();
    a.setSlot((byte) 3, (byte) 2);
    a.setLeagueScoreAt(0, 2, 1);
    a.leagueMatchIndex = 4;
    a.saveLeague();
    a.setCurrentMode((byte) 2);
    a.startCup();
    a.setCupScoreAt(0, 1, 1, 3, 4);
    a.round = 1;
    a.saveCup();
    a.budget = 17;
    a.achievements[6] = true;
    a.playerUpgrades[3][2] = 2;
    a.winStreak = 2;
    a.leagueWins = 1;
    a.saveProgress();

    CupScreen b = restart(a);
    // leagueInvalid stays false when the league record reads back whole.
    assertFalse(b.leagueInvalid);
    assertArrayEquals(a.leagueTeams, b.leagueTeams);
    assertArrayEquals(a.leagueMatches, b.leagueMatches);
    assertEquals(4, b.leagueMatchIndex);
    assertArrayEquals(a.leagueSettings, b.leagueSettings);
    assertArrayEquals(a.leagueLineup, b.leagueLineup);
    assertFalse(b.cupOver);
    assertTrue(b.groupStage);
    assertEquals(1, b.round);
    // A new cup starts with four groups.
    assertEquals(4, b.groupCount);
    assertArrayEquals(a.cupTeams, b.cupTeams);
    assertArrayEquals(a.cupMatches, b.cupMatches);
    assertArrayEquals(a.cupLineup, b.cupLineup);
    assertEquals(17, b.budget);
    assertArrayEquals(a.achievements, b.achievements);
    assertArrayEquals(a.playerUpgrades, b.playerUpgrades);
    assertEquals(2, b.winStreak);
    assertEquals(1, b.leagueWins);
  }

  @Test
  public void damagedRecordsAreNotResumed() {
    CupScreen a = new CupScreen(game.screen.midlet);
    a.budget = 9;
    a.achievements[6] = true;
    a.saveProgress();
    // a league record cut short and a cup record that is no record: neither is offered to resume
    a.putRecord("LEAGUE", "4\n8\n0\n1".getBytes());
    // The records reach the store only with commitRecords.
    a.putRecord("EUROCUP", "x".getBytes());
    a.commitRecords();
    CupScreen b = restart(a);
    assertTrue(b.leagueInvalid);
    assertTrue(b.cupOver);
    assertEquals(9, b.budget);

    // a damaged progress record starts over with the defaults, and the new start is saved
    byte[] damaged = "1\n2".getBytes();
    a.putRecord("GR", damaged);
    a.commitRecords();
    CupScreen c = restart(a);
    // The defaults are budget 3, achievement 6 unset and no win streak.
    assertEquals(3, c.budget);
    assertFalse(c.achievements[6]);
    assertEquals(0, c.winStreak);
    a.store.reload();
    // The damaged bytes were replaced in the store, which shows the default start was saved.
    assertFalse(java.util.Arrays.equals(damaged, a.store.getBytes("GR", false)));
    // A further restart still reads the saved defaults.
    assertEquals(3, restart(a).budget);
  }

  @Test
  public void aCupLostInTheGroupStaysOverAfterARestart() {
    CupScreen a = new CupScreen(game.screen.midlet);
    a.setCurrentMode((byte) 2);
    a.startCup();
    a.saveCup();
    // Three group matches lost by the user (team 0). Whichever side the user plays, the goal goes
    // to the other side.
    for (int round = 0; round < 3; round++) {
      a.selectCupMatch();
      int[] m = a.currentFixture();
      a.setCupScore(m[0] == 0 ? 0 : 1, m[0] == 0 ? 1 : 0, 0, 0);
      a.finishMatch(0, 1);
    }
    // The cup ends after all three group matches are lost, and that end must survive a restart.
    assertTrue(a.cupOver);
    CupScreen b = restart(a);
    assertTrue(b.cupOver);
  }
}
