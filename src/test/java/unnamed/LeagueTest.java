package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

public class LeagueTest {

  @Test
  public void seasonMatchReachesTableAndResumesAfterRestart() throws Exception {
    // The locked menu ignores the league and cup pages (see the last test), so the flag must be
    // set before the game starts.
    Bootstrap.unlocked = true;
    GameHarness game = toMenu(GameHarness.start());
    game.turnTo(1);
    game.press(GameHarness.FIRE);
    assertTrue(game.menuState(), game.waitFor("o", 3000));
    // A fresh record store has no league: "o" offers only New, which leads to "h".
    game.press(GameHarness.FIRE);
    assertTrue(game.menuState(), game.waitFor("h", 3000));
    game.press(GameHarness.FIRE);
    assertTrue(game.menuState(), game.waitFor("n", 3000));
    CupScreen screen = game.screen;
    assertFalse(screen.leagueInvalid);

    // Play next -> squad -> tactics -> kick off.
    press(game, "n", GameHarness.FIRE);
    assertTrue(game.menuState(), game.waitFor("r", 3000));
    press(game, "r", GameHarness.SOFT_LEFT);
    assertTrue(game.menuState(), game.waitFor("q", 3000));
    press(game, "q", GameHarness.SOFT_LEFT);
    int[] fixture = screen.currentFixture();
    // The user is always team 0, so the opponent is whichever side of the fixture is not 0.
    int opponent = fixture[0] == 0 ? fixture[1] : fixture[0];
    assertEquals(opponent, screen.getSlot((byte) 0));
    feedResult(game, StadiumScene.class, 2, 1);
    assertTrue(game.menuState(), game.waitFor("n", 5000));

    // The user's first fixture carries the score, the round's other three were simulated.
    assertArrayEquals(fixture[0] == 0 ? new int[] {0, opponent, 2, 1} : new int[] {opponent, 0, 1, 2}, screen.getTeamMatches(0)[0]);
    // Column 1 of a standings row counts matches played. Rows i and i+4 cover all eight rows, and
    // four matches of two teams make 8.
    int played = 0;
    for (int i = 0; i < 4; i++) {
      played += screen.getStandings(false)[i][1] + screen.getStandings(false)[i + 4][1];
    }
    assertEquals(8, played);

    // The table "u" shows the user with one win.
    press(game, "n", GameHarness.DOWN, GameHarness.DOWN, GameHarness.FIRE);
    assertTrue(game.menuState(), game.waitFor("u", 3000));
    int[] userRow = row((int[][]) GameHarness.field(game.actor(LeagueScreen.class), "tableRows"), 0);
    // Team 0 after one 2-1 win: the 3 and the 1 agree with a win's points and a one-goal margin.
    assertArrayEquals(new int[] {0, 1, 1, 0, 0, 3, 1}, userRow);
    press(game, "u", GameHarness.SOFT_RIGHT);
    assertTrue(game.menuState(), game.waitFor("n", 3000));
    press(game, "n", GameHarness.DOWN, GameHarness.DOWN, GameHarness.DOWN, GameHarness.FIRE);
    assertTrue(game.menuState(), game.waitFor("t", 3000));
    press(game, "t", GameHarness.SOFT_RIGHT);
    assertTrue(game.menuState(), game.waitFor("n", 3000));

    // A new start of the MIDlet with the same record store: Continue resumes the season.
    game = toMenu(restart(game));
    screen = game.screen;
    assertFalse(screen.leagueInvalid);
    game.turnTo(1);
    game.press(GameHarness.FIRE);
    // New now asks before overwriting the saved league; No goes back to the menu.
    press(game, "o", GameHarness.DOWN, GameHarness.FIRE);
    press(game, "j", GameHarness.DOWN, GameHarness.FIRE);
    assertTrue(game.menuState(), game.waitFor("a", 3000));
    game.turnTo(1);
    game.press(GameHarness.FIRE);
    press(game, "o", GameHarness.FIRE);
    assertTrue(game.menuState(), game.waitFor("n", 3000));
    // The table after the restart equals the one shown before it, so it was read back from the
    // record store.
    assertArrayEquals(userRow, row(screen.getStandings(false), 0));
    press(game, "n", GameHarness.FIRE);
    assertTrue(game.menuState(), game.waitFor("r", 3000));
    press(game, "r", GameHarness.SOFT_LEFT);
    assertTrue(game.menuState(), game.waitFor("q", 3000));
    press(game, "q", GameHarness.SOFT_LEFT);
    // The next kick-off is the user's second fixture.
    assertSame(screen.getTeamMatches(0)[1], screen.currentFixture());
    // 999 in the score column marks a fixture that has no result yet.
    assertEquals(999, screen.currentFixture()[2]);
  }

