/*
 * Checks how Space maps world points to pitch pixels and where its camera puts the screen. Each
 * world axis is divided by its own entry of Space.size. The camera is driven through space.mover
 * with snapTo or moveTo, and its offset is read with getOffset after mover.update. The expected
 * offsets subtract half the screen set once for the class, and stay within a margin around the
 * pitch bounds.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpaceTest {

  @BeforeClass
  public static void screen() {
    // The expected offsets below subtract half of this size: 120 across and 160 down.
    Sprite.setScreenSize(240, 320);
  }

  /** The camera centred on the world point, after one update. */
  private static Space lookAt(int[] point) {
    Space space = new Space(null, 0);
    // snapTo places the camera point, and the tests read getOffset only after the update that
    // follows it.
    space.mover.snapTo(point);
    space.mover.update();
    return space;
  }

  @Test
  public void worldPointsProjectToPitchPixels() {
    Space space = new Space(null, 0);
    int[] world = {10200, 90, 15400};
    int[] pitch = space.project(world);
    // Each axis uses its own divisor, so 10200 becomes 10200 / size[0] and 15400 becomes 15400 /
    // size[2].
    assertArrayEquals(new int[] {10200 / Space.size[0], 90 / Space.size[1], 15400 / Space.size[2]}, pitch);
    // a new array each time, and the world point is left alone
    assertNotSame(pitch, space.project(world));
    assertArrayEquals(new int[] {10200, 90, 15400}, world);
    // The pitch depth is divided by size[2], the same divisor as world z, so bounds[1] is the
    // screen height of the pitch.
    assertArrayEquals(new int[] {Arena.PITCH_SIZE[0] / Space.size[0], Arena.PITCH_SIZE[1] / Space.size[2]}, space.bounds);
  }

  @Test
  public void theCameraCentresTheScreenOnItsPoint() {
    Space space = lookAt(new int[] {5100, 0, 7700});
    // The offset is the projected point minus half the screen, for example 5100 / size[0] - 120.
    assertEquals(5100 / Space.size[0] - 120, space.getOffset(0));
    assertEquals(7700 / Space.size[2] - 160, space.getOffset(1));
    // height lifts the point up the screen
    space = lookAt(new int[] {5100, 1000, 7700});
    assertEquals(7700 / Space.size[2] - 1000 / Space.size[1] - 160, space.getOffset(1));
  }

  @Test
  public void theCameraStaysWithinTheMarginsOfThePitch() {
    // A point far before the pitch clamps to 50 pixels left of it and 30 above it: -170 across and
    // -190 down.
    Space space = lookAt(new int[] {-5000, 0, -5000});
    assertEquals(-50 - 120, space.getOffset(0));
    assertEquals(-30 - 160, space.getOffset(1));
    space = lookAt(new int[] {30000, 0, 40000});
    assertEquals(space.bounds[0] + 50 - 120, space.getOffset(0));
    assertEquals(space.bounds[1] + 30 - 160, space.getOffset(1));
  }

  @Test
  public void theCameraPansToItsPointAndStaysOnThePitch() {
    Space space = lookAt(new int[] {5100, 0, 7700});
    space.mover.moveTo(new int[] {5100, 0, 40000});
    // The check runs inside the loop, so the pan may never pass the lower limit on any step; after
    // 100 steps it rests on that limit.
    for (int i = 0; i < 100; i++) {
      space.mover.update();
      assertEquals(true, space.getOffset(1) <= space.bounds[1] + 30 - 160);
    }
    assertEquals(space.bounds[1] + 30 - 160, space.getOffset(1));
  }

  @Test
  public void theGoalMouthIsFoundOnTheScreen() {
    Space space = lookAt(new int[] {5100, 0, 0});
    // getBounds returns x, y, width and height on the screen. At z 0 the vertical offset is -160,
    // so the goal's top lies at its negative height plus 160.
    int[] goal = space.getBounds(true);
    int left = (Arena.PITCH_SIZE[0] - Arena.goalSize[0]) / 2 / Space.size[0];
    assertArrayEquals(new int[] {left - (5100 / Space.size[0] - 120), -Arena.goalSize[1] / Space.size[1] + 160,
        Arena.goalSize[0] / Space.size[0], Arena.goalSize[1] / Space.size[1]}, goal);
    // the goal at the far end lies a pitch length further down
    assertEquals(goal[1] + space.bounds[1], space.getBounds(false)[1]);
  }
}
