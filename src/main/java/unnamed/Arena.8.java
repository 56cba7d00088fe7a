package unnamed;

import java.util.Vector;

public final class Arena extends Actor {

  /** Board extent (x, depth). */
  public static final int[] BOARD_SIZE = {10200, 15400};
  public static final int[] PANEL_SIZE = {2600, 844};
  public static final int[] BAR_SIZE = {5600, 2380};
  /** Start coordinates for the first two units: x values, then depth values. */
  private final int[][] spawnPoints2 = {{BOARD_SIZE[0] / 2, BOARD_SIZE[0] / 2 + 300}, {BOARD_SIZE[1] / 2, BOARD_SIZE[1] / 2 + 100}};
  /**
   * Worked values: {7650, 4620}.
   */
  private final int[] dangerZone = {BOARD_SIZE[0] * 15 / 20, BOARD_SIZE[1] * 6 / 20};
  public static final int[] DAMAGE_VALUES = {1200, 500, 180};
  /** Origins of the two buttons. */
  private final int[][] laneOrigins = {{BOARD_SIZE[0] / 2, 0, BOARD_SIZE[1] - 250}, {BOARD_SIZE[0] / 2, 0, 250}};
  private Space backdrop;
  public Mover2 camera;
  public Player[] units = new Player[20];
  private OpponentAi[] buttons = new OpponentAi[2];
  public ChaseController cursor;
  /** Unit indices sorted by depth (coordinate 2). */
  public int[] order = new int[20];
  /** InputState reference. */
  public InputState input;
  private int timer;
  private int selectedIndex;


  private SpriteFont font;
  public final int[][] gameColors;
  public static int actionMode = -1;

  private Sprite[] sprites;
  private int lastPiece;
  private boolean moving;
  private byte lastTarget;
  private int currentIndex;
  private int[] selection;
  public int activeSlot;
  private boolean chasing;


  private int currentUnitIndex;
  private int elapsed;
  private boolean moveQueued;
  private boolean abilityReady;
  private int actionCount;
  private boolean dragging;
  private boolean escapeMode;
  private int combo;
  private boolean moveResult;
  private int lastIndex;
  private boolean enemyPhase;
  private boolean stillFlag;
  private long duration;
  private boolean abilityHit;
  private byte lastDirection;
  private int focus;

  private int attackPhase;
  private boolean blockedByUnit;
  private boolean blockedFlag;
  private boolean goalReached;
  private boolean isReturning;
  private int pendingUnit;
  /** Step counter for stepAnimation. */
  private int cursorStart;
  private boolean roundDone;
  private int threshA;
  private int queuedCount;
  public byte bannerKind;
  private int bonusTimer;


  /**
   * Picks the camera target from the input state and the cursor state. lastTarget remembers the
   * last choice so the mover is only re-targeted when that choice changes.
   */
  private void updateVisuals() {
    if (input.state == 20 || input.state == 21 || input.state == 28 || input.state == 38 || input.state == 42 || input.state == 43) {
      lastTarget = -1;
      if ((lastDirection != 20 && lastDirection != 11 && lastDirection != 3 && lastDirection != 21) && lastDirection != -1) {
        if (lastDirection == 30) {
          backdrop.mover.setTarget(buttons[getSelectedUnit().startDirection].currentPos, true);
        }
        else if (focus != -1) {
          int[] targetpos = null;
          // Focus values below 20 are unit indices; 20 and above pick button focus - 20.
          if (focus < 20) targetpos = units[focus].currentPos;
          else targetpos = buttons[focus - 20].currentPos;
          backdrop.mover.setTarget(targetpos, false);
        }
        else backdrop.mover.setTarget(cursor.position, true);
      }
      else backdrop.mover.setTarget(cursor.position, true);
      return;
    }
    if (input.state == 35 || (input.state == 14 && abilityReady)) {
      // Focus must be a unit index (0 to 19) here.
      backdrop.mover.setTarget(units[focus].currentPos, false);
      return;
    }
    if (input.state == 31) {
      backdrop.mover.setTarget(units[0].currentPos, true);
      return;
    }
    switch (cursor.state) {
    case 0:
    case 1:
    case 2:
    case 7:
      lastTarget = -1;
      backdrop.mover.setTarget(cursor.position, true);
      break;
    // -2 marks these cursor states, so moveMode is reset only once on entry.
    case 4:
    case 5:
      if (lastTarget != -2) {
        lastTarget = -2;
        backdrop.mover.moveMode = 0;
      }
      break;
    case 6:
      if (lastTarget != cursor.facing) {
        lastTarget = cursor.facing;
        if (units[cursor.facing].startDirection == 0) selectedIndex = cursor.facing;
        backdrop.mover.setTarget(units[cursor.facing].currentPos, false);
      }
      break;
    }
  }


