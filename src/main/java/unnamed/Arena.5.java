package unnamed;

public final class Arena extends Actor {

    /**
     * Entry 0 is the board extent along x and entry 1 the extent along z, as the edge checks below
     * use them.
     */
    public static final int[] BOARD_SIZE = {10200, 15400};
    public static final int[] PANEL_SIZE = {2600, 844};
    public static final int[] BAR_SIZE = {5600, 2380};
    private static final int BOTTOM_MARGIN = DAMAGE_VALUES[2] * 2;
    private Space backdrop;
    public Mover2 camera;
    public Player[] units = new Player[20];
    private OpponentAi[] buttons = new OpponentAi[2];
    public ChaseController cursor;
    public int[] order = new int[20];
    public InputState input;
    private SkillPanel menu;
    private int timer;
    private String[] labels;
    private boolean paused;
    private boolean commandPending;
    private boolean turnPending;
    private int selectedIndex;
    private int[] cursorPos;
    public final int[][] gameColors;
    public static int actionMode = -1;
    private final byte[] buffer;
    private int[] pursuers;
    private int[] cursorPos2;
    private int direction;
    private final int[] rect;
    public int animFrame;
    private int lastPiece;
    private boolean moving;
    private boolean hasMoves;
    private int currentIndex;
    private int actingIndex;
    private boolean chasing;
    private int currentUnitIndex;
    private boolean dragging;
    private boolean escapeMode;
    private int combo;
    private boolean moveResult;
    private int lastIndex;
    private long startTime;
    private long duration;
    private boolean timing;
    private boolean abilityPending;
    private boolean blockedByUnit;
    private int currentUnit;
    public byte difficulty;
    private boolean flipped;
    private boolean blockedFlag;
    private boolean goalReached;
    private boolean isReturning;
    private boolean boardLocked;
    private int pendingUnit;
    private String pendingText;
    private boolean attackQueued;
    private boolean mergePending;
    private boolean timedHold;
    private boolean disqualified;
    private boolean chainActive;
    private boolean checked;
    private int chanceEnemy;
    private int chanceFriendly;
    private int hurryThreshold;
    private int waitChance;
    private boolean forced;
    private int bonusTimer;
    private boolean needsFlush;
    private boolean forwardInput;

