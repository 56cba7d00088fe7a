/*
 * Exercises the movement rules of Player and Mover2: a straight move along x, the random rounds of
 * a path, and how axis locks keep, start or stop a walk. Private Player state is read through
 * GameHarness.field and written by reflection with set. The private followPath is invoked
 * reflectively.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

/** The movement rules of Player and Mover2. */
public class MovementRulesTest {

  /**
   * Builds a Player standing at (x, 0, z); y is always 0 in these tests.
   */
  private static Player player(int x, int z) {
    return new Player(new int[] {x, 0, z}, (byte) 3, (byte) 1, null, null, new int[12], "P",
        new boolean[] {true, true});
  }

  /**
   * Writes a private field by name; getDeclaredField finds only fields declared on the owner's own
   * class, not inherited ones.
   */
  private static void set(Object owner, String name, Object value) throws Exception {
    Field f = owner.getClass().getDeclaredField(name);
    f.setAccessible(true);
    f.set(owner, value);
  }

  @Test
  public void aLineAlongXMovesTowardTheTargetAndKeepsZ() {
    Mover2 mover = new Mover2();
    // From x 1000 to 3000 at 150, the first step must pass 1100 with z kept at 5000. The reverse
    // move from 3000 must land between 1000 and 2900.
    mover.startMove(new int[] {1000, 0, 5000}, new int[] {3000, 0, 5000}, 150, false, false);
    int[] pos = mover.nextPosition();
    assertEquals(5000, pos[2]);
    assertTrue(pos[0] > 1100);
    mover.startMove(new int[] {3000, 0, 5000}, new int[] {1000, 0, 5000}, 150, true, false);
    pos = mover.nextPosition();
    assertEquals(5000, pos[2]);
    assertTrue(pos[0] < 2900 && pos[0] > 1000);
  }

  @Test
  public void everyPathEndsAfterThreeRandomRounds() throws Exception {
    Player p = player(5000, 5000);
    Method follow = Player.class.getDeclaredMethod("followPath", new Class[0]);
    follow.setAccessible(true);
    for (int path = 0; path < 2; path++) {
      p.setPath(new int[] {4000, 0, 4000}, new int[] {100, 100});
      for (int round = 0; round < 3; round++) {
        assertTrue(((Boolean) GameHarness.field(p, "pathMode")).booleanValue());
        set(p, "pathStep", Integer.valueOf(25));
        follow.invoke(p, new Object[0]);
      }
      assertFalse(((Boolean) GameHarness.field(p, "pathMode")).booleanValue());
    }
  }

  @Test
  public void aMoveAllowedOnAnAxisKeepsOrStartsTheWalk() {
    // standing, moved in x: starts walking
    Player p = player(5000, 5000);
    p.targetPos[0] = 5100;
    // Moving the target in x with the first flag true lets currentPos follow at once and sets
    // state 1.
    p.applyLocks(true, false, false);
    assertEquals(1, p.getState());
    assertEquals(5100, p.currentPos[0]);

    // walking sideways (direction 2) with x allowed and z locked: keeps walking
    p.direction = 2;
    p.targetPos[0] = 5200;
    p.applyLocks(true, false, false);
    // Either state 1 or 14 is accepted here, as long as the direction stays 2.
    assertTrue(p.getState() == 1 || p.getState() == 14);
    assertEquals(2, p.direction);

    // walking along z (direction 1) with z locked and nothing allowed: stops
    p.setState((byte) 1);
    p.direction = 1;
    p.applyLocks(false, false, false);
    assertEquals(0, p.getState());
  }
}