  public final int arrangeVehicles(byte stage) {
    byte[] objectindex = new byte[2]; // the two unit indices picked for this round
    if (stage == 0) {
      objectindex[1] = 0;
    }
    else {
      objectindex[1] = 10;
    }
    // i = 1 takes the first unlocked unit from the start index. Its j + 1 then becomes the start
    // for i = 0, which takes the next unlocked unit after it.
    for (int i = 1; i >= 0; i--) { // pick the next unlocked units
      for (int j = objectindex[i]; j < Math.max(stage == 0 ? 10 : 20, objectindex[i] + 10); j++) {
        if (!units[j].locked) {
          objectindex[0] = (byte) (j + 1);
          objectindex[i] = (byte) j;
          break;
        }
      }
    }
    for (int i = 0; i < units.length; i++) {
      units[i].resetState();
    }
    resetPursuers();
    sortByOrder();
    // Stage 0 places both units at depth 7800 and stage 1 at depth 7700. The height (coordinate 1)
    // is kept as it is.
    if (stage == 0) {
      units[objectindex[0]].setCoord(0, spawnPoints2[0][0]);
      units[objectindex[0]].setCoord(1, units[objectindex[0]].currentPos[1]);
      units[objectindex[0]].setCoord(2, spawnPoints2[1][1]);
      units[objectindex[1]].setCoord(0, spawnPoints2[0][1]);
      units[objectindex[1]].setCoord(1, units[objectindex[1]].currentPos[1]);
      units[objectindex[1]].setCoord(2, spawnPoints2[1][1]);
    }
    else {
      units[objectindex[0]].setCoord(0, spawnPoints2[0][0]);
      units[objectindex[0]].setCoord(1, units[objectindex[0]].currentPos[1]);
      units[objectindex[0]].setCoord(2, spawnPoints2[1][0]);
      units[objectindex[1]].setCoord(0, spawnPoints2[0][1]);
      units[objectindex[1]].setCoord(1, units[objectindex[1]].currentPos[1]);
      units[objectindex[1]].setCoord(2, spawnPoints2[1][0]);
    }
    for (int i = 0; i < 2; i++) {
      buttons[i].setState((byte) 0);
      buttons[i].setPosition(laneOrigins[i]);
    }
    // The returned unit gets state 10, and setKickoffSide then has it followed. The cursor itself
    // starts on the other picked unit.
    units[objectindex[1]].setState((byte) 10);
    cursor.state = 6;
    cursor.updateAnimation(units[objectindex[0]].currentPos, units[objectindex[0]].direction, units[objectindex[0]].getState());
    cursor.facing = objectindex[0];
    cursor.moveMode = stage;
    budgetSet = false;
    return objectindex[1];
  }


  public final void selectVehicle(int index) {
    cursor.startMoveToTarget(units[index], index, units[index].getState() == 10, false);
    moving = false;
    moving = false;
  }


  public final void setKickoffSide(byte stage) {
    int copy = arrangeVehicles(stage);
    selectVehicle(copy);
    updateCars();
  }


  public final void resetBoard() {
    for (int i = 0; i < 20; i++) {
      units[i].resetState();
    }
    sortByOrder();
    resetPursuers();
  }


  /**
   * Bubble sort of order by depth (coordinate 2), ascending. Each swap also rewrites cooldown, so
   * units[order[k]].cooldown == k keeps holding. The scans and sortStep read a unit's slot through
   * cooldown, so this must run after any bulk position change.
   */
  public final void sortByOrder() {
    for (int i = 1; i < order.length; i++) {
      for (int j = 0; j < order.length - i; j++) {
        if (units[order[j]].currentPos[2] > units[order[j + 1]].currentPos[2]) {
          units[order[j]].cooldown = j + 1;
          units[order[j + 1]].cooldown = j;
          int temp = order[j + 1];
          order[j + 1] = order[j];
          order[j] = temp;
        }
      }
    }
  }


