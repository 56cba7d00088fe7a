package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

/**
 * The match rules of Arena and MatchDirector, on an Arena built and loaded the way CupScreen does
 * (new Arena("m", screen), onLoad) but not handed to the game loop, so each case drives the rule
 * itself. Team 0 is units 0-9 (Player.side 1), attacking the goal at z 0; team 1 is units 10-19
 * (side 0), attacking the goal at z 15400.
 */
public class MatchRulesTest {

  /**
   * One game is shared by every case and started on first use. Each case must therefore reset what
   * earlier ones changed.
   */
  private static GameHarness game;

  /** A freshly loaded friendly match, first half, score 0-0. */
  private static Arena arena() throws Exception {
    if (game == null) {
      game = GameHarness.start();
      assertTrue(game.waitFor("l", 10000));
    }
    // Earlier cases leave a different mode, stage and period behind, so these are reset before the
    // Arena is built.
    game.screen.setCurrentMode((byte) 0);
    game.screen.groupStage = true;
    game.screen.resetPeriod();
    Arena arena = new Arena("m", game.screen);
    arena.onLoad();
    assertEquals(100, arena.loadProgress);
    // Clears any score left by an earlier case.
    game.screen.resetMatchScore();
    return arena;
  }

  private static Object call(Object owner, String name, Class[] types, Object[] args) throws Exception {
    Method m = owner.getClass().getDeclaredMethod(name, types);
    m.setAccessible(true);
    return m.invoke(owner, args);
  }

  private static void set(Object owner, String name, Object value) throws Exception {
    Field f = owner.getClass().getDeclaredField(name);
    f.setAccessible(true);
    f.set(owner, value);
  }

  private static void place(Arena arena, int unit, int x, int z) {
    arena.players[unit].setPosition(new int[] {x, 0, z});
  }

  /** Runs the per-frame out-of-play check with the ball carried (ball state 6) to x, z by unit. */
  private static void ballAt(Arena arena, int unit, int x, int z) throws Exception {
    arena.ball.state = 6;
    arena.ball.ownerIndex = (byte) unit;
    arena.ball.setPosition(new int[] {x, 0, z});
    call(arena, "updateTurn", new Class[0], new Object[0]);
  }

  /** Where unit `fouled` was brought down decides the restart (6 penalty, 7 near the area, 11 elsewhere). */
  private static byte foulAt(Arena arena, int fouled, int x, int z) throws Exception {
    place(arena, fouled, x, z);
    arena.setSelection(fouled < 10 ? 12 : 2, fouled);
    return arena.restartType();
  }

  @Test
  public void aFoulInTheAttackedPenaltyAreaGivesAPenaltyElsewhereAFreeKick() throws Exception {
    Arena arena = arena();
    assertEquals(6, foulAt(arena, 3, 5100, 1500));
    assertEquals(6, foulAt(arena, 13, 5100, 14500));
    assertEquals(7, foulAt(arena, 3, 5100, 4000));
    assertEquals(11, foulAt(arena, 3, 5100, 8000));
    // At x 1000 the spot is beside the area even at z 1500, so the foul gives a free kick.
    assertEquals(11, foulAt(arena, 3, 1000, 1500));
    // team 0's own penalty area is not the one it attacks
    assertEquals(11, foulAt(arena, 3, 5100, 14500));

    // the whistle (state 4) leads to the penalty (state 6) or the free kick (state 7)
    place(arena, 3, 5100, 1500);
    arena.director.setState((byte) 4);
    arena.director.advance();
    assertEquals(6, arena.director.state);

    // A fresh Arena, because the previous advance has already moved the director past the whistle.
    arena = arena();
    place(arena, 3, 5100, 8000);
    arena.setSelection(12, 3);
    arena.director.setState((byte) 4);
    arena.director.advance();
    assertEquals(7, arena.director.state);
  }