    /**
     * Commands are matched by their label text from CupScreen. Type -6 is handled first. Input
     * states 32 and 33 toggle between the ranking page and the stat page, and every other state
     * handles the remaining labels.
     */
    public final void onCommand(int type, String command) {
        if (type == -6) {
            if (CupScreen.noticeText.equals(command)) {
                this.paused = true;
                this.forced = true;
                this.input.refreshIfVisible();
                return;
            }
            if (this.input.state != 32 && this.input.state != 33) {
                if (CupScreen.titleText.equals(command)) {
                    // The current text is saved before the tab menu takes over the screen.
                    this.pendingText = super.text;
                    if (!this.input.paused) {
                        this.input.pauseTimer();
                    }
                    this.paused = true;
                    this.menu.buildTabMenu((CupScreen) super.canvas, this.input.state == 11);
                    this.menu.setClipRect(0, 0, super.canvas.getWidth(), super.canvas.getHeight());
                    this.drawLabelsSlot(CupScreen.titleText, null);
                    this.input.pauseTimer();
                    return;
                }
                if (this.commandPending && CupScreen.secondaryButtonText.equals(command)) {
                    // The flag is cleared first so a repeated command cannot send twice. The
                    // cleanup runs before the message, and goTo runs even for a mode outside 0..2,
                    // which sends nothing.
                    this.commandPending = false;
                    ((CupScreen) super.canvas).resetScreenMode();
                    CupScreen.clearUsed();
                    CupScreen.clearPool();
                    CupScreen.clearQueue();
                    switch(CupScreen.getCurrentMode()) {
                        case 0: {
                            super.canvas.postMessage(new Message(2, CupScreen.cupType, "a".getBytes(), null));
                            break;
                        }
                        case 1: {
                            super.canvas.postMessage(new Message(2, CupScreen.cupType, "n".getBytes(), null));
                            break;
                        }
                        case 2: {
                            super.canvas.postMessage(new Message(2, CupScreen.cupType, "2".getBytes(), null));
                            break;
                        }
                    }
                    super.canvas.removeSprite(super.name);
                    return;
                }
            } else if (CupScreen.titleText.equals(command)) {
                this.paused = true;
                this.input.setState((byte)11);
                this.menu.buildTabMenu((CupScreen) super.canvas, this.input.state == 11);
                this.drawLabelsSlot(CupScreen.titleText, null);
                return;
            }
        } else if (this.input.state == 32) {
            if (CupScreen.subtitleText.equals(command)) {
                this.input.setState((byte)33);
                this.drawLabelsSlot(CupScreen.titleText, CupScreen.primaryButtonText);
                this.menu.buildStatMenu((CupScreen) super.canvas);
                return;
            }
        } else if (this.input.state == 33) {
            if (CupScreen.primaryButtonText.equals(command)) {
                this.input.setState((byte)32);
                this.menu.loadPage((CupScreen) super.canvas, null, ((CupScreen) super.canvas).getRankings(), this.menu.maxValue, 0, true, true);
                this.drawLabelsSlot(CupScreen.titleText, CupScreen.subtitleText);
                return;
            }
        } else {
            if (CupScreen.labelText.equals(command)) {
                this.handleState();
                this.timer = 100000;
                this.forwardInput = false;
                return;
            }
            if (this.commandPending && CupScreen.helpText.equals(command)) {
                this.commandPending = false;
                if (this.input.state != 38 && this.input.state != 39 && this.input.state != 37 && this.input.state != 40) {
                    this.menu.buildTabMenu((CupScreen) super.canvas, this.input.state == 11);
                    this.drawLabelsSlot(CupScreen.titleText, null);
                    return;
                }
                this.drawLabelsSlot(CupScreen.noticeText, CupScreen.hintText);
                return;
            }
            if (this.input.state == 37 || this.input.state == 38 || this.input.state == 39 || this.input.state == 40) {
                // This is a two-step confirm. The hint pauses and arms commandPending;
                // secondaryButtonText then confirms, or helpText backs out.
                if (CupScreen.hintText.equals(command)) {
                    this.paused = true;
                    this.drawLabelsSlot(CupScreen.secondaryButtonText, CupScreen.helpText);
                    this.commandPending = true;
                    return;
                }
                if (this.commandPending && CupScreen.secondaryButtonText.equals(command)) {
                    this.commandPending = false;
                    ((CupScreen) super.canvas).resetScreenMode();
                    super.canvas.postMessage(new Message(2, CupScreen.cupType, "a".getBytes(), null));
                    super.canvas.removeSprite(super.name);
                }
            }
        }
    }

    /**
     * Codes not listed leave the labels and the pause state untouched.
     */
    private void handleState() {
        switch(this.input.currentActionCode()) {
            case 40:
            case 42:
            case 50:
            case 61:
            case 63:
            case 71:
            case 73: {
                this.drawLabelsSlot(CupScreen.noticeText, CupScreen.hintText);
                this.paused = false;
                this.forced = false;
                return;
            }
            case 44:
            case 52:
            case 65:
            case 75: {
                this.sendInitialMessage();
                break;
            }
        }
    }