  private void pickVehicle(int side, int target) {
    // Candidates are searched from index 0 or 10 up to the end of units and filtered by
    // startDirection.
    int side2 = side == 0 ? 0 : 10;
    if (target == -1) {
      Vector possible = new Vector();
      // look for all units from this side & select a random one
      for (int i = side2; i < units.length; i++) {
        if (units[i].startDirection == side) {
          if (buttons[side].aiState == 12) {
            if (units[i].position == 0) possible.addElement(new Integer(i));
          }
          else if (buttons[side].aiState == 11) {
            if ((units[i].position == 2 || units[i].position == 1) && !units[i].locked) possible.addElement(new Integer(i));
          }
        }
      }
      // At least one candidate must exist for the random pick.
      target = ((Integer) possible.elementAt(CupScreen.randomInt(possible.size()))).intValue();
      possible.removeAllElements();
    }
    // The button opposite the cursor's stepSize side is locked and used for the distance check.
    buttons[cursor.stepSize == 0 ? 1 : 0].locked2 = true;
    cursor.state = 7;
    cursor.moveMode = units[target].startDirection;
    if (abilityHit) faceTarget(target, cursor.position, buttons[cursor.stepSize == 0 ? 1 : 0].currentPos[0], false);
    else faceTarget(target, cursor.position, buttons[cursor.stepSize == 0 ? 1 : 0].currentPos[0], true);
    boolean other = checkHit(cursor.stepSize == 0 ? 1 : 0, units[target].getState(), target, true);
    cursor.startMoveToTarget(units[target], target, units[target].getState() == 10, other);
    input.setState((byte) 11);
    playSound((byte) 3, false);
  }


  private void advanceTurn() {
    // attackPhase cycles 0, 1, 2.
    attackPhase = (attackPhase + 1) % 3;
    activeSlot = computeDistance(0, cursor.position, 0, attackPhase);
    focus = activeSlot;
  }


  private void avoidCollision(Player u1, int secondIndex, int direction, int secondUnit) {
    if (order[u1.cooldown] == cursor.facing || order[secondIndex] == cursor.facing || order[u1.cooldown] == order[secondIndex]) {
      if (cursor.facing != order[secondIndex] || cursor.moveMode != u1.startDirection || order[u1.cooldown] == order[secondIndex]) return;
      // The key pressed is 2 when u1 lies at larger x than the other unit and 3 otherwise, which
      // steers u1 away along x.
      u1.setKick(u1.facing, u1.currentPos[0] > units[order[secondIndex]].currentPos[0] ? (byte) 2 : (byte) 3);
    }
    else {
      if (cursor.moveMode == u1.startDirection) {
        u1.setKick(u1.facing, u1.currentPos[0] > units[order[secondIndex]].currentPos[0] ? (byte) 2 : (byte) 3);
      }
      else {
        u1.setKick(u1.side, u1.currentPos[0] > units[order[secondIndex]].currentPos[0] ? (byte) 2 : (byte) 3);
      }
    }
  }


  private boolean tryEvade(Player u1, int secondIndex, int direction, int secondUnit) {
    if (cursor.facing != -1) {
      // a routed unit that already overlaps the selected one is not steered away
      if (!overlaps(u1.bodySize, units[cursor.facing].bodySize, u1.currentPos, units[cursor.facing].currentPos) || !u1.routing) {
        avoidCollision(u1, secondIndex, direction, secondUnit);
      }
    }
    else avoidCollision(u1, secondIndex, direction, secondUnit);
    u1.setFlag(direction, true);
    // A push is tried only against the cursor's unit and only while the cursor is ready.
    if (cursor.ready && order[secondIndex] == cursor.facing && (cursor.moveMode != 1 || selectedIndex != secondUnit)) tryPush(u1, units[order[secondIndex]], order[u1.cooldown], secondUnit);
    // This always reports true, so the caller counts any overlap as blocked.
    return true;
  }


