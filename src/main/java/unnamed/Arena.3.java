package unnamed;

import java.util.Vector;

public final class Arena extends SceneBase {

    public static final int[] BOARD_SIZE = {10200, 15400};

    public static final int[] PANEL_SIZE = {2600, 844};

    public static final int[] BAR_SIZE = {5600, 2380};

    private final int[][] spawnPoints2 = new int[][]{{BOARD_SIZE[0] / 2,
                    BOARD_SIZE[0] / 2 + 300},
            {BOARD_SIZE[1] / 2,
                    BOARD_SIZE[1] / 2 + 100}};

    private final int[] dangerZone = {BOARD_SIZE[0] * 15 / 20,
        BOARD_SIZE[1] * 6 / 20};

    public static final int[] DAMAGE_VALUES = new int[]{
                                                                                1200,
                                                                                500,
                                                                                180};
    private InputHandler backdrop;

    public Mover2 camera;

    public Unit[] units = new Unit[20];

    private Effect[] buttons = new Effect[2];

    public Board cursor;

    public ActionQueue input;

    private String[] labels;

    private boolean commandPending;

    private int selectedIndex;

    public static int actionMode = -1;

    private final int[] colors;

    private int[] pursuers;

    private int[] cursorPos2;

    private int direction;

    private byte lastUnitState;

    public int activeUnit;

    public int animFrame;

    private boolean moved;

    public static int frameCount = 0;

    private int[] selection;

    private byte chosenAction;

    private boolean hasStarted;

    public int activeSlot;

    private boolean chasing;

    private int idleFrames;

    private int currentUnitIndex;

    private int actionCount;

    private boolean dragging;

    private boolean escapeMode;

    private long duration;

    private int focus;

    private int attackPhase;

    private int commandCount;

    private byte menuState;

    public byte difficulty;

    private boolean flipped;

    private boolean boardLocked;

    private boolean fieldLocked;

    public Vector eventQueue;

    public Vector addedIds;

    private boolean fadeDone;

    private byte currentSound;

    public static final String[] soundFiles = new String[]{
            "c.wav",
            "ch.wav",
            "co.wav",
            "k.wav",
            "p.wav",
            "sl.wav",
            "w.wav",
            "n.wav",
            "s.wav",
            "ch2.wav",
            "e.mid"};

    private boolean attackQueued;

    public SoundPlayer soundPlayer;

    private int[] attackRolls;

    private int[] currentLayout;

    private boolean helpShown;

    private boolean mergePending;

    private boolean layoutChanged;

    private boolean disqualified;

    private boolean chainActive;

    private int scrollOffset;

    private int viewHeight;

    private int bonusTimer;

    // Moves every unit forward or back by a number of lines derived from the distance.
    private void moveUnits(byte side, int distance) {
        int steps;
        // One step per sixth of the board depth (15400 / 6 = 2566), clamped to 1..4; a distance of
        // 7700 gives 3 steps.
        if ((steps = distance / (BOARD_SIZE[1] / 6)) > 4) {
            steps = 4;
        } else if (steps < 1) {
            steps = 1;
        }
        int offset = 0;
        // Reads all 20 slots, so every entry in units must be set.
        for (int index = 0; index < 20; index++) {
            if (this.units[index].position == 0) {
                if (side == 0 && this.units[index].startDirection == 0
                        || side == 1 && this.units[index].startDirection == 0) {
                    offset = steps + 1;
                } else {
                    offset = steps - 1;
                }
            } else if (this.units[index].position == 1) {
                offset = steps;
            } else if (this.units[index].position == 2) {
                if (side == 0 && this.units[index].startDirection == 0
                        || side == 1 && this.units[index].startDirection == 0) {
                    offset = steps - 1;
                } else {
                    offset = steps + 1;
                }
            }
            this.units[index].advanceLine(offset);
        }
        this.buttons[0].resetState();
        this.buttons[1].resetState();
        // Sorting happens before refreshBoard so the board is rebuilt in the new order.
        this.sortByOrder();
        this.resetPursuers();
    }