  @Test
  public void theBallOverASideLineGivesTheOtherTeamAThrowIn() throws Exception {
    Arena arena = arena();
    ballAt(arena, 4, 5100, 6000);
    assertEquals(31, arena.director.state);

    // x -10 is just over the side line at x 0. The throw-in spot is placed 50 further out, at -50.
    ballAt(arena, 4, -10, 6000);
    assertEquals(23, arena.director.state);
    assertEquals(4, arena.getSelectedIndex());
    assertEquals(10, arena.getTargetIndex());
    assertEquals(-50, ((int[]) GameHarness.field(arena, "throwInSpot"))[0]);

    // the throw is taken by the nearest player of team 1, from the line
    arena.director.advance();
    assertEquals(1, arena.ball.ownerTeam);
    int thrower = ((Integer) GameHarness.field(arena, "restartTaker")).intValue();
    assertTrue(thrower >= 10);
    assertEquals(-50, arena.players[thrower].currentPos[0]);

    arena = arena();
    // The far side line is at PITCH_SIZE[0]. The spot again lies 50 beyond it.
    ballAt(arena, 14, Arena.PITCH_SIZE[0] + 10, 9000);
    assertEquals(23, arena.director.state);
    assertEquals(0, arena.getTargetIndex());
    assertEquals(Arena.PITCH_SIZE[0] + 50, ((int[]) GameHarness.field(arena, "throwInSpot"))[0]);
  }

  @Test
  public void theBallOverAGoalLineIsAGoalACornerOrAGoalKick() throws Exception {
    // between the posts: team 0 scores at z 0
    Arena arena = arena();
    // x 5100 lies between the posts and z -10 is past the goal line, so this is a goal (state 8)
    // and is counted for team 0.
    ballAt(arena, 8, 5100, -10);
    assertEquals(8, arena.director.state);
    assertEquals(1, game.screen.matchScore[0]);

    // wide, last touched by the defending team 1: corner
    arena = arena();
    ballAt(arena, 12, 2000, -10);
    assertEquals(26, arena.director.state);

    // wide, last touched by the attacking team 0: goal kick from team 1's keeper
    arena = arena();
    ballAt(arena, 8, 2000, -10);
    assertTrue(((Boolean) GameHarness.field(arena, "pendingMove")).booleanValue());
    // The goal kick is set up over the next frames. Three updateTurn calls reach state 44 with the
    // ball 100 in front of the keeper.
    for (int frame = 0; frame < 3; frame++) {
      call(arena, "updateTurn", new Class[0], new Object[0]);
    }
    assertEquals(44, arena.director.state);
    assertEquals(arena.getKeeper(1).currentPos[2] + 100, arena.ball.position[2]);

    // the far goal line mirrors it
    arena = arena();
    ballAt(arena, 5, 8000, Arena.PITCH_SIZE[1] + 10);
    assertEquals(26, arena.director.state);
    arena = arena();
    ballAt(arena, 15, 8000, Arena.PITCH_SIZE[1] + 10);
    assertTrue(((Boolean) GameHarness.field(arena, "pendingMove")).booleanValue());
  }

  /**
   * A pass from `from` at z 8000 to `to` at z `toZ` on the same x, with every other unit 3000 behind
   * the passer (as its own team sees it) except the opponents listed in `defenders` at the z given
   * after each; runs the offside check of the pass.
   */
  private static Arena pass(int from, int to, int toZ, int[] defenders) throws Exception {
    Arena arena = arena();
    // 3000 behind a passer at z 8000: z 11000 for team 0, which attacks z 0, and z 5000 for team
    // 1.
    int behind = from < 10 ? 11000 : 5000;
    for (int i = 0; i < 20; i++) {
      // Each unit is moved 450 in x and 50 in z from the last, so no two units share a spot. Unit
      // 19, for example, goes to x 9150.
      place(arena, i, 600 + 450 * i, behind + 50 * i);
    }
    place(arena, from, 5000, 8000);
    place(arena, to, 5000, toZ);
    for (int i = 0; i < defenders.length; i += 2) {
      place(arena, defenders[i], 5000, defenders[i + 1]);
    }
    // The offside check reads the passer from the ball's owner.
    arena.ball.ownerIndex = (byte) from;
    call(arena, "checkOffside", new Class[] {Player.class, int.class, boolean.class},
        new Object[] {arena.players[to], Integer.valueOf(to), Boolean.FALSE});
    return arena;
  }