  @Test
  public void fourteenWinsEndTheSeasonAndANewOneStarts() throws Exception {
    Bootstrap.unlocked = true;
    GameHarness game = toMenu(GameHarness.start());
    CupScreen screen = game.screen;
    game.turnTo(1);
    game.press(GameHarness.FIRE);
    press(game, "o", GameHarness.FIRE);
    press(game, "h", GameHarness.FIRE);
    assertTrue(game.menuState(), game.waitFor("n", 3000));
    // Thirteen results through the match-end calls, each after the kick-off's fixture choice.
    for (int m = 0; m < 13; m++) {
      // The fixture is chosen first, because setLeagueScore writes in that fixture's home/away
      // order.
      screen.selectLeagueMatch();
      int[] fixture = screen.currentFixture();
      screen.setLeagueScore(fixture[0] == 0 ? 1 : 0, fixture[0] == 0 ? 0 : 1);
      Message result = screen.finishMatch(1, 0);
      String status = result.readString();
      // A title or reward screen "12" may come before the hub "n", so the second string is read in
      // that case.
      assertEquals("n", "12".equals(status) ? result.readString() : status);
    }
    // The fourteenth through the screens.
    press(game, "n", GameHarness.FIRE);
    press(game, "r", GameHarness.SOFT_LEFT);
    press(game, "q", GameHarness.SOFT_LEFT);
    feedResult(game, StadiumScene.class, 1, 0);
    // The rewards of the title, then the season's end "0".
    press(game, "12", GameHarness.SOFT_LEFT);
    press(game, "0", GameHarness.SOFT_LEFT);
    assertTrue(game.menuState(), game.waitFor("n", 3000));
    assertTrue(screen.isLeagueFinished());
    // "New season" on the hub's first row.
    press(game, "n", GameHarness.FIRE);
    // The hub stays on "n", so there is no state change to wait for and a fixed pause is used.
    Thread.sleep(500);
    assertFalse(screen.isLeagueFinished());
    assertEquals(999, screen.getTeamMatches(0)[0][2]);
  }

  @Test
  public void lockedMenuKeepsLeagueAndCupShut() throws Exception {
    Bootstrap.unlocked = false;
    GameHarness game = GameHarness.start();
    assertTrue(game.waitFor("l", 10000));
    game.press(GameHarness.FIRE);
    assertTrue(game.waitFor("c", 3000));
    game.press(GameHarness.FIRE);
    // The screen "13" shown to a locked game is dismissed with the right soft key.
    press(game, "13", GameHarness.SOFT_RIGHT);
    assertTrue(game.menuState(), game.waitFor("a", 3000));
    game.turnTo(1);
    game.press(GameHarness.FIRE);
    // A press that is ignored changes no state, so the test pauses and then checks that the state
    // is still "a".
    Thread.sleep(500);
    assertEquals("a", game.menuState());
    game.turnTo(2);
    game.press(GameHarness.FIRE);
    Thread.sleep(500);
    assertEquals("a", game.menuState());
    // Index 2 shows that turnTo did move the selection and only the fire press was refused.
    assertEquals(2, GameHarness.field(game.actor(LeagueScreen.class), "selectedIndex"));
  }

  @After
  public void stopGame() throws Exception {
    stop();
  }

  /**
   * Finds a row by its team number in column 0. Returns null when the team is absent.
   */
  private static int[] row(int[][] table, int team) {
    for (int i = 0; i < table.length; i++) {
      if (table[i][0] == team) {
        return table[i];
      }
    }
    return null;
  }

