/*
 * Keeps a view position that each update call advances according to moveMode: 1 glides toward a
 * target, 3 follows a tracked point, and 2 or any other value leaves it still. moveTo, snapTo and
 * setTarget choose the mode, and every update ends by clamping the position inside the space
 * bounds widened by margin.
 */
package unnamed;

/**
 * Moves a camera-like position toward the projection of a tracked point; index 0 and 2 are the used axes, and index
 * 2 is reduced by the height in index 1.
 */
public final class Mover
{
  private Space space;
  public int[] trackedPoint;
  private int[] target;
  public byte moveMode;
  /**
   * Slack allowed beyond space.bounds when clamping: 50 for position[0] and 30 for position[2].
   */
  public final int[] margin = { 50, 30 };

  private int[] position = new int[3];
  private int[] velocity = new int[3];
  private int[] offset = new int[2];

  public Mover(Space space, int offsetX, int offsetY)
  {
    this.space = space;
    offset[0] = offsetX;
    offset[1] = offsetY;
  }

  /**
   * Axis 0 reads position[0] and axis 1 reads position[2], each minus its own offset.
   */
  public final int getScreenCoord(int axis)
  {
    return position[(axis * 2)] - offset[axis];
  }

  public final void update()
  {
    switch (moveMode) {
    case 1:
      if (trackedPoint != null) {
        target = space.project(trackedPoint);
        target[2] -= target[1];
      }
      // Steps while either axis is at least one step from the target, using the last frame's
      // velocities; these start at 0, so the first call always steps.
      if ((position[0] + velocity[0] <= target[0]) || (position[0] - velocity[0] >= target[0]) || (position[2] + velocity[2] <= target[2]) || (position[2] - velocity[2] >= target[2]))
      {
        velocity[2] = 50;
        if (target[2] != position[2])
          velocity[0] = Math.abs(velocity[2] * (target[0] - position[0]) / (target[2] - position[2]));
        else
          velocity[0] = 50;
        if (position[0] + velocity[0] <= target[0])
          position[0] += velocity[0];
        else if (position[0] - velocity[0] >= target[0])
          position[0] -= velocity[0];
        else
          position[0] = target[0];
        if (position[2] + velocity[2] <= target[2])
          position[2] += velocity[2];
        else if (position[2] - velocity[2] >= target[2])
          position[2] -= velocity[2];
        else
          position[2] = target[2];
      }
      else if (trackedPoint != null) {
        // With a tracked point set, switches to following it each frame.
        moveMode = 3;
        System.arraycopy(target, 0, position, 0, position.length);
      } else {
        moveMode = 0;
        System.arraycopy(target, 0, position, 0, position.length);
      }
      break;
    // Falls through to the empty case 2, so following reprojects and then clamps.
    case 3:
      position = space.project(trackedPoint);
      position[2] -= position[1];
    case 2:
    }
    position[0] = Math.max(-margin[0], Math.min(space.bounds[0] + margin[0], position[0]));
    position[2] = Math.max(-margin[1], Math.min(space.bounds[1] + margin[1], position[2]));
  }

  public final void moveTo(int[] point)
  {
    moveMode = 1;
    trackedPoint = point;
    target = space.project(point);
    target[2] -= target[1];
  }

  public final void snapTo(int[] point)
  {
    moveMode = 2;
    trackedPoint = point;
    position = space.project(point);
    position[2] -= position[1];
  }

  /**
   * Sets only the trackedPoint; in mode 1 target is not recomputed when trackedPoint is null.
   */
  public final void setTarget(int[] point, boolean follow)
  {
    trackedPoint = point;
    if (follow)
      moveMode = 3;
    else
      moveMode = 1;
  }

  public final void clear()
  {
    position = null;
    target = null;
    space = null;
    trackedPoint = null;
    velocity = null;
    offset = null;
  }
}