  private boolean scanAhead(boolean currentResult, Player u1, int secondUnit) {
    int j = u1.cooldown + 1;
    // The test position keeps the current x and takes the target depth, so only the depth part of
    // the move is checked.
    int[] nextPos = new int[]{u1.currentPos[0], u1.currentPos[1], u1.targetPos[2]};
    // Order is sorted by depth. Once the depth gap reaches the sum of both half-depths, no later
    // unit can overlap, so the scan stops there. Units that cannot act are skipped without ending
    // the scan, and only the first overlapping unit is handled.
    for (; j < order.length; j++) {
      if (units[order[j]].canAct()) {
        if (units[order[j]].currentPos[2] - u1.targetPos[2] < u1.bodySize[1] + units[order[j]].bodySize[1]) {
          if (overlaps(u1.bodySize, units[order[j]].bodySize, nextPos, units[order[j]].currentPos)) {
            // The || short-circuits, so tryEvade is skipped once the result is already true.
            currentResult = currentResult || tryEvade(u1, j, 1, secondUnit);
            break;
          }
        }
        else break;
      }
    }
    return currentResult;
  }


  private boolean scanBehind(boolean currentResult, Player u1, int secondUnit) {
    int j = u1.cooldown - 1;
    int[] nextPos = new int[]{u1.currentPos[0], u1.currentPos[1], u1.targetPos[2]};
    for (; j >= 0; j--) {
      if (units[order[j]].canAct()) {
        if (u1.targetPos[2] - units[order[j]].currentPos[2] < u1.bodySize[1] + units[order[j]].bodySize[1]) {
          if (overlaps(u1.bodySize, units[order[j]].bodySize, nextPos, units[order[j]].currentPos)) {
            currentResult = currentResult || tryEvade(u1, j, 0, secondUnit);
            break;
          }
        }
        else break;
      }
    }
    return currentResult;
  }


  private boolean checkBothSides(Player u1, int secondUnit) {
    boolean maybeResult = false;
    int j = u1.cooldown - 1;
    int[] nextPos = new int[3];
    // The target x is always tested. The target depth is used only when neither action flag 0 nor
    // 1 is set; otherwise the depth stays current.
    if (!u1.actionFlags[0] && !u1.actionFlags[1]) {
      nextPos[0] = u1.targetPos[0];
      nextPos[1] = u1.currentPos[1];
      nextPos[2] = u1.targetPos[2];
    }
    else {
      nextPos[0] = u1.targetPos[0];
      nextPos[1] = u1.currentPos[1];
      nextPos[2] = u1.currentPos[2];
    }
    // test behind
    if (u1.direction != 1) {
      for (; j >= 0; j--) {
        if (units[order[j]].canAct()) {
          if (u1.targetPos[2] - units[order[j]].currentPos[2] < u1.bodySize[1] + units[order[j]].bodySize[1]) {
            if (overlaps(u1.bodySize, units[order[j]].bodySize, nextPos, units[order[j]].currentPos)) {
              maybeResult = tryEvade(u1, j, 2, secondUnit);
              break;
            }
          }
          else break;
        }
      }
    }
    if (u1.direction != 0 && !maybeResult) {
      j = u1.cooldown + 1;
      // test ahead
      for (; j < order.length; j++) {
        if (units[order[j]].canAct()) {
          if (units[order[j]].currentPos[2] - u1.targetPos[2] < u1.bodySize[1] + units[order[j]].bodySize[1]) {
            if (overlaps(u1.bodySize, units[order[j]].bodySize, nextPos, units[order[j]].currentPos)) {
              return maybeResult || tryEvade(u1, j, 2, secondUnit);
            }
          }
          else return maybeResult;
        }
      }
    }
    return maybeResult;
  }


  /**
   * Advances the end-of-round animation by one step; after 20 steps the input state is switched
   * according to the banner kind.
   */
  public final void stepAnimation() {
    // The first call sets the goals and then also runs the first step. The 19 calls that move end
    // at 20, and the 20th call switches the input state.
    if (cursorStart == 0) {
      for (int i = 0; i < 20; i++) {
        units[i].setGoalPos(units[i].homePos);
        units[i].setState((byte) 1);
      }
      cursorStart++;
    }
    if (cursorStart < 20) {
      for (int i = 0; i < 20; i++) {
        units[i].moveToWithin(cursor.position, 50);
      }
      cursorStart++;
    }
    else {
      cursorStart = 0;
      if (bannerKind == 4) {
        input.setState((byte) 42);
        incrementTurns();
      }
      else if (bannerKind == 5) {
        input.setState((byte) 43);
        incrementTurns();
      }
      else input.setState((byte) 30);
    }
  }