    /**
     * Chooses actionMode and starts the camera move toward the matching target. An animFrame of -1
     * means no frame is chosen yet, and it is filled in before the targets use it.
     */
    public final void moveUnit(int unitIndex) {
        this.currentUnit = unitIndex;
        this.deselectOthers(this.currentUnit);
        if (this.units[unitIndex].tackling) {
            // disqualified is set when hurryThreshold is at least the random draw.
            if (this.hurryThreshold >= CupScreen.randomInt(100)) {
                this.disqualified = true;
            } else {
                this.disqualified = false;
            }
            this.animFrame = -1;
            this.units[unitIndex].clearTackle();
        }
        if (this.input.state == 37) {
            if (this.disqualified) {
                actionMode = 3;
                this.disqualified = false;
            } else {
                actionMode = 4;
                if (this.input.currentActionCode() == 43) {
                    this.animFrame = 0;
                } else {
                    this.animFrame = 1;
                }
            }
        } else if (this.input.state == 38) {
            this.drawLabelsSlot((String)null, (String)null);
            if (this.disqualified) {
                actionMode = 3;
                this.boardLocked = true;
                this.disqualified = false;
            } else {
                actionMode = 4;
            }
        } else if (this.input.state != 21 && this.input.state != 42 && this.input.state != 43) {
            this.evaluateItem(unitIndex);
        } else if (this.getSelectedUnit().startDirection == 1) {
            if (!this.disqualified) {
                if (this.waitChance >= CupScreen.randomInt(100)) {
                    actionMode = 0;
                } else {
                    actionMode = 4;
                }
            } else {
                actionMode = 3;
            }
        } else if (this.animFrame == this.buttons[0].getHitDelay()) {
            actionMode = 0;
        } else if (CupScreen.randomInt(100) < 50) {
            actionMode = 3;
        } else {
            actionMode = 4;
        }
        if (this.animFrame == -1) {
            if (this.input.state == 20) {
                this.animFrame = CupScreen.randomInt(6);
            } else {
                this.difficulty = this.chooseAiAction(this.currentUnit);
                this.flipped = CupScreen.randomInt(2) != 0;
                this.assignCardType(unitIndex);
            }
        }
        // Frames 1 and 4 always allow fleeing. Other frames clear canFlee on a coin flip and
        // otherwise keep its previous value.
        if (actionMode == 0) {
            if (this.animFrame != 1 && this.animFrame != 4) {
                if (CupScreen.randomInt(2) == 0) {
                    this.cursor.canFlee = false;
                }
            } else {
                this.cursor.canFlee = true;
            }
        }
        // Units 0..9 map to currentIndex 0 and units 10..19 to 1. Only the first group triggers
        // vibrate2 below.
        if (this.currentUnit <= 9) {
            this.currentIndex = 0;
        } else {
            this.currentIndex = 1;
        }
        if (this.input.state == 28) {
            this.cursor.stepSize = this.units[this.currentUnit].startDirection;
            this.units[this.currentUnit].setState((byte)0);
        } else {
            this.units[this.currentUnit].setState((byte)4);
            this.cursor.stepSize = this.units[this.currentUnit].startDirection;
        }
        this.cursor.facing = -1;
        this.cursor.moveMode = -1;
        this.turnPending = false;
        if (this.attackQueued) {
            if (actionMode == 3) {
                // The queued fallback picks enemyPaths entry 6 or 7 at random instead of the entry
                // for animFrame.
                this.camera.initLinear(this.cursor.position, enemyPaths[this.units[this.currentUnit].side == 1 ? 1 : 0][CupScreen.randomInt(2) + 6], 350, false, true);
                this.cursor.state = 2;
                this.cursor.phase = 4;
            } else if (actionMode == 0 || actionMode == 4) {
                if (actionMode == 0) {
                    this.cursor.phase = 2;
                } else {
                    this.cursor.phase = 3;
                }
                // Clamped to 0..5 because it indexes spawnPoints here. The arc height is 120 for
                // frames 0 and 3, 60 for frames 2 and 5, and a coin flip between the two for
                // frames 1 and 4.
                this.animFrame = Math.min(5, Math.max(0, this.animFrame));
                if (this.animFrame != 0 && this.animFrame != 3) {
                    if (this.animFrame != 2 && this.animFrame != 5) {
                        // The third argument is the x plus z distance to the spawn point divided
                        // by 5. A unit at x 5000, z 3000 heading for x 4000, z 5000 gets (1000 +
                        // 2000) / 5 = 600.
                        this.camera.initCurve(this.cursor.position, spawnPoints[this.units[unitIndex].side == 1 ? 1 : 0][this.animFrame], (Math.abs(this.units[unitIndex].currentPos[0] - spawnPoints[this.units[unitIndex].side == 1 ? 1 : 0][this.animFrame][0]) + Math.abs(this.units[unitIndex].currentPos[2] - spawnPoints[this.units[unitIndex].side == 1 ? 1 : 0][this.animFrame][2])) / 5, CupScreen.randomInt(2) == 0 ? 60 : 120, false, this.cursor.aimed, 250);
                    } else {
                        this.camera.initCurve(this.cursor.position, spawnPoints[this.units[unitIndex].side == 1 ? 1 : 0][this.animFrame], (Math.abs(this.units[unitIndex].currentPos[0] - spawnPoints[this.units[unitIndex].side == 1 ? 1 : 0][this.animFrame][0]) + Math.abs(this.units[unitIndex].currentPos[2] - spawnPoints[this.units[unitIndex].side == 1 ? 1 : 0][this.animFrame][2])) / 5, 60, false, this.cursor.aimed, 250);
                    }
                } else {
                    this.camera.initCurve(this.cursor.position, spawnPoints[this.units[unitIndex].side == 1 ? 1 : 0][this.animFrame], (Math.abs(this.units[unitIndex].currentPos[0] - spawnPoints[this.units[unitIndex].side == 1 ? 1 : 0][this.animFrame][0]) + Math.abs(this.units[unitIndex].currentPos[2] - spawnPoints[this.units[unitIndex].side == 1 ? 1 : 0][this.animFrame][2])) / 5, 120, false, this.cursor.aimed, 250);
                }
                this.cursor.state = 1;
            }
        } else if (actionMode == 0) {
            // This works on a copy so the 250 offset never alters the shared spawnPoints table.
            // Side 1 moves the target 250 further along z and the other side moves it 250 back.
            int[] newPos = new int[3];
            System.arraycopy(spawnPoints[this.units[this.currentUnit].side == 1 ? 1 : 0][this.animFrame], 0, newPos, 0, newPos.length);
            if (this.units[this.currentUnit].side == 1) {
                newPos[2] = newPos[2] + 250;
            } else {
                newPos[2] = newPos[2] - 250;
            }
            this.camera.initLinear(this.cursor.position, newPos, 350, false, true);
            this.cursor.state = 2;
            this.cursor.phase = 2;
        } else if (actionMode == 4) {
            // Unlike the queued branch, animFrame is not clamped here, so it must already be a
            // valid index into spawnPoints and enemyPaths.
            this.camera.initLinear(this.cursor.position, spawnPoints[this.units[this.currentUnit].side == 1 ? 1 : 0][this.animFrame], 350, false, true);
            this.cursor.state = 2;
            this.cursor.phase = 3;
        } else if (actionMode == 3) {
            this.camera.initLinear(this.cursor.position, enemyPaths[this.units[this.currentUnit].side == 1 ? 1 : 0][this.animFrame], 350, false, true);
            this.cursor.state = 2;
            this.cursor.phase = 4;
        }
        if (actionMode != 4) {
            this.needsFlush = true;
        }
        if (this.currentUnit <= 9) {
            this.vibrate2();
        }
        // A queued attack is consumed once here, and disqualified never carries over to the next
        // move.
        this.chainActive = true;
        this.disqualified = false;
        this.attackQueued = false;
        this.playSound((byte)3, false);
        this.clearTimers();
        // Input states 37..40, 42 and 43 keep their own state; every other one returns to 11.
        if (this.input.state != 37 && this.input.state != 38 && this.input.state != 39 && this.input.state != 40 && this.input.state != 42 && this.input.state != 43) {
            this.input.setState((byte)11);
        }
    }