    /**
     * Both passes use strict <, so ties go to the lowest index. If every unit in the range is
     * locked, currentUnitIndex and activeSlot keep their earlier values.
     */
    public final void selectNearestUnit(int from, int to, int[] target) {
        int best = Integer.MAX_VALUE;
        for (int index = from; index <= to; index++) {
            int distance;
            if (!this.units[index].locked && (
                    distance = this.cursor.distanceSquared(this.units[index].currentPos,
                            target)) < best) {
                best = distance;
                this.currentUnitIndex = index;
            }
        }
        int secondBest = Integer.MAX_VALUE;
        // The chosen unit is moved before the second pass, so the nearest other unit is measured
        // from its new position.
        if (this.hasStarted) {
            this.units[this.currentUnitIndex].setPosition(this.cursorPos2);
        } else {
            this.units[this.currentUnitIndex].setPosition(target);
        }
        for (int index = from; index <= to; index++) {
            int distance;
            if (!this.units[index].locked && index != this.currentUnitIndex
                    && (distance = this.cursor.distanceSquared(this.units[index].currentPos,
                            this.units[this.currentUnitIndex].currentPos)) < secondBest) {
                secondBest = distance;
                this.activeSlot = index;
            }
        }
    }

    private void updateSelectedAction() {
        if (this.direction == 3) {
            this.units[this.currentUnitIndex].setState((byte) 24);
        } else {
            this.units[this.currentUnitIndex].setState((byte) 25);
        }
        this.lastUnitState = this.units[this.currentUnitIndex].getState();
    }

    public final void closeOption() {
        this.cursor.state = 0;
        // A cursor facing 0..9 gives menu state 1, which goes straight to beginAttackPhase; a
        // higher facing waits in input state 35.
        this.menuState = this.cursor.facing <= 9 ? (byte) 1 : (byte) 0;
        // Units move before pickTarget runs, so the target is chosen from the updated positions.
        this.moveUnits(this.menuState,
                this.cursor.position[2]);
        this.cursor.setPosition(this.cursorPos2);
        this.currentUnitIndex = this.computeDistance(this.menuState,
                this.cursor.position, 0, 0);
        this.units[this.currentUnitIndex].setPosition(this.cursorPos2);
        this.cursor.facing = (byte) this.currentUnitIndex;
        this.cursor.moveMode = this.units[this.currentUnitIndex].startDirection;
        this.chasing = true;
        this.hasStarted = false;
        this.dragging = true;
        this.escapeMode = false;
        this.resetPursuers();
        // pickEnemy toggles this before use, so the first pick uses attack phase 0.
        this.attackPhase = 1;
        this.pickEnemy();
        this.idleFrames = 0;
        this.updateSelectedAction();
        if (this.menuState == 0) {
            this.input.setState((byte) 35);
        } else {
            this.beginAttackPhase();
        }
    }

    private void pickEnemy() {
        // Alternates between 0 and 1 on each call.
        this.attackPhase = (this.attackPhase + 1) % 2;
        this.activeSlot = this.computeDistance(this.menuState,
                this.cursor.position, 100, this.attackPhase);
        this.focus = this.activeSlot;
    }

    private void beginAttackPhase() {
        this.commandCount = 1;
        if (this.menuState == 1) {
            this.faceTarget(this.activeSlot, this.cursor.position,
                    this.units[this.activeSlot].currentPos[0], true);
            this.cursor.applyStep(this.units[this.activeSlot].reachSize,
                    this.direction);
            // State 25 from updateSelectedAction becomes 20; any other state becomes 23.
            if (this.units[this.currentUnitIndex].getState() == 25) {
                this.units[this.currentUnitIndex].setState((byte) 20);
            } else {
                this.units[this.currentUnitIndex].setState((byte) 23);
            }
            this.input.setState((byte) 27);
        } else {
            this.deselectOthers(-1);
            this.selectedIndex = this.currentUnitIndex;
            for (int index = 0; index < 20; index++) {
                if (index != this.currentUnitIndex && index != this.activeSlot) {
                    this.units[index].setState((byte) 0);
                }
            }
            this.cursor.applyStep(this.units[this.currentUnitIndex].reachSize,
                    this.direction);
            this.input.setState((byte) 27);
        }
    }