  private void applyUnitMove(Player unit, boolean haveTargetPos, boolean doExit, int unitIndex) {
    if (haveTargetPos) {
      // test collision with the neighbouring units
      boolean blocked = false;
      if (unit.canAct()) {
        if (unit.direction == 0) {
          blocked = scanBehind(false, unit, unitIndex);
        }
        else if (unit.direction == 1) {
          blocked = scanAhead(false, unit, unitIndex);
        }
        blocked = blocked || checkBothSides(unit, unitIndex);
      }
      if (blocked && order[unit.cooldown] == lastPiece && cursor.ready && cursor.facing != -1) {
        unit.setRoute(units[cursor.facing].currentPos, units[cursor.facing].direction, units[cursor.facing].bodySize);
      }
      // keep the target position inside the board
      boolean[] ok = {true, true, true};
      // This is the unit's own targetPos array, so clamping writes straight into the unit.
      int[] newtarget = unit.targetPos;
      // A unit on its way out is left unclamped. Once its target is back inside (x between 150 and
      // 10050, depth between 0 and 15400), the escape and chase flags are cleared.
      if (unitIndex == currentUnitIndex && doExit) {
        if (newtarget[0] > 150 && newtarget[0] < BOARD_SIZE[0] - 150 && newtarget[2] > 0 && newtarget[2] < BOARD_SIZE[1]) {
          dragging = false;
          escapeMode = false;
          chasing = false;
          currentUnitIndex = -1;
        }
      }
      else if (!enemyPhase && (cursor.facing != selectedIndex || cursor.facing == -1)) {
        if (newtarget[2] < minDepth(unit.direction)) {
          ok[2] = false;
          unit.resetPath();
          newtarget[2] = minDepth(unit.direction);
        }
        else if (newtarget[2] > maxDepth(unit.direction)) {
          ok[2] = false;
          unit.resetPath();
          newtarget[2] = maxDepth(unit.direction);
        }
        if (newtarget[0] < -ChaseController.offsetTable[unit.direction][0]) {
          ok[0] = false;
          unit.resetPath();
          newtarget[0] = -ChaseController.offsetTable[unit.direction][0];
        }
        else if (newtarget[0] > BOARD_SIZE[0] - ChaseController.offsetTable[unit.direction][0]) {
          ok[0] = false;
          unit.resetPath();
        }
      }
      if (blocked) {
        if (!unit.actionFlags[0] && !unit.actionFlags[1]) {
          if (!unit.actionFlags[2]) {
            unit.applyLocks(false, false, true);
            sortStep(unit.cooldown, unit.direction);
          }
          else {
            unit.applyLocks(false, false, false);
          }
        }
        else {
          if (unit.actionFlags[2]) {
            unit.applyLocks(false, false, false);
          }
          else {
            unit.applyLocks(true, false, false);
          }
        }
      }
      else {
        if (!ok[0] || !ok[1] || !ok[2]) {
          unit.applyLocks(ok[0], ok[1], ok[2]);
          sortStep(unit.cooldown, unit.direction);
        }
        else {
          // A committed or partly locked move may change depth, so sortStep restores the order
          // invariant afterwards.
          unit.commitPos();
          sortStep(unit.cooldown, unit.direction);
        }
      }
    }
    else {
      if (cursor.state == 6 && cursor.facing != -1 && cursor.facing != unitIndex) {
        if (overlaps(unit.bodySize, units[cursor.facing].bodySize, unit.currentPos, units[cursor.facing].currentPos)) {
          if (units[cursor.facing].canAct()) {
            if (tryEvade(unit, units[cursor.facing].cooldown, 2, unitIndex) && cursor.ready) {
              unit.setRoute(units[cursor.facing].currentPos, units[cursor.facing].direction, units[cursor.facing].bodySize);
            }
          }
        }
      }
      unit.applyLocks(false, false, false);
    }
  }


  private int laneWidth(byte side) {
    // Worked values: 844 here, and 15400 - 844 = 14556 below. Neither depends on side.
    return PANEL_SIZE[1];
  }


  private int maxLaneOffset(byte side) {
    return BOARD_SIZE[1] - PANEL_SIZE[1];
  }


  /**
   * Returns the lowest allowed depth for the given direction.
   */
  private int minDepth(byte side) {
    // The allowed depth range for a direction is [-offset, BOARD_SIZE[1] - offset], taking the
    // offset from offsetTable.
    return -ChaseController.offsetTable[side][2];
  }


  private int maxDepth(byte side) {
    return BOARD_SIZE[1] - ChaseController.offsetTable[side][2];
  }


