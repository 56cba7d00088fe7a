/*
 * Drives a goalkeeper from the ball's state on each think call. With the ball in state 0 or 6, it
 * sets a goal x at the middle of the pitch with aiState 8, and aiState 0 once there. In state 7,
 * it targets a ball near its end of the pitch and catches it within 120 units. Otherwise, once a
 * shot comes within range, it picks a dive move, steps along the lines table, and scores the move
 * through requestMove against game.shotTargetIndex. aiState records the current action and is
 * copied to game.ball.actionCode while diving.
 */
package unnamed;

/**
 * Goalkeeper that reads the ball state each frame and moves along fixed lines in x.
 */
public final class OpponentAi extends Player
{
  /**
   * -1 means no move has been chosen yet; the next think within range picks one.
   */
  private int currentMove = -1;
  private final int[] moveTable;
  private Arena game;
  private int keeperTeam;
  private final int[] heights = { 50, 50 }; 

  /**
   * Dive x positions: row 0 is used for moves toward lower x and row 2 for higher x. Index 1 is
   * where stepping stops, index 0 where a save is placed, and index 2 where requestMove sends the
   * ball; row 1 holds the x set when a non-diving move settles.
   */
  private final int[][] lines = { 
    { 4900, 4700, 4400 }, { 5100 }, { 5300, 5500, 5800 } };
  private int moveSign;

  private int reactionRangeFactor;

  public byte aiState;

  private int reach = 20;

  private int moveSpeed;

  public boolean distributing = false;

  public OpponentAi(Arena game, int[] pos, byte team, int side, int[] bounds, String name)
  {
    super(pos, (byte)3, team, null, null, bounds, name, null);
    // Used in mode 4 to map game.shotTargetIndex to a move, so shotTargetIndex must be 0 to 9.
    moveTable = new int[] { 3, 0, 5, 0, 5, 2, 0, 2, 0, 2 };
    this.game = game;
    keeperTeam = side;
    baseSpeed = 50;
  }

  public final void setState(byte newState) {
    aiState = newState;
    currentMove = -1;
  }

  public final byte getState()
  {
    return aiState;
  }

  private void catchBall()
  {
    // Gives the ball to a team by the half the keeper stands in: a z below half the pitch length
    // gives attackingTeam 0.
    game.ball.state = 8;
    game.ball.ownerTeam = -1;
    if (currentPos[2] < Arena.PITCH_SIZE[1] / 2) game.ball.attackingTeam = 0; else
      game.ball.attackingTeam = 1;
    game.ball.phase = 2;
  }

  public final void resetMove()
  {
    currentMove = -1;
  }

