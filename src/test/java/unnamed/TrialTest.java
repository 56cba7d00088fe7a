package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The trial counter (record BPIC, 5 plays by default) and the unlock screen "13" in the locked
 * game (the purchase stand-in answers not paid). One game for the class; the kick-off comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrialTest {

  private static GameHarness game;
  private static CupScreen screen;

  @BeforeClass
  public static void startToTrialScreen() throws Exception {
    game = GameHarness.start();
    screen = game.screen;
    // SquadTest.await also waits for the panel to finish sliding in, so the next key is not
    // dropped.
    SquadTest.await(game, "l");
    game.press(GameHarness.FIRE);
    SquadTest.await(game, "c");
    game.press(GameHarness.FIRE);
    SquadTest.await(game, "13");
  }

  @Test
  public void a_launchShowsPlaysLeftAndBuyChangesNothingWhileNotPaid() throws Exception {
    assertEquals("5 trial plays left.", shownText());
    assertEquals(5, storedPlays());
    Actor menu = game.actor(LeagueScreen.class);
    assertEquals(CupScreen.trialTextA, menu.leftLabel);
    assertEquals(CupScreen.trialTextB, menu.rightLabel);
    // Buy: the service is asked, nothing is paid, the screen stays
    game.press(GameHarness.SOFT_LEFT);
    // Gives the purchase request time to answer; the screen and count must not change.
    Thread.sleep(500);
    assertEquals("13", game.menuState());
    assertEquals("5 trial plays left.", shownText());
    // Play: the menu, which has the extra trial page while locked
    game.press(GameHarness.SOFT_RIGHT);
    SquadTest.await(game, "a");
    // Eleven items while locked, one of them the extra trial page.
    assertEquals(11, GameHarness.field(game.actor(LeagueScreen.class), "itemCount"));
  }

  @Test
  public void b_leagueAndCupStayLockedAndCheckpointStays() throws Exception {
    // pages 1 (league) and 2 (cup) do nothing while locked; page 9 is the checkpoint (action 17)
    int[] pages = {1, 2, 9};
    for (int i = 0; i < pages.length; i++) {
      SquadTest.await(game, "a");
      game.turnTo(pages[i]);
      game.press(GameHarness.FIRE);
      // One second with no state change shows that fire did nothing on this page.
      Thread.sleep(1000);
      assertEquals("page " + pages[i], "a", game.menuState());
      // the lock picture drawn over the league and cup badges
      assertNotNull(GameHarness.field(game.actor(LeagueScreen.class), "background"));
      // Returning to page 0 lets the next turn and the later tests start from the friendly page.
      game.turnTo(0);
    }
  }

  @Test
  public void c_withNoPlaysLeftOnlyBuyIsOffered() throws Exception {
    // setSavedSelection sets what storedPlays later reads: 0 here gives the no-plays screen, and 2
    // and 5 below give plays back.
    screen.setSavedSelection(0);
    openTrialPage();
    assertEquals(screen.localize("TRIAL04"), shownText());
    Actor menu = game.actor(LeagueScreen.class);
    assertEquals(CupScreen.trialTextA, menu.leftLabel);
    // A null right label means there is no Play key.
    assertNull(menu.rightLabel);
    // no way on: the right soft key does nothing, Buy changes nothing while not paid
    game.press(GameHarness.SOFT_RIGHT, GameHarness.SOFT_LEFT);
    Thread.sleep(500);
    assertEquals("13", game.menuState());
    assertEquals(screen.localize("TRIAL04"), shownText());
    assertNull(game.actor(LeagueScreen.class).rightLabel);

    // once plays are back (as the service would do), Buy offers Play again
    screen.setSavedSelection(2);
    // Buy checks the plays again, so Play comes back without leaving the screen.
    game.press(GameHarness.SOFT_LEFT);
    Thread.sleep(500);
    assertEquals(CupScreen.trialTextB, game.actor(LeagueScreen.class).rightLabel);
    game.press(GameHarness.SOFT_RIGHT);
    SquadTest.await(game, "a");
  }

  @Test
  public void d_eachKickOffSpendsOnePlay() throws Exception {
    screen.setSavedSelection(5);
    SquadTest.await(game, "a");
    game.press(GameHarness.FIRE);
    SquadTest.await(game, "p");
    game.press(GameHarness.FIRE);
    SquadTest.await(game, "r");
    game.press(GameHarness.SOFT_LEFT);
    SquadTest.await(game, "q");
    assertEquals(5, storedPlays());
    // L on the tactics kicks off: one play spent and saved, then the stadium screen
    game.press(GameHarness.SOFT_LEFT);
    // The spent play is already stored when the press returns, before the stadium screen appears.
    assertEquals(4, storedPlays());
    long end = System.currentTimeMillis() + 5000;
    while (game.actor(StadiumScene.class) == null && System.currentTimeMillis() < end) {
      Thread.sleep(50);
    }
    assertNotNull(game.actor(StadiumScene.class));
    // The kick-off replaces the menu, which is why this test runs last.
    assertNull(game.actor(LeagueScreen.class));
  }

  /** Menu page 8 (action 15): the trial screen. */
  private static void openTrialPage() throws Exception {
    SquadTest.await(game, "a");
    game.turnTo(8);
    game.press(GameHarness.FIRE);
    SquadTest.await(game, "13");
  }

  private static int storedPlays() {
    // reload so the stored record is read instead of memory.
    screen.store.reload();
    return screen.store.getInt("BPIC");
  }

  private static String shownText() throws Exception {
    // The wrapped lines are joined with single spaces so whole messages can be compared.
    String[] lines = (String[]) GameHarness.field(screen.textPanel, "lines");
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < lines.length; i++) {
      text.append(i == 0 ? "" : " ").append(lines[i]);
    }
    return text.toString();
  }
}