  private void resolveHit(Player u1, Player u2, int distance) {
    moveResult = true;
    isReturning = true;
    clearTimers();
    if (u2.startDirection == 0) {
      selectedIndex = -1;
      moveQueued = true;
    }
    // remember current car
    pendingUnit = cursor.facing;
    cursor.facing = (byte) order[u1.cooldown];
    cursor.moveMode = u1.startDirection;
    u1.setPath(u2.currentPos, u2.reachSize);
    u2.pauseTimer = 0;
    u2.setState((byte) 0);
    u2.clearPath();
    blockedFlag = false;
    goalReached = false;
    lastPiece = distance;
    moving = false;
    moving = false;
    cursor.ready = false;
    sortByOrder();
    // The selection pair is cleared together, with -1 meaning none.
    if (selection[0] != -1) {
      units[selection[0]].setState((byte) 0);
      units[selection[1]].setState((byte) 0);
      selection[0] = -1;
      selection[1] = -1;
    }
  }


  private void tryPush(Player u1, Player u2, int firstUnit, int secondUnit) {
    if (u1.startDirection == u2.startDirection) return;
    // States 5 to 12 of u2 cannot be pushed.
    if (u2.getState() >= 5 && u2.getState() <= 12) return;
    // u1 must be on the side u2 is heading to
    if (!((u2.direction == 1 && u1.currentPos[2] > u2.currentPos[2]) || (u2.direction == 0 && u1.currentPos[2] < u2.currentPos[2])
        || (u2.direction == 2 && u1.currentPos[0] > u2.currentPos[0]) || (u2.direction == 3 && u1.currentPos[0] < u2.currentPos[0]))) return;
    int dist2 = cursor.distanceSquared(u1.currentPos, u2.currentPos);
    // within a distance of 350
    if (secondUnit != selectedIndex && !blockedByUnit && cursor.state != 7 && dist2 <= 122500) {
      moveResult = tryAttack(u1, u2, firstUnit, secondUnit, false);
      u1.setState((byte) 22);
      lastIndex = secondUnit;
    }
  }


  /**
   * Box test on x (index 0) and depth (index 2). Size index 0 is the half-width and index 1 the
   * half-depth. Touching edges count as overlap because of <=.
   */
  private boolean overlaps(int[] u1Size, int[] u2Size, int[] u1Pos, int[] u2Pos) {
    if (Math.abs(u1Pos[0] - u2Pos[0]) <= u1Size[0] + u2Size[0] && Math.abs(u1Pos[2] - u2Pos[2]) <= u1Size[1] + u2Size[1]) return true;
    return false;
  }


  /**
   * Moves one unit through order until its depth fits among its neighbours, and keeps cooldown
   * equal to the slot as it goes. Mode 0 only moves towards the front and mode 1 only towards the
   * end. Any other mode, such as a sideways direction 2 or 3, leaves order untouched.
   */
  private void sortStep(int index, byte mode) {
    boolean shouldMove = false;
    int currentlevel = index;
    if (mode == 0) { // move the unit towards the front of the order
      do {
        shouldMove = false;
        if (currentlevel > 0) {
          if (units[order[currentlevel]].currentPos[2] < units[order[currentlevel - 1]].currentPos[2]) {
            units[order[currentlevel]].cooldown = currentlevel - 1;
            units[order[currentlevel - 1]].cooldown = currentlevel;
            int temp = order[currentlevel - 1];
            order[currentlevel - 1] = order[currentlevel];
            order[currentlevel] = temp;
            currentlevel--;
            shouldMove = true; // stay in loop
          }
        }
      } while (shouldMove);
    }
    else if (mode == 1) { // move the unit towards the end of the order
      do {
        shouldMove = false;
        if (currentlevel < order.length - 1) {
          if (units[order[currentlevel]].currentPos[2] > units[order[currentlevel + 1]].currentPos[2]) {
            units[order[currentlevel]].cooldown = currentlevel + 1;
            units[order[currentlevel + 1]].cooldown = currentlevel;
            int temp = order[currentlevel + 1];
            order[currentlevel + 1] = order[currentlevel];
            order[currentlevel] = temp;
            currentlevel++;
            shouldMove = true; // stay in loop
          }
        }
      } while (shouldMove);
    }
  }


  public final OpponentAi getQueue(int side) {
    return buttons[side];
  }


  public final Mover camera() {
    return backdrop.mover;
  }


  public final void hideOverlay() {
    timer = 0;
  }
}