    /**
     * Marks state 17 only in strict mode when pos is more than 2300 from the unit on x or z. Every
     * other case gets state 10.
     */
    private void faceTarget(int unitIndex, int[] pos, int limit, boolean strict) {
        if (strict && (Math.abs(pos[2] - this.units[unitIndex].currentPos[2]) > 2300 || Math.abs(pos[0] - this.units[unitIndex].currentPos[0]) > 2300)) {
            this.units[unitIndex].setState((byte)17);
            return;
        }
        this.units[unitIndex].setState((byte)10);
    }

    /**
     * Side edges of the central band are (10200 - 2600) / 2 = 3800 and (10200 + 2600) / 2 = 6400,
     * so the band is 2600 wide around x 5100.
     */
    private int getLeftEdge() {
        return (BOARD_SIZE[0] - PANEL_SIZE[0]) / 2;
    }

    private int getRightEdge() {
        return (BOARD_SIZE[0] + PANEL_SIZE[0]) / 2;
    }

    /**
     * Succeeds only if the backdrop reports the index as pressed and the last intercept attempt
     * set moveResult. Success also clears the hold timers.
     */
    private boolean tryEngage(int index) {
        if (this.backdrop.isPressed(index) && this.moveResult) {
            this.clearTimers();
            return true;
        }
        return false;
    }