    // Commands up to 9 hand the play to units 10..19, the others to units 0..9.
    public final void applyOption(int command) {
        this.cursor.state = 0;
        int from;
        int to;
        int mode;
        if (command <= 9) {
            from = 10;
            to = 19;
            mode = 1;
        } else {
            from = 0;
            to = 9;
            mode = 0;
        }
        int[] target = new int[3];
        // The position is copied before activeUnit is cleared to -1, since it can no longer be
        // used as an index after that.
        System.arraycopy(this.units[this.activeUnit].currentPos, 0,
                target, 0, target.length);
        this.moveUnits((byte) mode, target[2]);
        this.activeUnit = -1;
        this.selectNearestUnit(from, to, target);
        this.cursor.facing = (byte) this.currentUnitIndex;
        this.cursor.moveMode = this.units[this.currentUnitIndex].startDirection;
        this.cursor.state = 6;
        this.cursor.setPosition(this.units[this.currentUnitIndex].currentPos);
        this.resetPursuers();
        // Commands up to 9 go to a unit in 0..9 here, and the move starts at once; the others end
        // the wave instead.
        if (command <= 9) {
            this.units[this.currentUnitIndex].setState((byte) 9);
            this
                    .faceTarget(this.activeSlot,
                            this.cursor.position,
                            this.units[this.activeSlot].currentPos[0], true);
            boolean hit = this.checkHit(this.currentUnitIndex,
                    this.units[this.activeSlot].getState(), this.activeSlot,
                    false);
            this.cursor
                    .startMoveToTarget(this.units[this.activeSlot],
                            this.activeSlot,
                            this.units[this.activeSlot].getState() == 10, hit);
            this.units[this.currentUnitIndex].animStep = this.units[this.currentUnitIndex].animStep + 1;
            this.cursor.setBusy(false);
            this.cursor.state = 7;
            this.input.setState((byte) 11);
        } else {
            this.deselectOthers(-1);
            this.selectedIndex = this.currentUnitIndex;
            this.setSelection(command, this.currentUnitIndex);
            this.onWaveEnd();
        }
        frameCount = 0;
        this.moved = false;
    }

    private boolean checkHit(int unitIndex, byte action, int target,
                               boolean useButtons) {
        // The unit fails when chance >= roll, so a larger stat lowers the odds of returning true.
        int roll = CupScreen.randomInt(100);
        if (action == 10) {
            if (!useButtons) {
                // For action 10 the chance is 50 + stat / 2; a stat of 40 gives 70, so only rolls
                // above 70 return true.
                if (50
                        + this.units[unitIndex].getStat(10) / 2 >=
                        roll) {
                    return false;
                }
                if (this.units[target].startDirection == 0) {
                    this.selectedIndex = target;
                }
                return true;
            }
            // Action 10 with useButtons never returns true.
            return false;
        }
        int chance;
        if (!useButtons) {
            // A stat of 80 gives a chance of 60.
            chance = this.units[unitIndex].getStat(10) * 3 / 4;
        } else {
            // Here unitIndex indexes the two-entry buttons array, so it must be 0 or 1.
            chance = this.buttons[unitIndex].getStat(10) * 3 / 4;
        }
        if (chance >= roll) {
            return false;
        }
        if (this.units[target].startDirection == 0) {
            this.selectedIndex = target;
        }
        return true;
    }

    public final void setSelection(int first, int second) {
        this.selection[0] = first;
        this.selection[1] = second;
    }

    public final int getSelectedIndex() {
        return this.selection[0];
    }

    public final Player getSelectedUnit() {
        return this.units[this.getSelectedIndex()];
    }

    public final int getTargetIndex() {
        return this.selection[1];
    }

    public final Player getTargetUnit() {
        return this.units[this.getTargetIndex()];
    }

    public final byte restartType() {
        int target = this.getTargetIndex();
        this.deselectOthers(-1);
        this.cursor.state = 0;
        // Bar zone: x from (10200 - 5600) / 2 = 2300 to 7900, and depth at most 2380 for side 1 or
        // at least 13020 for side 0. It sits inside the danger zone, so it must be tested first.
        if (this.units[target].currentPos[0] >=
                (BOARD_SIZE[0] - areaSize[0]) / 2 &&
                this.units[target].currentPos[0] <=
                BOARD_SIZE[0] -
                        (BOARD_SIZE[0] - areaSize[0]) / 2 &&
                ((this.units[target].currentPos[2] <=
                        areaSize[1] && this.units[target].side == 1)
                        || (this.units[target].currentPos[2] >=
                        BOARD_SIZE[1] -
                                areaSize[1] && this.units[target].side == 0))) {
            this.cursor.state = 6;
            this.chosenAction = 6;
        } else if (this.units[target].currentPos[0] >=
                (BOARD_SIZE[0] - this.dangerZone[0]) / 2 &&
                this.units[target].currentPos[0] <=
                BOARD_SIZE[0] -
                        (BOARD_SIZE[0] - this.dangerZone[0]) / 2 &&
                ((this.units[target].currentPos[2] <=
                        this.dangerZone[1] &&
                        this.units[target].side == 1)
                        || (this.units[target].currentPos[2] >=
                        BOARD_SIZE[1] -
                                this.dangerZone[1] &&
                        this.units[target].side == 0))) {
            this.cursor.state = 6;
            this.chosenAction = 7;
        } else {
            this.chosenAction = 11;
        }
        return this.chosenAction;
    }

