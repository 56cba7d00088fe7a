package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The league, cup, reward and settings rules of CupScreen. Each test works on its own CupScreen
 * built on the running device; its loop is never started, so the menu's loop does not touch it.
 */
public class CupScreenRulesTest {
  private static GameHarness game;
  private CupScreen cup;

  @BeforeClass
  public static void startGame() throws Exception {
    game = GameHarness.start();
    assertTrue(game.waitFor("l", 10000));
  }

  @Before
  public void newScreen() {
    // Each test gets a fresh screen on the running MIDlet, so no league or cup state carries over.
    cup = new CupScreen(game.screen.midlet);
    // Counters start at zero so that win-based rewards count only this test's results.
    cup.winStreak = 0;
    cup.leagueWins = 0;
    cup.cupWins = 0;
  }

  /** Sets the score of the league match between the teams in the two slots (of leagueTeams). */
  private void score(int homeSlot, int awaySlot, int home, int away) {
    for (int i = 0; i < cup.leagueMatches.length; i++) {
      // A match row is home team, away team, home goals, away goals; rows are found by the teams
      // in the two slots.
      if (cup.leagueMatches[i][0] == cup.leagueTeams[homeSlot] && cup.leagueMatches[i][1] == cup.leagueTeams[awaySlot]) {
        cup.setLeagueScoreAt(i, home, away);
        return;
      }
    }
    throw new AssertionError("no match " + homeSlot + "-" + awaySlot);
  }

  /** The user's goals first, whichever side of the row the user's team 0 is on. */
  private static int[] userScore(int[] match, int user, int other) {
    // Team 0 is the user's, so the row order decides which side gets the user's goals.
    return match[0] == 0 ? new int[] {user, other} : new int[] {other, user};
  }

  /** The status of a match result; a result that pays something puts "12" before it. */
  private static String status(Message m) {
    String first = m.readString();
    return first.equals("12") ? m.readString() : first;
  }

  private static int[] readInts(Message m) {
    // The list is length-prefixed: a count, then that many ints.
    int[] values = new int[m.readInt()];
    for (int i = 0; i < values.length; i++) {
      values[i] = m.readInt();
    }
    return values;
  }