    /**
     * Order matters here. The facing unit is marked and counted before resolveHit, and the
     * selected unit enters state 22 afterwards. pendingUnit is always cleared to -1 at the end.
     */
    private void resolvePending(int unitIndex) {
        this.units[this.cursor.facing].setState((byte)26);
        this.units[this.cursor.facing].animStep = this.units[this.cursor.facing].animStep + 1;
        this.resolveHit(this.units[this.selectedIndex], this.units[this.cursor.facing], this.order[this.units[this.selectedIndex].cooldown]);
        this.units[this.selectedIndex].setState((byte)22);
        // 62500 is 250 squared.
        if (this.pendingUnit != unitIndex && this.pendingUnit != -1 && !this.units[this.pendingUnit].locked && this.cursor.distanceSquared(this.units[this.pendingUnit].currentPos, this.units[this.selectedIndex].currentPos) < 62500) {
            this.separateUnits(this.pendingUnit, unitIndex);
        }
        this.pendingUnit = -1;
    }

    private void updateUnit(int unit, int target) {
        if (!this.units[unit].locked) {
            // Locked units are skipped entirely. While turnPending is set, AI, steering and
            // placement are skipped, but the step update and the state bookkeeping below still
            // run.
            if (!this.turnPending) {
                if (unit == this.selectedIndex) {
                    this.units[this.selectedIndex].canMove = true;
                    if ((this.units[this.selectedIndex].getState() == 16 || this.units[this.selectedIndex].getState() == 15) && this.hasMoves) {
                        this.units[this.selectedIndex].setState((byte)0);
                    }
                    if (this.units[this.selectedIndex].slowed) {
                        this.units[this.selectedIndex].animateKick(this.cursor.moveMode, true);
                    } else {
                        // The target z comes from cursorPos entry 0 for units with the same
                        // startDirection as unit 0, and from entry 1 otherwise.
                        this.units[this.selectedIndex].applyKeys(new int[]{0, this.cursorPos[this.units[unit].startDirection == this.units[0].startDirection ? 0 : 1]}, this.cursor.moveMode);
                    }
                    if (unit == this.cursor.facing && this.units[unit].getState() != 29 && this.units[unit].getState() != 22) {
                        this.units[unit].update(true);
                    }
                    // Carrier crossed the line it is heading for while inside the side edges
                    if (unit == this.cursor.facing && this.cursor.state == 6 && (this.units[this.selectedIndex].currentPos[2] < this.laneWidth(this.units[this.selectedIndex].direction) && this.cursor.moveMode == 0 || this.units[this.selectedIndex].currentPos[2] > this.maxLaneOffset(this.units[this.selectedIndex].direction) && this.cursor.moveMode == 1) && this.units[this.selectedIndex].currentPos[0] >= this.getLeftEdge() && this.units[this.selectedIndex].currentPos[0] <= this.getRightEdge() && this.units[this.selectedIndex].getState() != 3) {
                        this.disqualified = false;
                        this.animFrame = -1;
                        this.units[this.selectedIndex].setState((byte)3);
                        this.chainActive = false;
                        this.clearTimers();
                    }
                    if (unit != this.cursor.facing && this.cursor.moveMode == 1 && this.cursor.state == 6 && !this.blockedByUnit && this.units[this.selectedIndex].getState() != 26 && this.cursor.distanceSquared(this.units[unit].currentPos, this.units[this.cursor.facing].currentPos) <= 62500) {
                        this.resolvePending(unit);
                    }
                    // A timed hold that runs past 1000 ms forces state 3 with disqualified and
                    // flipped set. The timing branch fires only when duration is exactly 700.
                    if (this.budgetSet && System.currentTimeMillis() - this.startTime > 1000L) {
                        this.disqualified = true;
                        this.flipped = true;
                        this.units[this.selectedIndex].setState((byte)3);
                        this.clearTimers();
                    } else if (this.timing && this.duration == 700L && System.currentTimeMillis() - this.startTime > 700L) {
                        this.clearTimers();
                        this.beginDefaultAction(false, this.units[this.selectedIndex].direction);
                    }
                } else {
                    // While dragging, the unit counts eight updates and then switches to
                    // escapeMode, leaving chase and drag and heading for the cursor.
                    if (this.dragging && unit == this.currentUnitIndex) {
                        this.units[this.currentUnitIndex].animStep = this.units[this.currentUnitIndex].animStep + 1;
                        if (this.units[this.currentUnitIndex].animStep >= 8) {
                            this.escapeMode = true;
                            this.units[this.currentUnitIndex].animStep = 0;
                            this.chasing = false;
                            this.dragging = false;
                            this.units[this.currentUnitIndex].setState((byte)1);
                            this.units[this.currentUnitIndex].setGoalPos(this.cursor.position);
                        }
                    }
                    if (unit == this.cursor.facing && this.cursor.moveMode == 1) {
                        // Scans only units 0..9 in index order and takes the first unlocked one
                        // within 500, whose square is 250000. It does not look for the closest
                        // one.
                        for (int other = 0; other < 10; other++) {
                            if (!this.units[other].locked && this.nearestDistance(this.units[unit].currentPos, this.units[other].currentPos, 1, new int[]{1, 2}, true) <= 250000) {
                                this.units[unit].setPath(this.units[other].currentPos, this.units[other].reachSize);
                                break;
                            }
                        }
                    }

                    switch(this.units[unit].getState()) {
                        case 0: case 1: case 2: {
                            boolean pursuing = false;
                            if (this.pursuers[0] == unit || this.pursuers[1] == unit) {
                                pursuing = true;
                            }
                            // lastPiece becomes this unit only when think returns true. A
                            // lastPiece of -1 is passed as the one-element array {-1} in place of
                            // a position.
                            this.lastPiece = this.units[unit].think(unit == this.cursor.facing, this.cursor.moveMode, this.cursor.position, target, new int[]{0, this.cursorPos[this.units[unit].startDirection == this.units[0].startDirection ? 0 : 1]}, this.lastPiece == -1 ? new int[]{-1} : this.units[this.lastPiece].currentPos, this.cursor.state == 6, pursuing) ? unit : this.lastPiece;
                            break;
                        }
                        // These states return to 0 only when hasMoves is set. Input state 14 goes
                        // back to 11; any other input state is kept.
                        case 5: case 6: case 7: case 9: case 15: case 16: {
                            if (this.hasMoves) {
                                this.moving = false;
                                this.units[unit].setState((byte)0);
                                this.units[unit].animStep = 0;
                                this.input.setState((byte)(this.input.state == 14 ? 11 : this.input.state));
                            }
                            break;
                        }
                    }

                }
                this.units[unit].steerTo(this.cursor.position);
                // moveTo is issued only while the counter is 0, which is the case right after
                // escapeMode began.
                if (this.escapeMode && this.currentUnitIndex != -1 && this.currentUnitIndex == unit) {
                    if (this.units[unit].animStep == 0) {
                        this.units[unit].moveTo(this.cursor.position);
                    }
                    this.applyUnitMove(this.units[unit], this.units[unit].moving, this.escapeMode, unit);
                } else {
                    // Once the cursor is in state 6, the markers 17 and 10 set by markIfFar are
                    // cleared back to 0.
                    if (this.cursor.state == 6) {
                        if (this.units[unit].getState() == 17 || this.units[unit].getState() == 10) {
                            this.units[unit].setState((byte)0);
                        }
                        this.moving = true;
                    }

                    if (this.units[unit].getState() == 1 || this.units[unit].getState() == 0 || this.units[unit].getState() == 13 || this.units[unit].getState() == 14) {
                        if (this.cursor.facing != -1 && this.cursor.state == 6 && !this.blockedByUnit && this.units[unit].startDirection != this.units[this.cursor.facing].startDirection && this.selectedIndex != unit) {
                            int chance;
                            // Units with startDirection 0 use chanceFriendly and all others use
                            // chanceEnemy. The attempt triggers only on a draw of 0 from
                            // randomInt(chance).
                            if (this.units[unit].startDirection == 0) {
                                chance = this.chanceFriendly;
                            } else {
                                chance = this.chanceEnemy;
                            }
                            int dist;

                            // The distance is computed only when the random draw hits, so dist is
                            // read only after the assignment. The window keeps interceptors more
                            // than 350 and at most 550 from the facing unit; 122500 and 302500 are
                            // the squares of those.
                            if (CupScreen.randomInt(chance) == 0 &&
                                (dist = this.cursor.distanceSquared(this.units[unit].currentPos, this.units[this.cursor.facing].currentPos)) > 122500 && dist <= 302500) {
                                this.pushUnit(this.units[unit], this.units[this.cursor.facing]);
                                this.tryEvade(this.units[unit], this.units[this.cursor.facing].cooldown, 2, unit);
                                this.moveResult = this.tryAttack(this.units[unit], this.units[this.cursor.facing], this.order[this.units[unit].cooldown], unit, true);
                                this.units[unit].setState((byte)29);
                                if (this.moveResult) {
                                    this.lastIndex = unit;
                                }
                            }
                        }
                        this.applyUnitMove(this.units[unit], this.units[unit].moving, this.escapeMode, unit);
                    } else {
                        this.units[unit].applyLocks(false, false, false);
                    }
                }
            }
            if (this.cursor.facing == unit && this.cursor.facing != -1) {
                this.units[unit].updateStep(true);
            } else {
                this.units[unit].updateStep(false);
            }
            // States 26, 19 and 4 last eight updates, then fall back to state 0 with the counter
            // reset.
            if (this.units[unit].getState() == 26 || this.units[unit].getState() == 19 || this.units[unit].getState() == 4) {
                this.units[unit].animStep = this.units[unit].animStep + 1;
                if (this.units[unit].animStep >= 8) {
                    this.units[unit].setState((byte)0);
                    this.units[unit].animStep = 0;
                }
            }
            this.updateUnitStates(unit);
            this.units[unit].clearFlags();
        }
    }