  @Test
  public void aPassToAPlayerBeyondTheLastDefenderIsOffside() throws Exception {
    // team 0 passes toward z 0, past defender 15
    Arena arena = pass(5, 9, 3000, new int[] {15, 5000});
    // State 22 is the offside call. State 31 (below) means play goes on.
    assertEquals(22, arena.director.state);
    assertEquals(9, arena.offsidePlayer);
    // team 1's nearest player takes the free kick from the receiver's spot
    arena.director.advance();
    int taker = arena.ball.ownerIndex;
    assertTrue(taker >= 10);
    assertEquals(3000, arena.players[taker].currentPos[2]);

    // a defender nearer the goal than the receiver keeps him onside
    arena = pass(5, 9, 3000, new int[] {15, 5000, 16, 2000});
    assertEquals(31, arena.director.state);
    assertEquals(-1, arena.offsidePlayer);

    // team 1 passes toward z 15400: the same rule mirrored
    arena = pass(15, 19, 12000, new int[] {5, 10000});
    assertEquals(22, arena.director.state);
    assertEquals(19, arena.offsidePlayer);
    arena = pass(15, 19, 12000, new int[] {5, 10000, 6, 14000});
    assertEquals(31, arena.director.state);
    assertEquals(-1, arena.offsidePlayer);
  }

  @Test
  public void theOffsideFreeKickTakerWinsALooseBallAfterTheKick() throws Exception {
    Arena arena = pass(5, 9, 3000, new int[] {15, 5000});
    arena.director.advance();
    int taker = arena.ball.ownerIndex;
    // later the ball lies loose at the taker's feet, with every other player away from it
    for (int i = 0; i < 20; i++) {
      // z runs from 2000 to 6500, at least 1500 from the ball at 8000, so only the taker is close.
      place(arena, i, 600 + 450 * i, 2000 + 500 * (i % 10));
    }
    place(arena, taker, 5000, 8000);
    // State 0 and step 0 leave the taker free to win the ball.
    arena.players[taker].setState((byte) 0);
    arena.players[taker].animStep = 0;
    arena.ball.ownerIndex = -1;
    arena.ball.ownerTeam = -1;
    arena.ball.setPosition(new int[] {5000, 0, 8000});
    arena.onFrame();
    assertEquals(taker, arena.ball.ownerIndex);
  }

  /**
   * Our carrier, unit 3, is fouled with the ball at z and no receiver chosen; fire plays the free
   * kick, whose gauge starts in phase 0 in midfield and in phase 1 near the area.
   */
  private static Arena ourFreeKick(int z, int gaugePhase) throws Exception {
    Arena arena = arena();
    arena.ball.ownerIndex = 3;
    arena.ball.ownerTeam = 0;
    arena.ball.setPosition(new int[] {5100, 0, z});
    // -1 means no receiver is chosen.
    arena.activeSlot = -1;
    place(arena, 3, 5100, z);
    arena.setSelection(12, 3);
    arena.director.setState((byte) 4);
    // Two advances take the whistle through the free-kick set-up to the aim state 20.
    arena.director.advance();
    arena.director.advance();
    assertEquals(20, arena.director.state);
    assertEquals(Byte.valueOf((byte) gaugePhase), GameHarness.field(arena, "gaugePhase"));
    // -5 is the key code that plays the kick here.
    arena.onPress(new int[] {-5});
    arena.onRelease(new int[] {-5});
    // Runs frames until the ball leaves state 0, at most 100 of them.
    for (int frame = 0; frame < 100 && arena.ball.state == 0; frame++) {
      arena.onFrame();
      arena.director.update();
    }
    return arena;
  }

  @Test
  public void ourFoulFreeKickIsPassedToATeammateInMidfieldAndNearTheArea() throws Exception {
    for (int phase = 0; phase < 2; phase++) {
      // Phase 0 kicks from z 8000 in midfield; phase 1 kicks from z 4000, near the area.
      Arena arena = ourFreeKick(8000 - 4000 * phase, phase);
      assertEquals(7, arena.ball.state);
      assertEquals(3, arena.ball.ownerIndex);
      assertTrue(arena.ball.targetIndex != 3 && arena.players[arena.ball.targetIndex].teamIndex == 0);
    }
  }

  /** Puts the clock past the end of a 1 ms period (with no added time) with the ball at z, in open play. */
  private static void timeUp(Arena arena, int z) throws Exception {
    set(arena.director, "periodMs", Long.valueOf(1));
    set(arena.director, "addedTimeMs", Integer.valueOf(0));
    arena.director.setState((byte) 11);
    arena.director.resumeTimer();
    arena.ball.position[2] = z;
    // 5 ms sleep passes a 1 ms period with no added time on every run.
    Thread.sleep(5);
    arena.director.update();
  }