    public final void resolveMerges() {
        this.eventQueue.removeAllElements();
        this.addedIds.removeAllElements();
        Vector pairs = new Vector();
        // Ids index this 25-entry table, so every layout entry must lie in 0..24.
        byte[] counts = new byte[25];
        for (int i = 0; i < this.currentLayout.length; i++) {
            counts[this.currentLayout[i]]++;
        }
        // A layout that uses an id twice is left unapplied.
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] > 1) {
                return;
            }
        }
        // Both arrays are read at indexes 0..10, so each needs at least 11 entries; attackRolls
        // holds the layout applied last time.
        for (int i = 0; i < 11; i++) {
            int unmatched = 0;
            for (int j = 0; j < 11; j++) {
                if (this.currentLayout[i] == this.attackRolls[j] && i != j) {
                    int found = 0;
                    for (int k = 0; k < pairs.size(); k++) {
                        if (((int[]) (int[]) pairs.elementAt(k))[1] ==
                                this.currentLayout[i]) {
                            found = 1;
                            break;
                        }
                    }
                    // A pair whose second id equals this layout id is already recorded, so the
                    // same exchange is not queued twice.
                    if (found == 0) {
                        pairs.addElement(
                                new int[]{this.currentLayout[i], this.attackRolls[i]});
                    }
                    break;
                }
                if (this.currentLayout[i] != this.attackRolls[j]) {
                    unmatched++;
                }
            }
            // All 11 entries differed, so this id is new to the layout and goes to eventQueue.
            if (unmatched == 11) {
                this.eventQueue.addElement(new Integer(this.currentLayout[i]));
            }
            int missing = 0;
            for (int k = 0; k < 11; k++) {
                if (this.attackRolls[i] == this.currentLayout[k] && i != k) {
                    break;
                }
                if (this.attackRolls[i] != this.currentLayout[k]) {
                    missing++;
                }
            }
            // This id from the last layout is absent from the new one and goes to addedIds;
            // entries at the same position in the two queues are handled together below.
            if (missing == 11) {
                this.addedIds.addElement(new Integer(this.attackRolls[i]));
            }
        }
        for (int i = 0; i < pairs.size(); i++) {
            Object placeholder = null;
            int[] pair;
            // Id 10 stands for buttons[0] rather than a unit, so a pair with one side equal to 10
            // attaches the other unit instead of swapping.
            if ((pair = (int[]) (int[]) pairs.elementAt(i))[0] == 10 && pair[1] != 10) {
                this.buttons[0].swapWith(this.units[pair[1]]);
            } else if (pair[0] != 10 && pair[1] == 10) {
                this.buttons[0].swapWith(this.units[pair[0]]);
            } else {
                this.units[pair[0]].swapWith(this.units[pair[1]]);
                // Both positions are copied before either setPosition, so the second move still
                // sees the first unit's old position.
                int[] pos1 = new int[3];
                int[] pos2 = new int[3];
                System.arraycopy(this.units[pair[0]].currentPos, 0, pos1, 0, pos1.length);
                System.arraycopy(this.units[pair[1]].currentPos, 0, pos2, 0, pos2.length);
                this.units[pair[0]].setPosition(pos2);
                this.units[pair[1]].setPosition(pos1);
            }
        }
        // At most 3 slots, minus one for each flag already set; with 2 flags set only the first
        // queued change is applied.
        int slots = 3;
        for (int i = 0; i < CupScreen.usedFlags.length; i++) {
            if (CupScreen.usedFlags[i]) {
                slots--;
            }
        }
        for (int i = 0; i < Math.min(slots, this.eventQueue.size()); i++) {
            this.mergePending = true;
            Object placeholder = null;
            // Relies on addedIds having at least as many entries as the count used here, since its
            // element i is read alongside eventQueue's.
            int[] ids = new int[]{(int) ((Integer) this.eventQueue.elementAt(i)),
                    (int) ((Integer) this.addedIds.elementAt(i))};
            CupScreen.usedFlags[ids[1]] = true;
            CupScreen context1 = (CupScreen) super.canvas;
            int[] stats = context1.applyUpgrades(
                    ((CupScreen) super.canvas).playerInfo[ids[0]],
                    ((CupScreen) super.canvas).playerUpgrades[ids[0]]);
            if (ids[1] == 10) {
                this.buttons[0].setStats(stats,
                        ((CupScreen) super.canvas).playerNames[ids[0]]);
            } else {
                this.units[ids[1]].setStats(stats,
                        ((CupScreen) super.canvas).playerNames[ids[0]]);
            }
        }
        // Stores the new layout as the baseline for the next call.
        System.arraycopy(this.currentLayout, 0, this.attackRolls, 0,
                this.attackRolls.length);
        pairs.removeAllElements();
        this.helpShown = true;
    }

    private void startCounterAttack(boolean flag) {
        this.camera.speed = 1;
        this
                .faceTarget(this.activeSlot,
                        this.cursor.position,
                        this.units[this.activeSlot].currentPos[0], true);
        this.cursor.moveTo(this.units[this.activeSlot].currentPos,
                this.activeSlot);
        this.units[this.currentUnitIndex].animStep = this.units[this.currentUnitIndex].animStep + 1;
        this.cursor.setBusy(false);
        this.cursor.state = 7;
        if (this.units[this.activeSlot].startDirection == 0) {
            this.selectedIndex = this.activeSlot;
        }
        this.input.setState((byte) 11);
        this.playSound((byte) 8, false);
    }

    private void markAttacked() {
        if (this.input.state == 7 || this.input.state == 6 ||
                this.input.state == 42 || this.input.state == 43) {
            this.commandCount = 2;
        }
    }

    private byte chooseAiAction(int unitIndex) {
        int unusedCount = 0;
        int threshold = 500;
        // A chained play doubles the distance treated as close enough for actions 5 and 6.
        if (this.chainActive) {
            threshold = 1000;
        }
        // Side 1 works from the low end of the depth axis and the other side from the high end.
        // 4620 and 10780 are 3/10 and 7/10 of 15400.
        if (this.units[unitIndex].side == 1) {
            if (this.cursor.position[2] < this.laneWidth(this.units[unitIndex].direction) +
                    1000 && this.cursor.moveMode == 0
                    && this.units[unitIndex].targetPos[0] <= BOARD_SIZE[0] / 2) {
                this.markAttacked();
                if (this.cursor.position[2] <= threshold) {
                    actionMode = 3;
                    return 6;
                }
                return 1;
            } else if (this.cursor.position[2] < this.laneWidth(this.units[unitIndex].direction) +
                    1000 && this.cursor.moveMode == 0
                    && this.units[unitIndex].targetPos[0] > BOARD_SIZE[0] / 2) {
                this.markAttacked();
                if (this.cursor.position[2] <= threshold) {
                    actionMode = 3;
                    return 5;
                }
                return 2;
            } else if (this.cursor.position[2] <= BOARD_SIZE[1] * 3 / 10) {
                this.markAttacked();
                return 0;
            } else {
                // Only input states 6, 7, 42 and 43 have their command count changed, as in
                // markAttacked.
                if (this.input.state == 7 || this.input.state == 6 ||
                        this.input.state == 42 || this.input.state == 43) {
                    this.commandCount = -1;
                }
                return 3;
            }
        } else if (this.cursor.position[2] >=
                this.maxLaneOffset(this.units[unitIndex].direction) - 1000
                && this.cursor.moveMode == 1
                && this.units[unitIndex].targetPos[0] <= BOARD_SIZE[0] / 2) {
            this.markAttacked();
            // With threshold 500 this means depth 14900 or more.
            if (this.cursor.position[2] >= BOARD_SIZE[1] - threshold) {
                actionMode = 3;
                return 6;
            }
            return 1;
        } else if (this.cursor.position[2] >=
                this.maxLaneOffset(this.units[unitIndex].direction) - 1000
                && this.cursor.moveMode == 1
                && this.units[unitIndex].targetPos[0] >= BOARD_SIZE[0] / 2) {
            this.markAttacked();
            if (this.cursor.position[2] >= BOARD_SIZE[1] - threshold) {
                actionMode = 3;
                return 5;
            }
            return 2;
        } else if (this.cursor.position[2] >= BOARD_SIZE[1] * 7 / 10) {
            this.markAttacked();
            return 0;
        } else {
            if (this.input.state == 7 || this.input.state == 6 ||
                    this.input.state == 42 || this.input.state == 43) {
                this.commandCount = -1;
            }
            return 3;
        }
    }

    public final byte assignCardType(int unitIndex) {
        // When flipped the frame is in 0..2, otherwise in 3..5. Difficulties 5 and 6 use frames 9
        // and 8 and set disqualified; any other value leaves animFrame as it was.
        if (this.difficulty == 0) {
            if (this.units[unitIndex].direction != 0 &&
                    this.units[unitIndex].direction != 1) {
                if (this.units[unitIndex].direction == 2) {
                    if (this.flipped) {
                        this.animFrame = 2;
                    } else {
                        this.animFrame = 5;
                    }
                } else if (this.flipped) {
                    this.animFrame = 0;
                } else {
                    this.animFrame = 3;
                }
            } else {
                // Directions 0 and 1 are reset to 0 and get a random frame.
                this.units[unitIndex].setDirection((byte) 0);
                if (this.flipped) {
                    this.animFrame = CupScreen.randomInt(3);
                } else {
                    this.animFrame = CupScreen.randomInt(3) + 3;
                }
            }
        } else if (this.difficulty == 1) {
            if (this.flipped) {
                this.animFrame = 0;
            } else {
                this.animFrame = 3;
            }
        } else if (this.difficulty == 2) {
            if (this.flipped) {
                this.animFrame = 2;
            } else {
                this.animFrame = 5;
            }
        } else if (this.difficulty == 6) {
            this.animFrame = 8;
            this.disqualified = true;
        } else if (this.difficulty == 5) {
            this.animFrame = 9;
            this.disqualified = true;
        }
        return this.difficulty;
    }

    public final void playSound(byte sound, boolean loop) {
        this.playSoundAt(sound, loop, 1);
    }

    public final void playSoundAt(byte sound, boolean loop, int times) {
        if (((CupScreen) super.canvas).soundEnabled) {
            // The file is stopped and started again only when a different sound is asked for; a
            // repeat request only resets the play count.
            if (this.currentSound != sound) {
                this.soundPlayer.stop(soundFiles[sound]);
                this.soundPlayer.load(soundFiles[sound], null, loop);
                this.currentSound = sound;
            }
            if (loop) {
                // A looping sound is given a count of -1 rather than times.
                this.soundPlayer.play(soundFiles[this.currentSound], -1);
            } else {
                this.soundPlayer.play(soundFiles[this.currentSound], times);
            }
        }
    }

    // Sends the unit to a point past the other unit, mirrored from its own position.
    private void pushUnit(Player unit, Player other) {
        int[] pos = new int[3];
        System.arraycopy(other.currentPos, 0, pos, 0,
                pos.length);
        // The goal lies past the other unit by half the gap. A unit at x 1000 with the other at
        // 3000 gets a goal of 4000; the height is taken from the other unit.
        pos[0] += (other.currentPos[0] -
                unit.currentPos[0]) / 2;
        pos[2] += (other.currentPos[2] -
                unit.currentPos[2]) / 2;
        unit.setGoalPos(pos);
        this.playSound((byte) 5, false);
    }

    private void updateScrollOffset() {
        // The divisor is 15400 * 2 / 5 = 6160. A depth of 3080 gives half of viewHeight, and
        // depths past 6160 give a negative offset.
        this.scrollOffset = this.viewHeight - this.units[this.selectedIndex].currentPos[2] *
                this.viewHeight / (BOARD_SIZE[1] * 2 / 5);
    }

    public final void complete() {
        super.complete();
        // The timer is paused only once, even when complete runs again.
        if (!this.input.paused) {
            this.input.pauseTimer();
        }
    }

    public final void onShow() {
        // Input state 1 always takes command -7; the others are skipped while a command is
        // pending.
        if (this.input.state == 1) {
            this.onCommand(-7, CupScreen.labelText);
        } else if (!this.commandPending) {
            if (this.input.state == 37 || this.input.state == 38 ||
                    this.input.state == 39 || this.input.state == 40) {
                this.onCommand(-6, CupScreen.noticeText);
            } else {
                this.onCommand(-6, CupScreen.titleText);
            }
        }
    }
}