    /**
     * Every one of the 20 slots must hold a Player, since each one is dereferenced.
     */
    public final void resetCounters() {
        for (int index = 0; index < 20; index++) {
            this.units[index].animStep = 0;
        }
    }

    private void updateUnitStates(int unitIndex) {
        // combo is one field shared by all units, so presses on different units in state 22 add to
        // the same count. The second press returns this unit to state 0.
        if (this.units[unitIndex].getState() == 22) {
            if (this.backdrop.isPressed(unitIndex)) {
                ++this.combo;
                if (this.combo >= 2) {
                    this.combo = 0;
                    this.units[unitIndex].setState((byte)0);
                }
            }
        }
        if (this.units[unitIndex].getState() == 29) {
            // Arrival needs an exact match on all three coordinates. Until then the unit keeps
            // moving toward the cursor.
            if (this.units[unitIndex].currentPos[0] == this.units[unitIndex].goalPos[0] && this.units[unitIndex].currentPos[1] == this.units[unitIndex].goalPos[1] && this.units[unitIndex].currentPos[2] == this.units[unitIndex].goalPos[2]) {
                if (this.blockedFlag) {
                    this.goalReached = true;
                    this.blockedFlag = false;
                }
                this.units[unitIndex].setState((byte)0);
                // When not returning, pendingUnit is taken from cursor.facing only so the
                // separation check can run; it is cleared to -1 either way.
                if (this.isReturning) {
                    if (this.cursor.facing == unitIndex && this.units[unitIndex].startDirection == 1 && this.pendingUnit != -1) {
                        this.units[unitIndex].setPath(this.units[this.pendingUnit].currentPos, this.units[this.pendingUnit].reachSize);
                    }
                } else {
                    this.pendingUnit = this.cursor.facing;
                }

                if (this.pendingUnit != unitIndex && this.pendingUnit != -1 && !this.units[this.pendingUnit].locked && this.cursor.distanceSquared(this.units[this.pendingUnit].currentPos, this.units[unitIndex].currentPos) < 62500) {
                    this.separateUnits(this.pendingUnit, unitIndex);
                }

                this.pendingUnit = -1;
                this.isReturning = false;
                // Action code 74 also snaps the cursor onto the unit that arrived.
                if (this.input.currentActionCode() == 74) {
                    this.cursor.setPosition(this.units[unitIndex].currentPos);
                }
                return;

            }
            this.units[unitIndex].moveTo(this.cursor.position);
        }
    }

