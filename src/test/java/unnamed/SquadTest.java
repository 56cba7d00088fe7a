package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Squad screen "r" (line-up, formation, skill upgrades paid from the budget) and tactics "q",
 * reached as a player does: menu action 0, the friendly setup "p", OK. One game for the class
 * (the game keeps statics); each test starts and ends on the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SquadTest {

  /**
   * Key code 42, the '*' character.
   */
  private static final int STAR = 42;

  private static GameHarness game;
  private static CupScreen screen;

  @BeforeClass
  public static void startToMenu() throws Exception {
    game = toMenu();
    screen = game.screen;
  }

  @Test
  public void a_formationLineUpAndTacticTakeEffect() throws Exception {
    toFriendlySquad();
    int[] lineup = screen.getLineup();
    int first = lineup[0];
    int second = lineup[1];
    // Slot 4 holds the formation; seven formations wrap, so 6 + 1 gives 0.
    byte formation = screen.getSlot((byte) 4);

    // the first left/right puts the cursor on the formation tab, the next one changes it
    game.press(GameHarness.RIGHT, GameHarness.RIGHT);
    assertEquals((formation + 1) % 7, screen.getSlot((byte) 4));
    // formations[0] must follow the slot.
    assertEquals(screen.getSlot((byte) 4), screen.formations[0]);

    // down: back to the players; fire on the first, down, fire on the second swaps them
    game.press(GameHarness.DOWN, GameHarness.FIRE, GameHarness.DOWN, GameHarness.FIRE);
    assertEquals(second, screen.getLineup()[0]);
    assertEquals(first, screen.getLineup()[1]);
    assertEquals("r", game.menuState());

    // L (OK): the tactics; left/right changes the tactic in slot 5
    game.press(GameHarness.SOFT_LEFT);
    await(game, "q");
    byte tactic = screen.getSlot((byte) 5);
    game.press(GameHarness.RIGHT);
    // Three tactics wrap the same way.
    assertEquals((tactic + 1) % 3, screen.getSlot((byte) 5));
    // R: back to the squad, which still shows the swapped line-up
    game.press(GameHarness.SOFT_RIGHT);
    await(game, "r");
    assertEquals(second, screen.getLineup()[0]);
    backToMenu();
  }

  @Test
  public void b_savedUpgradeSpendsTheBudgetAndIsStoredOnLeaving() throws Exception {
    toFriendlySquad();
    int player = screen.getLineup()[0];
    int skill = lowSkill(player);
    // The budget is read before editing, because each raise spends at once, before Save.
    int budget = screen.budget;
    int upgrade = screen.playerUpgrades[player][skill];

    // '*' twice: page 3, skill editing; fire starts editing the selected player
    game.press(STAR, STAR, GameHarness.FIRE);
    assertTrue(screen.textPanel.editing);
    // The edit entries are the five skills (0-4), Save (5) and Cancel (6); skill presses reach the
    // chosen skill.
    game.press(keys(GameHarness.DOWN, skill));
    game.press(GameHarness.RIGHT);
    assertEquals(budget - 1, screen.budget);
    // down to Save (entry 5), fire
    game.press(keys(GameHarness.DOWN, 5 - skill));
    game.press(GameHarness.FIRE);
    assertFalse(screen.textPanel.editing);
    assertEquals(upgrade + 1, screen.playerUpgrades[player][skill]);

    // stored only once the squad screen is left (pendingSave)
    screen.store.reload();
    assertEquals(budget, storedBudget());
    game.press(GameHarness.SOFT_RIGHT);
    await(game, "p");
    screen.store.reload();
    assertEquals(budget - 1, storedBudget());
    assertEquals(upgrade + 1, storedUpgrade(player, skill));
    // Each test must end on the main menu ("a") for the next one.
    game.press(GameHarness.SOFT_RIGHT);
    await(game, "a");
  }

  @Test
  public void c_cancelRefundsTheEditAndAnEmptyBudgetBuysNothing() throws Exception {
    toFriendlySquad();
    int player = screen.getLineup()[0];
    int skill = lowSkill(player);
    int upgrade = screen.playerUpgrades[player][skill];
    // Budget 3: two raises leave 1.
    screen.budget = 3;

    game.press(STAR, STAR, GameHarness.FIRE);
    game.press(keys(GameHarness.DOWN, skill));
    game.press(GameHarness.RIGHT, GameHarness.RIGHT);
    assertEquals(1, screen.budget);
    // left gives a point back, but never below the value the edit began with
    game.press(GameHarness.LEFT, GameHarness.LEFT, GameHarness.LEFT);
    assertEquals(3, screen.budget);
    game.press(GameHarness.RIGHT);
    assertEquals(2, screen.budget);
    // Cancel (entry 6) refunds the whole edit
    game.press(keys(GameHarness.DOWN, 6 - skill));
    game.press(GameHarness.FIRE);
    assertFalse(screen.textPanel.editing);
    assertEquals(3, screen.budget);
    assertEquals(upgrade, screen.playerUpgrades[player][skill]);

    // with no budget left, down/right raises nothing and Save stores nothing
    screen.budget = 0;
    // Fire re-enters editing on page 3, which is still open.
    game.press(GameHarness.FIRE);
    game.press(keys(GameHarness.DOWN, skill));
    // With budget 0 the raise is refused and the budget does not go negative.
    game.press(GameHarness.RIGHT);
    assertEquals(0, screen.budget);
    game.press(keys(GameHarness.DOWN, 5 - skill));
    game.press(GameHarness.FIRE);
    assertEquals(upgrade, screen.playerUpgrades[player][skill]);
    backToMenu();
  }

  /** Menu action 0 (friendly), then OK in the setup: the squad screen. */
  private static void toFriendlySquad() throws Exception {
    await(game, "a");
    game.press(GameHarness.FIRE);
    await(game, "p");
    game.press(GameHarness.FIRE);
    await(game, "r");
  }

  /** Back (R) from the squad to the setup and on to the menu. */
  private static void backToMenu() throws Exception {
    game.press(GameHarness.SOFT_RIGHT);
    await(game, "p");
    game.press(GameHarness.SOFT_RIGHT);
    await(game, "a");
  }

  /** Start, "sound?" No, the title, the trial screen's Play: the main menu. */
  static GameHarness toMenu() throws Exception {
    GameHarness game = GameHarness.start().toMenu();
    await(game, "a");
    return game;
  }

  /** Waits for the menu state and for its panel to finish sliding in (keys are ignored before). */
  static void await(GameHarness game, String state) throws Exception {
    // Polls every 50 ms for up to 10 s.
    long end = System.currentTimeMillis() + 10000;
    while (System.currentTimeMillis() < end) {
      Actor menu = game.actor(LeagueScreen.class);
      if (menu != null && state.equals(game.menuState())) {
        // Both flags must be set; keys pressed before the panel is ready are dropped.
        boolean[] ready = (boolean[]) GameHarness.field(menu, "panelReady");
        if (ready[0] && ready[1]) {
          return;
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("expected state " + state + ", is " + game.menuState());
  }

  static int[] keys(int key, int n) {
    int[] k = new int[n];
    Arrays.fill(k, key);
    return k;
  }

  /** The first of the player's five skills that can still go up. */
  private static int lowSkill(int player) {
    for (int i = 0; i < 5; i++) {
      // playerInfo columns 8-12 hold the base skills; base plus upgrade must stay below 6, e.g. 4
      // + 1 = 5 can still rise.
      if (screen.playerInfo[player][8 + i] + screen.playerUpgrades[player][i] < 6) {
        return i;
      }
    }
    throw new AssertionError("no skill below 6");
  }

  /** The fields of the stored "GR" record (progress), or null. */
  static String[] storedProgress(CupScreen screen) {
    byte[] data = screen.store.getBytes("GR", false);
    // The record's fields are separated by newlines.
    return data == null ? null : new String(data).split("\n");
  }

  /** GR: vibrationEnabled, leagueWins, cupWins, groupAllWon, n, n achievements, m, m upgrades, budget, winStreak. */
  static int storedBudget(CupScreen screen) {
    String[] f = storedProgress(screen);
    // n is taken from achievements.length, not the stored field 4, so the two must agree; with n 3
    // and m 50, m is at 8 and the budget at 59.
    int upgrades = Integer.parseInt(f[5 + screen.achievements.length]);
    return Integer.parseInt(f[6 + screen.achievements.length + upgrades]);
  }

  private static int storedBudget() {
    return storedBudget(screen);
  }

  private static int storedUpgrade(int player, int skill) {
    // Upgrades start at 6 + n, five per player: player 2, skill 1 is at 6 + n + 11.
    return Integer.parseInt(storedProgress(screen)[6 + screen.achievements.length + player * 5 + skill]);
  }
}