  @Test
  public void aPeriodEndsWhenTimeIsUpAndTheBallIsInTheMiddleThird() throws Exception {
    Arena arena = arena();
    arena.director.setState((byte) 11);
    arena.director.resumeTimer();
    // With the default period not yet over, a ball in the middle changes nothing.
    arena.ball.position[2] = Arena.PITCH_SIZE[1] / 2;
    arena.director.update();
    assertEquals(11, arena.director.state);

    // Time is up, but the period does not end while the ball is in the first or last third.
    timeUp(arena, Arena.PITCH_SIZE[1] / 3 - 100);
    assertEquals(11, arena.director.state);
    timeUp(arena, Arena.PITCH_SIZE[1] * 2 / 3 + 100);
    assertEquals(11, arena.director.state);
    assertEquals(0, game.screen.matchPeriod);

    timeUp(arena, Arena.PITCH_SIZE[1] / 3 + 100);
    // State 17 leads to the next period, and matchPeriod moves from 0 to 1.
    assertEquals(17, arena.director.state);
    assertEquals(1, game.screen.matchPeriod);
  }

  /**
   * Ends the period that matchPeriod `half` stands for (0, 1 the halves, 2, 3 extra time) at the
   * score home-away, in a game of the given mode (0 friendly, 1 league, 2 cup); returns the next state.
   */
  private static int endOf(int mode, boolean knockout, int half, int home, int away) throws Exception {
    Arena arena = arena();
    game.screen.setCurrentMode((byte) mode);
    game.screen.groupStage = !knockout;
    game.screen.matchPeriod = (byte) half;
    game.screen.matchScore[0] = home;
    game.screen.matchScore[1] = away;
    timeUp(arena, Arena.PITCH_SIZE[1] / 2);
    return arena.director.state;
  }

  @Test
  public void friendliesPlayTwoHalvesKnockoutsAddExtraTimeAndPenalties() throws Exception {
    // friendly, league and cup group: two halves, then the result stands, a draw too
    assertEquals(17, endOf(0, false, 0, 0, 0));
    assertEquals(1, game.screen.matchPeriod);
    // At a final whistle the next state is 10 for a home lead, 19 for an away lead and 34 for a
    // draw. matchPeriod goes back to 0.
    assertEquals(34, endOf(0, false, 1, 1, 1));
    assertEquals(0, game.screen.matchPeriod);
    assertEquals(10, endOf(1, false, 1, 2, 1));
    assertEquals(0, game.screen.matchPeriod);
    assertEquals(34, endOf(2, false, 1, 0, 0));
    assertEquals(0, game.screen.matchPeriod);

    // knockout: a draw after 90 minutes goes to extra time, after 120 to penalties
    assertEquals(17, endOf(2, true, 1, 1, 1));
    assertEquals(2, game.screen.matchPeriod);
    assertEquals(17, endOf(2, true, 2, 1, 1));
    assertEquals(3, game.screen.matchPeriod);
    assertEquals(17, endOf(2, true, 3, 1, 1));
    // A draw after extra time moves matchPeriod to 4, the shoot-out.
    assertEquals(4, game.screen.matchPeriod);
    assertEquals(19, endOf(2, true, 1, 0, 1));
    assertEquals(0, game.screen.matchPeriod);
    assertEquals(10, endOf(2, true, 3, 2, 1));
    assertEquals(0, game.screen.matchPeriod);
  }

  @Test
  public void theShootOutGoesToSuddenDeathOnATieAndEndsOnALead() throws Exception {
    Arena arena = arena();
    game.screen.setCurrentMode((byte) 2);
    game.screen.groupStage = false;
    game.screen.matchPeriod = 4;
    arena.bannerKind = 4;

    // after five kicks each: a tie goes on to sudden death (mode 5, state 43)
    arena.director.state = 42;
    game.screen.matchScore[0] = 4;
    game.screen.matchScore[1] = 4;
    arena.checkWinner();
    assertEquals(43, arena.director.state);
    assertEquals(5, game.screen.matchPeriod);
    assertEquals(5, arena.bannerKind);

    // sudden death: a tie plays another round, a lead ends it
    arena.incrementTurns();
    arena.checkWinner();
    assertEquals(43, arena.director.state);
    assertEquals(0, arena.director.stepIndex);
    // 4-5 is an away lead, so state 19.
    game.screen.matchScore[1] = 5;
    arena.checkWinner();
    assertEquals(19, arena.director.state);
    assertEquals(0, game.screen.matchPeriod);

    // a lead after five kicks each wins at once
    arena.director.state = 42;
    game.screen.matchPeriod = 4;
    game.screen.matchScore[0] = 6;
    arena.checkWinner();
    assertEquals(10, arena.director.state);
    assertEquals(0, game.screen.matchPeriod);
  }