    public final void clearTimers() {
        this.timing = false;
        this.duration = 0L;
        this.budgetSet = false;
    }

    /**
     * Moves first to exactly 250 from second on both x and z and keeps it on the same side; ties
     * go positive. With second at x 1000, z 2000 and first at x 1100, z 1900, first ends at x
     * 1250, z 1750. That is about 354 apart, so the squared distance of 125000 stays above the
     * 62500 trigger.
     */
    private void separateUnits(int first, int second) {
        if (this.units[first].currentPos[0] >= this.units[second].currentPos[0]) {
            this.units[first].setCoord(0, this.units[second].currentPos[0] + 250);
        } else {
            this.units[first].setCoord(0, this.units[second].currentPos[0] - 250);
        }
        if (this.units[first].currentPos[2] >= this.units[second].currentPos[2]) {
            this.units[first].setCoord(2, this.units[second].currentPos[2] + 250);
            return;
        }
        this.units[first].setCoord(2, this.units[second].currentPos[2] - 250);
    }

    /**
     * The comparison is strict, so z exactly 0 still counts as on the board. A hit also clears
     * cursor.pulled.
     */
    private boolean hitTopEdge(int[] position) {
        if (position[2] < 0) {
            this.cursor.pulled = false;
            return true;
        }
        return false;
    }

