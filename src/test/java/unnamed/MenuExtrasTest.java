package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The main menu's other pages: achievements "f", player profiles "e", options "i" (sound,
 * vibration, reset progress "11"), the about text "d", and quitting (action 8). One game for the
 * class; each test starts and ends on the main menu, quitting comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuExtrasTest {

  private static GameHarness game;
  private static CupScreen screen;

  @BeforeClass
  public static void startToMenu() throws Exception {
    game = SquadTest.toMenu();
    screen = game.screen;
  }

  @Test
  public void a_achievementsShowWhatIsEarned() throws Exception {
    // Achievement 1 is marked as earned before the page opens, so entries 0 and 1 show the two
    // kinds of text.
    screen.achievements[1] = true;
    open(3, "f");
    Actor menu = menu();
    assertEquals(12, GameHarness.field(menu, "itemCount"));
    // not earned: the "not earned yet" header before the description
    assertEquals(screen.localize("RD") + screen.localize("RD0"), shownText());
    game.press(GameHarness.RIGHT);
    assertEquals(1, GameHarness.field(menu, "selectedIndex"));
    // An earned entry shows its title, then " :", then its description.
    assertEquals(screen.localize("RT1") + " :" + screen.localize("RD1"), shownText());
    // left from the first wraps to the last of the twelve
    game.press(GameHarness.LEFT, GameHarness.LEFT);
    assertEquals(11, GameHarness.field(menu, "selectedIndex"));
    back();
  }

  @Test
  public void b_profilesPageThroughTheSquad() throws Exception {
    open(4, "e");
    Actor menu = menu();
    assertEquals(25, GameHarness.field(menu, "itemCount"));
    assertEquals(screen.localize("PB101"), shownText());
    game.press(GameHarness.RIGHT);
    assertEquals(screen.localize("PB102"), shownText());
    // 1 to 0, then a wrap to index 24 of the 25 profiles.
    game.press(GameHarness.LEFT, GameHarness.LEFT);
    assertEquals(24, GameHarness.field(menu, "selectedIndex"));
    assertEquals(screen.localize("PB125"), shownText());
    back();
  }

  @Test
  public void c_optionsToggleSoundAndVibrationAndAreSavedOnLeaving() throws Exception {
    boolean sound = screen.soundEnabled;
    boolean vibration = screen.vibrationEnabled;
    open(6, "i");
    game.press(GameHarness.RIGHT);
    assertEquals(!sound, screen.soundEnabled);
    game.press(GameHarness.DOWN, GameHarness.RIGHT);
    assertEquals(!vibration, screen.vibrationEnabled);
    // Left flips the row just as right does, so two lefts bring vibration back to the flipped
    // value.
    game.press(GameHarness.LEFT);
    assertEquals(vibration, screen.vibrationEnabled);
    game.press(GameHarness.LEFT);
    assertEquals(!vibration, screen.vibrationEnabled);
    assertEquals(!sound, screen.soundEnabled);
    back();
    // Back from the options saves the progress record, whose first field is vibration
    screen.store.reload();
    // "1" is stored for vibration on and "0" for off.
    assertEquals(!vibration ? "1" : "0", SquadTest.storedProgress(screen)[0]);
  }

  @Test
  public void d_resetProgressAsksFirstThenClearsAndSaves() throws Exception {
    // Values that differ from a fresh start, so that a reset can be seen in them.
    screen.budget = 9;
    screen.achievements[4] = true;
    screen.playerUpgrades[3][2] = 2;
    screen.leagueInvalid = false;
    open(6, "i");
    // Reset is the third row; fire asks, and the answer starts on No
    game.press(GameHarness.DOWN, GameHarness.DOWN, GameHarness.FIRE);
    SquadTest.await(game, "11");
    // Fire on the default No leaves everything as it was.
    game.press(GameHarness.FIRE);
    SquadTest.await(game, "i");
    assertEquals(9, screen.budget);
    assertTrue(screen.achievements[4]);

    game.press(GameHarness.DOWN, GameHarness.DOWN, GameHarness.FIRE);
    SquadTest.await(game, "11");
    // Up moves the answer to Yes.
    game.press(GameHarness.UP, GameHarness.FIRE);
    SquadTest.await(game, "i");
    assertEquals(3, screen.budget);
    assertFalse(screen.achievements[4]);
    assertEquals(0, screen.playerUpgrades[3][2]);
    assertTrue(screen.leagueInvalid);
    assertTrue(screen.cupOver);
    screen.store.reload();
    String[] stored = SquadTest.storedProgress(screen);
    assertEquals(3, SquadTest.storedBudget(screen));
    // Achievement flags start at field 5, so achievement 4 is field 9.
    assertEquals("0", stored[5 + 4]);
    // Upgrades start at 6 + achievements.length, five per player: player 3, upgrade 2 is 17
    // further on.
    assertEquals("0", stored[6 + screen.achievements.length + 3 * 5 + 2]);
    back();
  }

  @Test
  public void e_aboutShowsTheText() throws Exception {
    open(7, "d");
    assertTrue(shownText(), shownText().startsWith(screen.localize("AC")));
    back();
  }

  @Test
  public void z_quitFromTheMenuEndsTheMidlet() throws Exception {
    MIDlet midlet = MIDletBridge.getCurrentMIDlet();
    // Cast to GameScreen to reach the MIDlet the screen belongs to.
    assertSame(((GameScreen) screen).midlet, midlet);
    // the last page (left from the first) is Quit
    game.press(GameHarness.LEFT, GameHarness.FIRE);
    long end = System.currentTimeMillis() + 5000;
    // Waits at most 5 s for the host to replace the MIDlet.
    while (MIDletBridge.getCurrentMIDlet() == midlet && System.currentTimeMillis() < end) {
      Thread.sleep(50);
    }
    // the host has taken the MIDlet down and started its launcher; the game loop runs nothing
    assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    assertNull(game.actor(LeagueScreen.class));
  }

  /** From the menu: right to the page, fire, and wait for the screen. */
  private static void open(int page, String state) throws Exception {
    SquadTest.await(game, "a");
    game.turnTo(page);
    game.press(GameHarness.FIRE);
    SquadTest.await(game, state);
  }

  /** R (Back) to the menu. */
  private static void back() throws Exception {
    game.press(GameHarness.SOFT_RIGHT);
    SquadTest.await(game, "a");
  }

  private static Actor menu() throws Exception {
    return game.actor(LeagueScreen.class);
  }

  /** The text the panel shows, its wrapped lines joined without the breaks. */
  private static String shownText() throws Exception {
    // The lines are joined without breaks, so a check does not depend on where the text wraps.
    String[] lines = (String[]) GameHarness.field(screen.textPanel, "lines");
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < lines.length; i++) {
      text.append(lines[i]);
    }
    return text.toString();
  }
}