  @Test
  public void aShotThatGoesStraightInCountsForTheShooter() throws Exception {
    Arena arena = arena();
    set(arena, "lastKicker", Integer.valueOf(8));
    ballAt(arena, -1, 5100, -10);
    assertEquals(8, arena.director.state);
    assertEquals(1, game.screen.matchScore[0]);
  }

  /** Unit 3, facing right, tackles unit 13 running left (direction 3) at x 5000. */
  private static boolean tackleFrom(int x) throws Exception {
    Arena arena = arena();
    place(arena, 13, 5000, 8000);
    place(arena, 3, x, 8000);
    // Direction 3 is running left and direction 2 is facing right.
    arena.players[13].direction = 3;
    arena.players[3].direction = 2;
    arena.ball.ownerIndex = 13;
    return ((Boolean) call(arena, "tryTackle", new Class[] {Player.class, Player.class, int.class, int.class, boolean.class},
        new Object[] {arena.players[3], arena.players[13], Integer.valueOf(arena.order[arena.players[3].orderSlot]), Integer.valueOf(3), Boolean.FALSE})).booleanValue();
  }

  @Test
  public void aTackleOnAPlayerRunningLeftComesFromInFrontOfHim() throws Exception {
    // Unit 13 runs left from x 5000, so x 4600 is in front of him and x 5600 is behind him.
    assertTrue(tackleFrom(4600));
    assertFalse(tackleFrom(5600));
  }

  /** Every unit away from the loose ball at 5000, 8000 but unit `near` at z 8300 and unit 12 at 9000. */
  private static Arena looseBall(int near) throws Exception {
    Arena arena = arena();
    for (int i = 0; i < 20; i++) {
      place(arena, i, 600 + 450 * i, 2000 + 500 * (i % 10));
    }
    // The near unit is 300 from the ball and unit 12 is 1000 away. Every other unit is at least
    // 1500 away.
    place(arena, near, 5000, 8300);
    place(arena, 12, 5000, 9000);
    arena.director.setState((byte) 11);
    arena.ball.state = 7;
    arena.ball.setPosition(new int[] {5000, 0, 8000});
    return arena;
  }

  @Test
  public void controlSwitchesToThePlayerNearestTheBall() throws Exception {
    assertEquals(0, looseBall(0).nearestPlayer());
    assertEquals(4, looseBall(4).nearestPlayer());
  }

  @Test
  public void theNearestPlayerOfEachTeamChasesALooseBall() throws Exception {
    Arena arena = looseBall(4);
    // Unit 12 must still be chosen as team 1's pursuer with unit 10 sent off.
    arena.players[10].sentOff = true;
    arena.onFrame();
    assertEquals(4, ((int[]) GameHarness.field(arena, "pursuers"))[0]);
    assertEquals(12, ((int[]) GameHarness.field(arena, "pursuers"))[1]);
  }

  @Test
  public void askingForAnotherSoundStopsTheOneThatPlays() throws Exception {
    Arena arena = arena();
    game.screen.soundEnabled = true;
    arena.playSound((byte) 10, true);
    arena.playSound((byte) 3, false);
    // The players table is keyed by resource name. The music started first must not still be
    // STARTED.
    javax.microedition.media.Player music = (javax.microedition.media.Player) ((java.util.Hashtable) GameHarness.field(arena.soundPlayer, "players")).get("e.mid");
    assertTrue(music.getState() != javax.microedition.media.Player.STARTED);
  }

  @Test
  public void addedTimeIsOneToThreeMinutes() throws Exception {
    Arena arena = arena();
    boolean[] seen = new boolean[4];
    // Forty calls to begin are made so that each of 1, 2 and 3 minutes turns up. seen[0] stays
    // unused.
    for (int i = 0; i < 40; i++) {
      arena.director.begin();
      // Integer division truncates, so 150000 ms counts as 2 minutes.
      int minutes = ((Integer) GameHarness.field(arena.director, "addedTimeMs")).intValue() / 60000;
      assertTrue(minutes >= 1 && minutes <= 3);
      seen[minutes] = true;
    }
    assertTrue(seen[1] && seen[2] && seen[3]);
  }
}