  @Test
  public void leagueIsADoubleRoundRobinAndARoundPlaysAroundTheUsersMatch() {
    cup.setCurrentMode((byte) 1);
    cup.startLeague();
    int[] teams = cup.leagueTeams.clone();
    assertEquals(0, teams[0]);
    Arrays.sort(teams);
    assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5, 6, 7}, teams);
    // 8 teams each host the 7 others: 56 matches, or 14 rounds of 4.
    assertEquals(56, cup.leagueMatches.length);
    Set<String> pairings = new HashSet<String>();
    for (int round = 0; round < 14; round++) {
      // four matches a round: the user's first, and every team plays once
      assertTrue(cup.leagueMatches[round * 4][0] == 0 || cup.leagueMatches[round * 4][1] == 0);
      Set<Integer> playing = new HashSet<Integer>();
      for (int i = round * 4; i < round * 4 + 4; i++) {
        int[] m = cup.leagueMatches[i];
        playing.add(m[0]);
        playing.add(m[1]);
        // 999 marks a score not yet played.
        assertEquals(999, m[2]);
        pairings.add(m[0] + "-" + m[1]);
      }
      assertEquals(8, playing.size());
    }
    // each team hosts each other team once
    assertEquals(56, pairings.size());

    cup.selectLeagueMatch();
    assertEquals(0, cup.leagueMatchIndex);
    int[] s = userScore(cup.currentFixture(), 2, 1);
    cup.setLeagueScore(s[0], s[1]);
    // After the user's match, the other three matches of its round are simulated.
    Message result = cup.finishMatch(2, 1);
    assertEquals(CupScreen.menuCommand, result.msgCommand);
    assertEquals("n", status(result));
    for (int i = 0; i < 4; i++) {
      assertTrue(cup.leagueMatches[i][2] != 999 && cup.leagueMatches[i][3] != 999);
    }
    assertEquals(999, cup.leagueMatches[4][2]);
    cup.selectLeagueMatch();
    assertEquals(4, cup.leagueMatchIndex);
  }

  @Test
  public void tableOrdersByPointsThenGoalDifferenceThenKeepsTheTeamOrder() {
    cup.setCurrentMode((byte) 1);
    cup.startLeague();
    // rounds 1 and 2, by slot: 0-5, 1-6, 2-7, 4-3 and 0-7, 3-1, 2-4, 6-5
    score(0, 5, 1, 0);
    score(1, 6, 0, 0);
    score(2, 7, 3, 0);
    score(4, 3, 0, 0);
    score(0, 7, 0, 5);
    score(3, 1, 0, 0);
    score(2, 4, 0, 1);
    score(6, 5, 2, 2);
    int[][] table = cup.getStandings(false);
    int[] order = new int[table.length];
    for (int i = 0; i < table.length; i++) {
      order[i] = table[i][0];
    }
    int[] t = cup.leagueTeams;
    // 4 pts; 3 pts at +2, +2 (team order), -4; 2 pts at 0 (team order); 1 pt
    assertArrayEquals(new int[] {t[4], t[2], t[7], t[0], t[1], t[3], t[6], t[5]}, order);
    // team, played, won, drawn, lost, points, goal difference
    assertArrayEquals(new int[] {t[4], 2, 1, 1, 0, 4, 1}, table[0]);
    // Team 0 won 1-0 and lost 0-5: 3 points and a goal difference of 1 - 5 = -4.
    assertArrayEquals(new int[] {t[0], 2, 1, 0, 1, 3, -4}, table[3]);
  }

  @Test
  public void cupGroupWinnerGoesThroughTheKnockoutToTheFinal() {
    cup.setCurrentMode((byte) 2);
    cup.startCup();
    int[] teams = cup.cupTeams.clone();
    assertEquals(0, teams[0]);
    Arrays.sort(teams);
    for (int i = 0; i < 16; i++) {
      assertEquals(i, teams[i]);
    }
    // four groups of four: each team meets the other three of its group once
    assertEquals(24, cup.cupMatches.length);
    for (int g = 0; g < 4; g++) {
      Set<Integer> group = new HashSet<Integer>();
      for (int i = 0; i < 4; i++) {
        group.add(cup.cupTeams[g * 4 + i]);
      }
      Set<String> pairs = new HashSet<String>();
      for (int i = g * 6; i < g * 6 + 6; i++) {
        int[] m = cup.cupMatches[i];
        assertTrue(group.contains(m[0]) && group.contains(m[1]) && m[0] != m[1]);
        pairs.add(Math.min(m[0], m[1]) + "-" + Math.max(m[0], m[1]));
      }
      assertEquals(6, pairs.size());
    }

    // the group: the user wins its three matches; each round the rest of its group is played
    for (int round = 0; round < 3; round++) {
      cup.selectCupMatch();
      int[] s = userScore(cup.currentFixture(), 1, 0);
      cup.setCupScore(s[0], s[1], 0, 0);
      Message result = cup.finishMatch(1, 0);
      // After the third and last group match the status is "w", since every group match was won.
      assertEquals(round < 2 ? "2" : "w", status(result));
    }
    for (int i = 0; i < 24; i++) {
      assertTrue(cup.cupMatches[i][2] != 999);
    }
    assertFalse(cup.groupStage);
    assertTrue(cup.groupAllWon);

    // quarter-finals: each group winner meets the runner-up of the paired group (0 with 2, 1 with 3)
    int[][] groups = cup.getStandings(true);
    // The standings are four rows per group, in group order; the user tops group A in row 0.
    assertEquals(0, groups[0][0]);
    cup.setupKnockout();
    // 4 quarter-finals, 2 semi-finals and 1 final.
    assertEquals(7, cup.cupMatches.length);
    // Rows 8 to 11 are group C, so row 9 is C's runner-up; row 13 is D's runner-up.
    assertArrayEquals(new int[] {0, groups[9][0]}, Arrays.copyOf(cup.cupMatches[0], 2));
    assertArrayEquals(new int[] {groups[1][0], groups[8][0]}, Arrays.copyOf(cup.cupMatches[1], 2));
    assertArrayEquals(new int[] {groups[4][0], groups[13][0]}, Arrays.copyOf(cup.cupMatches[2], 2));
    assertArrayEquals(new int[] {groups[5][0], groups[12][0]}, Arrays.copyOf(cup.cupMatches[3], 2));

    // the winners go on: quarter-final 0, semi-final 4, final 6
    int[] path = {0, 4, 6};
    // Only the quarter-final and the semi-final are played here; the final is played below to lose
    // it.
    for (int k = 0; k < 2; k++) {
      cup.selectCupMatch();
      assertEquals(path[k], cup.cupMatchIndex);
      int[] s = userScore(cup.currentFixture(), 2, 0);
      cup.setCupScore(s[0], s[1], 0, 0);
      assertEquals("2", status(cup.finishMatch(2, 0)));
      assertTrue(cup.cupMatches[path[k + 1]][0] == 0 || cup.cupMatches[path[k + 1]][1] == 0);
    }
    // every other knockout match is played and has a winner
    for (int i = 1; i < 6; i++) {
      if (i != 4) {
        // A played tie ranks its two teams differently, so each one has a winner.
        assertTrue(cup.compareFixture(i, cup.cupMatches[i][0]) != cup.compareFixture(i, cup.cupMatches[i][1]));
      }
    }
    assertFalse(cup.isEliminated(cup.cupMatches[6][0]) || cup.isEliminated(cup.cupMatches[6][1]));

    // losing the final ends the cup and still pays 5
    cup.selectCupMatch();
    assertEquals(6, cup.cupMatchIndex);
    int budget = cup.budget;
    int[] s = userScore(cup.currentFixture(), 0, 1);
    cup.setCupScore(s[0], s[1], 0, 0);
    Message result = cup.finishMatch(0, 1);
    // A paying result puts the rewards screen "12" before the status.
    assertEquals("12", result.readString());
    assertEquals("v", result.readString());
    assertArrayEquals(new int[] {5}, readInts(result));
    assertTrue(cup.cupOver);
    assertEquals(budget + 5, cup.budget);
  }

  @Test
  public void simulatedMatchesGiveGoalsFromChancesAndAKnockoutWinner() {
    boolean drawSeen = false;
    // The results are random; 300 runs leave room for at least one drawn knockout match.
    for (int i = 0; i < 300; i++) {
      // teams 1 and 7 are equally strong: 3 chances at home, 2 away
      int[] league = cup.simulateMatch(1, 7, true);
      // Goals come from chances, so the home side scores at most 3 and the away side at most 2.
      assertTrue(league[0] <= 3 && league[1] <= 2);
      assertEquals(999, league[2]);
      assertEquals(999, league[3]);
      int[] knockout = cup.simulateMatch(1, 7, false);
      if (knockout[0] == knockout[1]) {
        drawSeen = true;
        // A level knockout match is decided by a shoot-out of 0 to 6 each, which never ends level.
        assertTrue(knockout[2] != knockout[3]);
        assertTrue(knockout[2] >= 0 && knockout[2] <= 6 && knockout[3] >= 0 && knockout[3] <= 6);
      } else {
        // 999 marks that no shoot-out was needed.
        assertEquals(999, knockout[2]);
      }
    }
    assertTrue(drawSeen);
  }

  @Test
  public void winsPayForCleanSheetsEveryThirdWinAndTenGoals() {
    cup.setCurrentMode((byte) 0);
    cup.budget = 3;
    int[][] r = cup.evaluateRewards(1, 0);
    assertArrayEquals(new int[] {0}, r[0]);
    assertArrayEquals(new int[] {-1}, r[1]);
    r = cup.evaluateRewards(0, 2);
    assertArrayEquals(new int[] {-1}, r[0]);
    r = cup.evaluateRewards(2, 1);
    assertArrayEquals(new int[] {-1}, r[0]);
    r = cup.evaluateRewards(10, 0);
    assertArrayEquals(new int[] {1, 0}, r[0]);
    assertArrayEquals(new int[] {6}, r[1]);
    assertTrue(cup.achievements[6]);
    // Reward 0 pays 1 each time and reward 1 pays 3, so the budget is 3 + 1 + 3 + 1 = 8.
    assertEquals(3 + 1 + 3 + 1, cup.budget);
    cup.spendBudget(2);
    assertEquals(6, cup.budget);
  }

  @Test
  public void winningTheLeagueUnbeatenPaysByTheLeagueDifficulty() {
    cup.setCurrentMode((byte) 1);
    // Setting 3 is set to 2 before the league starts; the reward below reports it as the
    // difficulty.
    cup.setSlot((byte) 3, (byte) 2);
    cup.startLeague();
    // 13 rounds played: the user wins 1-0, the rest draw
    for (int i = 0; i < 52; i++) {
      int[] m = cup.leagueMatches[i];
      if (m[0] == 0 || m[1] == 0) {
        int[] s = userScore(m, 1, 0);
        cup.setLeagueScoreAt(i, s[0], s[1]);
      } else {
        cup.setLeagueScoreAt(i, 0, 0);
      }
    }
    cup.selectLeagueMatch();
    // Every earlier match has a score, so the user's match is the next to play.
    assertEquals(52, cup.leagueMatchIndex);
    cup.budget = 0;
    int[] s = userScore(cup.currentFixture(), 1, 0);
    cup.setLeagueScore(s[0], s[1]);
    Message result = cup.finishMatch(1, 0);
    assertTrue(cup.isLeagueFinished());
    assertEquals("12", result.readString());
    assertEquals("0", result.readString());
    // clean sheet, league won; difficulty 2, no defeat, no draw
    assertArrayEquals(new int[] {0, 2}, readInts(result));
    assertArrayEquals(new int[] {2, 7, 8}, readInts(result));
    assertEquals(11, cup.budget);
    assertEquals(1, cup.leagueWins);
  }

  @Test
  public void eachGameModeKeepsItsOwnSettings() {
    cup.setCurrentMode((byte) 0);
    // Each mode has its own copy of the settings; the friendly's setting 3 starts at 1, the others
    // at 0.
    assertEquals(1, cup.getSlot((byte) 3));
    cup.setSlot((byte) 3, (byte) 2);
    cup.setCurrentMode((byte) 1);
    assertEquals(0, cup.getSlot((byte) 3));
    cup.setSlot((byte) 3, (byte) 1);
    cup.setCurrentMode((byte) 2);
    assertEquals(0, cup.getSlot((byte) 3));
    cup.setCurrentMode((byte) 0);
    assertEquals(2, cup.getSlot((byte) 3));
    cup.setCurrentMode((byte) 1);
    assertEquals(1, cup.getSlot((byte) 3));

    // in a friendly, setting 2 decides whether the user's team 0 plays at home
    cup.setCurrentMode((byte) 0);
    cup.setSlot((byte) 2, (byte) 0);
    // The fixture is built when the opponent is set, so it follows setting 2 only after this call.
    cup.setFriendlyOpponent(5);
    assertArrayEquals(new int[] {0, 5}, cup.currentFixture());
    cup.setSlot((byte) 2, (byte) 1);
    cup.setFriendlyOpponent(5);
    assertArrayEquals(new int[] {5, 0}, cup.currentFixture());
  }

  @Test
  public void splashIsFullyRevealedWhenLoadingIsDone() {
    final int[] clip = {-1, -1};
    // showSplash is static, so it stays set for the CupScreen of the running game too.
    CupScreen.showSplash = true;
    // records the first clip, the one the revealed frame is drawn in
    cup.paintLoading(new Graphics() {
      public void setColor(int c) {}
      public void fillRect(int x, int y, int w, int h) {}
      public void drawLine(int x1, int y1, int x2, int y2) {}
      public void drawRegion(Image i, int sx, int sy, int w, int h, int t, int x, int y, int a) {}
      public void setClip(int x, int y, int w, int h) {
        if (clip[0] == -1) {
          clip[0] = y;
          clip[1] = h;
        }
      }
    }, 100);
    // At 100% loading the first clip covers the whole splash image.
    assertArrayEquals(new int[] {cup.splashImage.y, cup.splashImage.height}, clip);
  }
}