  public final void think(boolean flag)
  {
    if ((game.ball.state != 0) && (game.ball.state != 6)) {
      if (game.ball.state == 7) {
        if ((!distributing) && (game.ball.ready)) {
          int[] goalPos = new int[3];
          System.arraycopy(currentPos, 0, goalPos, 0, goalPos.length);
          // Reacts only when the ball is in the first sixth of the pitch length for keeperTeam 1,
          // or in the last sixth for keeperTeam 0.
          if (((game.ball.position[2] <= Arena.PITCH_SIZE[1] / 6) && (keeperTeam == 1)) || ((game.ball.position[2] >= Arena.PITCH_SIZE[1] * 5 / 6) && (keeperTeam == 0)))
          {
            goalPos[0] = game.ball.position[0];
            setGoalPos(goalPos);
            if (aiState != 8) aiState = 8;
            // Chases only while x is within the goal width plus 100 on either side; outside that
            // range the keeper stops with aiState 0.
            if ((currentPos[0] <= (Arena.PITCH_SIZE[0] + Arena.goalSize[0]) / 2 + 100) && (currentPos[0] >= (Arena.PITCH_SIZE[0] - Arena.goalSize[0]) / 2 - 100))
              moveTo(game.ball.position);
            else {
              aiState = 0;
            }
          }
          // 3600 * 4 is compared with the value distanceSquared returns, a squared distance:
          // 120 units.
          if ((game.ball.distanceSquared(currentPos, game.ball.position) <= 3600 * 4) && (game.ball.position[1] <= Arena.goalSize[1]))
          {
            catchBall();
            aiState = 2;
          }
        }
      } else if ((game.ball.state != 8) && (game.ball.phase != 5)) {
        if ((game.level == 1) || (game.level == 2))
          reactionRangeFactor = 4;
        else
          reactionRangeFactor = 1;
        // 1625625 is 1275 squared, so the range is 1275 units; factor 4 on levels 1 and 2 doubles
        // it to 2550.
        if (game.ball.distanceSquared(currentPos, game.ball.position) <= 1625625 * reactionRangeFactor)
        {
          if (currentMove == -1) {
            if (heldDirections != 0) {
              // This assignment is overwritten by diveFromKeys on the next line.
              currentMove = 1;
              currentMove = diveFromKeys();
              heldDirections = 0;
            } else {
              currentMove = game.shotTargetIndex;
            }
            // Outcomes 0 and 3 use speed 150 and outcome 4 uses 112; for any other outcome
            // moveSpeed keeps its previous value, which is 0 until first set.
            if (game.getShotOutcome() == 0) {
              moveSpeed = 150;
            }
            else if (game.getShotOutcome() == 3) {
              if ((currentMove == 1) || (currentMove == 4)) {
                currentMove = CupScreen.randomInt( 2) + 2;
              }
              moveSpeed = 150;
            }
            else if (game.getShotOutcome() == 4) {
              moveSpeed = 112;
              if (game.director.state != 21)
                currentMove = moveTable[game.shotTargetIndex];
            }
          }
          else {
            if ((currentMove == 0) || (currentMove == 3) || (currentMove == 2) || (currentMove == 5))
            {
              if ((currentMove == 0) || (currentMove == 3))
                moveSign = -1;
              else
                moveSign = 1;
              // Multiplying by moveSign lets one comparison test "not yet past the line" in
              // either direction.
              if (currentPos[0] * moveSign < lines[(moveSign + 1)][1] * moveSign) {
                if (currentMove == 0)
                  aiState = 3;
                else if (currentMove == 3)
                  aiState = 4;
                else if (currentMove == 2)
                  aiState = 5;
                else
                  aiState = 6;
                // Example: move 0 gives moveSign -1 and row {4900, 4700, 4400}; at x 5000, -5000 <
                // -4700 holds, so x steps to 4850 at speed 150.
                setCoord(0, currentPos[0] + moveSpeed * moveSign);
              } else if (game.ball.phase == 0) {
                setCoord(0, lines[(moveSign + 1)][0]);
                requestMove((byte)1);
              } else if (currentPos[0] * moveSign + 150 < lines[(moveSign + 1)][1] * moveSign) {
                if ((currentMove == 0) || (currentMove == 3))
                  aiState = 9;
                else
                  aiState = 10;
                setCoord(0, currentPos[0] + 150 * moveSign);
              } else {
                setCoord(0, lines[(moveSign + 1)][1]);
              }
              game.ball.actionCode = aiState;
              return;
            }
            // Returns toward the start x when more than moveSpeed away; within moveSpeed
            // moveSign is 0.
            if (currentPos[0] - moveSpeed > Arena.shotTargets[keeperTeam][1][0])
              moveSign = -1;
            else if (currentPos[0] + moveSpeed < Arena.shotTargets[keeperTeam][1][0])
              moveSign = 1;
            else
              moveSign = 0;
            // With moveSign 0 the test becomes 20 < 0, which is false, so a keeper already within
            // moveSpeed of the start x goes straight to the settle branch.
            if (currentPos[0] * moveSign + reach < Arena.shotTargets[keeperTeam][1][0] * moveSign) {
              setCoord(0, currentPos[0] + moveSpeed * moveSign);
            } else if (game.getShotOutcome() != 3) {
              if (currentMove == 1)
                aiState = 7;
              else
                aiState = 2;
              setCoord(0, lines[1][0]);
              requestMove((byte)2);
            }
          }
        }
      }
    }
    else {
      if (currentPos[0] != Arena.PITCH_SIZE[0] / 2) {
        int[] goalPos = new int[3];
        System.arraycopy(currentPos, 0, goalPos, 0, goalPos.length);
        goalPos[0] = (Arena.PITCH_SIZE[0] / 2);
        setGoalPos(goalPos);
        moveTo(game.ball.position);
        aiState = 8;
        return;
      }
      aiState = 0;
    }
  }

  /**
   * Maps heldDirections to a move index; unlisted masks give 1.
   */
  public final int diveFromKeys()
  {
    int i = 1;
    switch (heldDirections) {
    case 4:
    case 6:
      i = 5;
      break;
    case 5:
      i = 2;
      break;
    case 8:
    case 10:
      i = 3;
      break;
    case 9:
      i = 0;
    }

    return i;
  }

  public final void requestMove(byte moveState)
  {
    // Only the move matching game.shotTargetIndex succeeds; any other gives phase 3.
    if (currentMove == game.shotTargetIndex) {
      game.ball.phase = moveState;
      game.ball.setPosition(game.ballMover.target);
      // For moveState 1, the ball goes to state 2 and is sent at height 50 to x 4400 after moves 0
      // and 3, or 5800 after others. Its z comes from the ball for keeperTeam 0 and from the
      // keeper otherwise.
      if (moveState == 1) {
        game.ball.state = 2;
        int[] from = new int[3];
        from[0] = game.ball.position[0];
        from[1] = (keeperTeam == 0 ? heights[0] : heights[1]);
        from[2] = game.ball.position[2];
        int[] to = new int[3];
        to[0] = lines[(currentMove != 0) && (currentMove != 3) ? 2 : 0][2];
        to[1] = (keeperTeam == 0 ? heights[0] : heights[1]);
        to[2] = (keeperTeam == 0 ? game.ball.position[2] : currentPos[2]);
        game.ballMover.startMove(from, to, 75, true, true);
      }
    } else {
      game.ball.phase = 3;
    }
  }

  public final void release() {
    game = null;
  }
}