    /**
     * The comparison is strict, so z exactly BOARD_SIZE[1] still counts as on the board. A hit
     * also clears cursor.pulled.
     */
    private boolean hitBottomEdge(int[] position) {
        if (position[2] > BOARD_SIZE[1]) {
            this.cursor.pulled = false;
            return true;
        }
        return false;
    }

    // Sets a target just beyond the side line the position crossed
    private boolean redirectOutside(int[] position) {
        // Only positions strictly inside the z range qualify; anything at or past either z line
        // returns false. Left exits aim at x -50 with direction 3. Right exits, with x above
        // 10200, aim at x 10250 with direction 2.
        if (position[2] < BOARD_SIZE[1] && position[2] > 0) {
            if (position[0] < 0) {
                this.cursorPos2[0] = -50;
                this.cursorPos2[1] = 0;
                this.cursorPos2[2] = position[2];
                this.direction = 3;
                if (position[2] >= BOARD_SIZE[1]) {
                    this.cursorPos2[2] = BOARD_SIZE[1] - 2000;
                } else if (position[2] <= 0) {
                    this.cursorPos2[2] = BOARD_SIZE[1] + 2000;
                }
                return true;
            }
            if (position[0] > BOARD_SIZE[0] + 0) {
                this.cursorPos2[0] = BOARD_SIZE[0] + 50;
                this.cursorPos2[1] = 0;
                this.cursorPos2[2] = position[2];
                this.direction = 2;
                if (position[2] >= BOARD_SIZE[1]) {
                    this.cursorPos2[2] = BOARD_SIZE[1] - 2000;
                } else if (position[2] <= 0) {
                    this.cursorPos2[2] = BOARD_SIZE[1] + 2000;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * -1 never matches a unit index, so no unit counts as pursuing after this.
     */
    private void resetPursuers() {
        this.pursuers[0] = -1;
        this.pursuers[1] = -1;
    }

}