  /** Presses keys once the menu's panel has slid in (keys are ignored before). */
  static void press(GameHarness game, String state, int... keys) throws Exception {
    assertTrue(game.menuState(), game.waitFor(state, 3000));
    // A new screen starts out "ready" until its first paint begins the slide-in.
    Thread.sleep(300);
    Actor menu = game.actor(LeagueScreen.class);
    // Waits at most 60 x 50 ms = 3 s for both halves of the panel.
    for (int i = 0; i < 60 && !ready((boolean[]) GameHarness.field(menu, "panelReady")); i++) {
      Thread.sleep(50);
    }
    game.press(keys);
  }

  private static boolean ready(boolean[] panel) {
    return panel[0] && panel[1];
  }

  static GameHarness toMenu(GameHarness game) throws Exception {
    assertTrue(game.waitFor("l", 10000));
    game.press(GameHarness.FIRE);
    assertTrue(game.waitFor("c", 3000));
    game.press(GameHarness.FIRE);
    assertTrue(game.menuState(), game.waitFor("a", 3000));
    return game;
  }

  /**
   * After kick-off, ends the match the way MatchDirector does at the final whistle (states
   * 10/19/34): the score in home/away order, then finishMatch's message, then the scene removed.
   */
  static void feedResult(GameHarness game, Class scene, int userGoals, int oppGoals) throws Exception {
    Actor actor = null;
    // Waits at most 100 x 50 ms = 5 s for the scene to appear.
    for (int i = 0; i < 100 && (actor = game.actor(scene)) == null; i++) {
      Thread.sleep(50);
    }
    assertNotNull(actor);
    CupScreen screen = game.screen;
    assertEquals(0, screen.matchPeriod);
    // Mode 1 is the league. The other modes take a cup score with two more values, given as 0
    // here.
    if (CupScreen.getCurrentMode() == 1) {
      if (screen.currentFixture()[0] == 0) {
        screen.setLeagueScore(userGoals, oppGoals);
      } else {
        screen.setLeagueScore(oppGoals, userGoals);
      }
    } else if (screen.currentFixture()[0] == 0) {
      screen.setCupScore(userGoals, oppGoals, 0, 0);
    } else {
      screen.setCupScore(oppGoals, userGoals, 0, 0);
    }
    screen.onMessage(screen.finishMatch(userGoals, oppGoals));
    screen.removeActor(actor.name);
  }

  /** Stops the running MIDlet and drops the static record cache, as the end of a process does. */
  static MIDlet stop() throws Exception {
    MIDlet old = MIDletBridge.getCurrentMIDlet();
    ((AppMidlet) old).destroyApp(true);
    // The cache is a private static field, so it is cleared by reflection. Otherwise the next
    // start would reuse the records held in memory.
    Field cache = RecordStoreCache.class.getDeclaredField("primaryInstance");
    cache.setAccessible(true);
    cache.set(null, null);
    return old;
  }

  /**
   * Stops the running MIDlet and starts a new one in the same emulator, with the same record
   * store. The record cache is a static singleton, which a new process would not have: it is
   * dropped so that the new start reads the records from the store.
   */
  static GameHarness restart(GameHarness game) throws Exception {
    MIDlet old = stop();
    Field instance = Common.class.getDeclaredField("instance");
    instance.setAccessible(true);
    ((Common) instance.get(null)).initMIDlet(true);
    MIDlet midlet = MIDletBridge.getCurrentMIDlet();
    assertTrue(midlet != old);
    // Waits at most 5 s until the display shows a CupScreen that is not the old game's.
    for (int i = 0; i < 100 && !(Display.getDisplay(midlet).getCurrent() instanceof CupScreen && Display.getDisplay(midlet).getCurrent() != game.screen); i++) {
      Thread.sleep(50);
    }
    // The constructor is not public, so the harness is built by reflection around the new screen.
    Constructor c = GameHarness.class.getDeclaredConstructor(CupScreen.class);
    c.setAccessible(true);
    return (GameHarness) c.newInstance(Display.getDisplay(midlet).getCurrent());
  }
}
