package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Squad screen "r" (line-up, formation, skill upgrades with the budget) and tactics "q". */
public class SquadTest {

  private static final int STAR = 42;

  @Test
  public void formationSwapAndTacticTakeEffect() throws Exception {
    GameHarness game = toFriendlySquad();
    CupScreen screen = game.screen;
    int[] lineup = screen.getRankings();
    int first = lineup[0];
    int second = lineup[1];
    byte formation = screen.getSlot((byte) 4);

    // the first left/right puts the cursor on the formation tab, the next one changes it
    game.press(GameHarness.RIGHT, GameHarness.RIGHT);
    assertEquals((formation + 1) % 7, screen.getSlot((byte) 4));
    assertEquals(screen.getSlot((byte) 4), screen.offsetX[0]);

    // back to the players: fire on one, down, fire on the next swaps them
    game.press(GameHarness.DOWN, GameHarness.FIRE, GameHarness.DOWN, GameHarness.FIRE);
    assertEquals(second, screen.getRankings()[0]);
    assertEquals(first, screen.getRankings()[1]);
    assertEquals("r", game.menuState());

    // L (OK) goes on to the tactics; left/right changes the tactic in slot 5
    game.press(GameHarness.SOFT_LEFT);
    assertTrue(game.waitFor("q", 3000));
    byte tactic = screen.getSlot((byte) 5);
    game.press(GameHarness.RIGHT);
    assertEquals((tactic + 1) % 3, screen.getSlot((byte) 5));
    // R goes back to the squad, which still shows the swapped line-up
    game.press(GameHarness.SOFT_RIGHT);
    assertTrue(game.waitFor("r", 3000));
    assertEquals(second, screen.getRankings()[0]);
  }

  @Test
  public void savedUpgradeSpendsTheBudgetAndIsStored() throws Exception {
    GameHarness game = toFriendlySquad();
    CupScreen screen = game.screen;
    int player = screen.getRankings()[0];
    int skill = lowSkill(screen, player);
    int budget = screen.budget;
    assertEquals(3, budget);

    // '*' twice: page 3, skill editing; fire starts editing the first player
    game.press(STAR, STAR, GameHarness.FIRE);
    SkillPanel panel = screen.textPanel;
    assertTrue(panel.editing);
    game.press(skillKeys(skill));
    game.press(GameHarness.RIGHT);
    assertEquals(budget - 1, screen.budget);
    // down to Save (entry 5) and fire
    game.press(keys(GameHarness.DOWN, 5 - skill));
    game.press(GameHarness.FIRE);
    assertTrue(!panel.editing);
    assertEquals(1, screen.playerUpgrades[player][skill]);

    // not stored until the squad screen is left with Back (pendingSave)
    screen.store.reload();
    assertEquals(budget, storedBudget(screen));
    game.press(GameHarness.SOFT_RIGHT);
    assertTrue(game.waitFor("p", 3000));
    screen.store.reload();
    assertEquals(budget - 1, storedBudget(screen));
    assertEquals(1, storedUpgrade(screen, player, skill));
  }

  @Test
  public void cancelRefundsTheEditAndAnEmptyBudgetBuysNothing() throws Exception {
    GameHarness game = toFriendlySquad();
    CupScreen screen = game.screen;
    int player = screen.getRankings()[0];
    int skill = lowSkill(screen, player);

    game.press(STAR, STAR, GameHarness.FIRE);
    game.press(skillKeys(skill));
    game.press(GameHarness.RIGHT, GameHarness.RIGHT);
    assertEquals(1, screen.budget);
    // left gives one back, but never below the value editing began with
    game.press(GameHarness.LEFT, GameHarness.LEFT, GameHarness.LEFT);
    assertEquals(3, screen.budget);
    game.press(GameHarness.RIGHT);
    assertEquals(2, screen.budget);
    // Cancel is entry 6
    game.press(keys(GameHarness.DOWN, 6 - skill));
    game.press(GameHarness.FIRE);
    assertEquals(3, screen.budget);
    assertEquals(0, screen.playerUpgrades[player][skill]);

    screen.budget = 0;
    game.press(GameHarness.FIRE);
    game.press(skillKeys(skill));
    game.press(GameHarness.RIGHT);
    assertEquals(0, screen.budget);
    game.press(keys(GameHarness.DOWN, 5 - skill));
    game.press(GameHarness.FIRE);
    assertEquals(0, screen.playerUpgrades[player][skill]);
  }

  /** Start, the trial screen's Play, menu action 0 (friendly), OK: the squad screen. */
  static GameHarness toFriendlySquad() throws Exception {
    GameHarness game = toMenu();
    game.press(GameHarness.FIRE);
    assertTrue(game.waitFor("p", 3000));
    Actor m = game.actor(LeagueScreen.class);
    System.err.println("DBG " + java.util.Arrays.toString((boolean[]) GameHarness.field(m, "panelReady")) + " " + m.title + "|" + m.text + "|" + CupScreen.subtitleText);
    game.press(GameHarness.FIRE);
    System.err.println("DBG " + game.menuState() + java.util.Arrays.toString((boolean[]) GameHarness.field(m, "panelReady")) + " " + m.title + "|" + m.text + "|" + CupScreen.subtitleText);
    assertTrue(game.waitFor("r", 3000));
    return game;
  }

  static GameHarness toMenu() throws Exception {
    GameHarness game = GameHarness.start();
    assertTrue(game.waitFor("l", 10000));
    game.press(GameHarness.DOWN, GameHarness.FIRE);
    assertTrue(game.waitFor("c", 3000));
    game.press(GameHarness.FIRE);
    assertTrue(game.waitFor("13", 3000));
    game.press(GameHarness.SOFT_RIGHT);
    assertTrue(game.waitFor("a", 3000));
    return game;
  }

  /** The first of the player's five skills that can still go up. */
  private static int lowSkill(CupScreen screen, int player) {
    for (int i = 0; i < 5; i++) {
      if (screen.playerInfo[player][8 + i] < 7) {
        return i;
      }
    }
    throw new AssertionError("no skill below 7");
  }

  private static int[] skillKeys(int skill) {
    return keys(GameHarness.DOWN, skill);
  }

  private static int[] keys(int key, int n) {
    int[] k = new int[n];
    java.util.Arrays.fill(k, key);
    return k;
  }

  /** The budget in the stored "GR" record, or -1 when there is none. */
  private static int storedBudget(CupScreen screen) throws Exception {
    String[] f = storedProgress(screen);
    if (f == null) {
      return -1;
    }
    int upgrades = Integer.parseInt(f[4 + 1 + screen.achievements.length]);
    return Integer.parseInt(f[4 + 1 + screen.achievements.length + 1 + upgrades]);
  }

  private static int storedUpgrade(CupScreen screen, int player, int skill) throws Exception {
    String[] f = storedProgress(screen);
    return Integer.parseInt(f[4 + 1 + screen.achievements.length + 1 + player * 5 + skill]);
  }

  static String[] storedProgress(CupScreen screen) {
    byte[] data = screen.store.getBytes("GR", false);
    return data == null ? null : new String(data).split("\n");
  }
}
