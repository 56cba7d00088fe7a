package unnamed;

import javax.microedition.lcdui.Display;

public final class Arena extends Actor
{
    public static final int[] BOARD_SIZE = {10200, 15400};
    public static final int[] PITCH_SIZE = {2600, 844};
    /**
     * These work out to {5100, 5400} from the board width and {7700, 7800} from its length.
     */
    private final int[][] spawnPoints2 = { {BOARD_SIZE[0]/2,BOARD_SIZE[0]/2+300} ,{BOARD_SIZE[1]/2,BOARD_SIZE[1]/2+100} };
    public InputState input;
    public Player[] units = new Player[20];
    private OpponentAi[] buttons = new OpponentAi[2];
    private int selectedIndex;
    public int activeUnit;
    private int currentUnit;
    private boolean mergePending;
    private boolean alt,reselectPending,gameOver;
    private int[] pursuers;
    private int displayTimer,bonusMode,budget;
    public static int frameCount = 0;
    public byte difficulty;
    private int idleFrames;
    public static final int [] DAMAGE_VALUES = {1200,500,180};
    private boolean blockedFlag, goalReached, bonusFlag, fadeDone, attackQueued, blockedByUnit, helpShown;
    private boolean blockedLeft;
    private boolean confirmed;
    private long startTime;
    private boolean timing;
    private int commandCount, lastPiece, currentUnitIndex;
    private boolean checked,moving;
    private int lastIndex;
    private int candidateIndex;
    private byte lastDirection;
    private int dragCount,dragIndex = 0;
    private InputHandler backdrop;
    public ChaseController cursor;
    private SkillPanel menu;
    private int timer;
    public Mover2 camera;
    public int animFrame;
    private int combo;
    private Sprite[] bannerSprites,sprites;
    private boolean ready,hasMoves;
    private boolean abilityPending,resolved;
    private boolean chainActive,paused;
    private int focus;
    private int lastDistance;
    public int activeSlot;
    private boolean anyDanger,moveResult,disqualified,moveQueued,abilityReady,abilityHit;
    private boolean canSkill;
    private boolean canUseItem;
    private boolean enemyPhase;
    private int bonusTimer;
    private int[] enemyPair;
    private int actingIndex;
    private int chanceMiss;
    private int chanceHit;
    private int rollCounter;
    private final int maxDamage;
    private int elapsed;
    private int skipIndex;
    private int combo2,combo3;
    private final int[] colors;
    private int score;
    private int kills;
    
    // Each extra depth level skips the nearest match found so far.
    private int findNearest(int team, int[] pos, int minDist, int depth)
    {
        // The start value is the squared board length, 15400 * 15400 = 237160000, which still fits
        // in an int. A unit at that distance or beyond is never picked.
        int bestDist = BOARD_SIZE[1] * BOARD_SIZE[1];
        int bestIndex = -1;
        int count = 0;
        
        for (int idx = 0; idx < units.length; idx++)
        {
            if (units[idx].locked || units[idx].startDirection != team)
            {
                continue;
            }
            
            int dist = cursor.distanceSquared(units[idx].currentPos, pos);
            if (dist < bestDist && dist > minDist)
            {
                bestDist = dist;
                bestIndex = idx;
            }
        }
        
        // Depth 0 returns the nearest unit strictly farther than minDist. Each recursion passes in
        // the distance just found, so depth 1 yields the second nearest. Units at exactly the same
        // distance are skipped together, and once nothing farther is left the result is -1.
        if (depth <= 0)
        {
            return bestIndex;
        }
        return findNearest(team, pos, bestDist, depth - 1);
    }
    
    private void selectClosestPiece()
    {
        int bestDist = Integer.MAX_VALUE;
        // Distances are measured from the origin unless the cursor is in state 6 or 7.
        int[] from = {0, 0, 0};
        
        if (cursor.state == 7 || cursor.state == 6)
        {
            from = cursor.position;
        }
        
        for (int idx = 0; idx < 10; idx++)
        {
            if (units[idx].locked || skipIndex == idx)
            {
                continue;
            }
            
            int dist = cursor.distanceSquared(from, units[idx].currentPos);
            // If every unit from 0 to 9 is locked or equals skipIndex, selectedIndex keeps its
            // previous value.
            if (dist - bestDist < 0)
            {
                bestDist = dist;
                selectedIndex = idx;
            }
        }
    }
    
    private boolean shouldRetreat()
    {
        if (frameCount % 10 != 0 || selectedIndex == -1 || cursor.state != 6)
        {
            return false;
        }
        
        int yDiff = units[cursor.facing].currentPos[2] - units[selectedIndex].currentPos[2];
        int xDiff = Math.abs(units[cursor.facing].currentPos[0] - units[selectedIndex].currentPos[0]);
        
        // True when the faced unit is 750 or more ahead of the selected piece in z, or, with
        // moveMode 1, 750 or more apart in x. Checked only on every tenth frame while the cursor
        // is in state 6.
        return !(yDiff < 750 && (xDiff < 750 || cursor.moveMode != 1));
    }
    
    private void vibrate2()
    {
        if (((CupScreen)canvas).progressFlag)
        {
            Display.getDisplay(((GameScreen)canvas).midlet).vibrate(500);
        }
    }
    
    private void setupPieceTimers()
    {
        // Units 1 to 19 get z values from 21000 to 39000 in steps of 1000, because the add comes
        // before each call. Unit 0 is not touched.
        int[] offsets = new int[]{0, 5000, 20000};
        for (int idx = 1; idx < 20; idx++)
        {
            offsets[2] += 1000;
            units[idx].setPosition(offsets);
        }
    }
    
    public final void onReset()
    {
        hasMoves = cursor.isBusy();
        
        // While paused or in input state 41 only frameCount advances, so frame-modulo checks such
        // as shouldRetreat still see time pass.
        if (paused)
        {
            frameCount++;
            return;
        }
        if (input.state == 41)
        {
            frameCount++;
            return;
        }
        
        if (mergePending)
        {
            // The overlay lasts 62 calls: displayTimer runs from 1 to 61, then the next call
            // clears mergePending and sets fadeDone. Nothing else in the frame runs meanwhile
            // except the frameCount increment.
            if (displayTimer == 0)
            {
                displayTimer++;
                fadeDone = false;
            }
            else if (displayTimer <= 60)
                displayTimer++;
            else
            {
                mergePending = false;
                displayTimer = 0;
                fadeDone = true;
            }
        }
        else
        {
            if (input.state == 38)
            {
                tick();
            }
            
            if (input.state == 1)
                setLabels(null, text);
            else if (input.state == 11)
                setLabels(CupScreen.titleText, null);
            else if (!(input.state == 38 || input.state == 39 || input.state == 37 || input.state == 40))
                setLabels(CupScreen.titleText, text);
            
            if (input.state == 14)
            {
                // With abilityReady, key -5 is pressed and released automatically after 101
                // frames. Otherwise, after a two-frame wait, the opponent at index 1 (if
                // cursor.stepSize is 0, else index 0) decides abilityHit: state 12 sets it and any
                // other state clears it. Both paths pick that vehicle, reset both AIs and free the
                // cursor.
                if (abilityReady)
                {
                    elapsed++;
                    if (elapsed > 100)
                    {
                        elapsed = 0;
                        onPress(new int[]{-5});
                        onRelease(new int[]{-5});
                    }
                }
                else if (elapsed < 2)
                    elapsed++;
                else if (buttons[cursor.stepSize == 0 ? 1 : 0].aiState == 12)
                {
                    elapsed = 0;
                    abilityHit = true;
                    pickVehicle(cursor.stepSize == 0 ? 1 : 0, -1);
                    playSound((byte) 3, false);
                    cursor.setBusy(false);
                    buttons[0].resetMove();
                    buttons[1].resetMove();
                    animFrame = -1;
                }
                else if (elapsed < 2)
                    elapsed++;
                else
                {
                    elapsed = 0;
                    abilityHit = false;
                    pickVehicle(cursor.stepSize == 0 ? 1 : 0, -1);
                    buttons[0].resetMove();
                    buttons[1].resetMove();
                    playSound((byte) 3, false);
                    cursor.setBusy(false);
                    animFrame = -1;
                }
            }
            
            if (input.state == 11)
            {
                if (cursor.state == 6)
                    cursor.moveMode = units[cursor.facing].startDirection;
                
                if (actingIndex != -1)
                {
                    if (units[actingIndex].getState() != 26 &&
                        units[actingIndex].getState() != 22 && units[actingIndex].getState() != 29 &&
                        units[actingIndex].getState() != 3 &&
                        units[actingIndex].getState() != 4 && units[actingIndex].getState() != 19)
                    {
                        
                        // animStep counts from 1 up to 9, one step per frame. At 0, or once past
                        // 8, the acting unit returns to state 0 and actingIndex is released. While
                        // the unit is in one of the states listed above, the count does not move.
                        if (units[actingIndex].animStep != 0 && units[actingIndex].animStep <= 8)
                            units[actingIndex].animStep++;
                        else
                        {
                            units[actingIndex].animStep = 0;
                            units[actingIndex].setState((byte) 0);
                            actingIndex = -1;
                        }
                    }
                }
                
                if (cursor.moveMode == 0 && cursor.state == 6)
                {
                    // After 350 ms of timing, the search switches to findTarget(false, {1, 2});
                    // before that, confirmed comes from findTarget(true, {3, 1}). ready ends true
                    // only when neither search reports a result.
                    if (timing && (System.currentTimeMillis() - startTime) >= 350)
                    {
                        blockedLeft = findTarget(false, new int[]{1, 2}, false);
                        confirmed = false;
                    }
                    else
                        confirmed = findTarget(true, new int[]{3, 1}, false);
                    
                    if (blockedLeft || confirmed)
                        ready = false;
                    else
                        ready = true;
                }
                else if (cursor.moveMode == -1 && cursor.state == 7)
                {
                    ready = true;
                    moveResult = false;
                    lastIndex = -1;
                }
                else if (!ready)
                    ready = true;
                
                if (cursor.state == 2)
                {
                    // reach / 2 equals reachSize[0]. Another unit collides when the cursor lies
                    // within that distance of it in x and z and no higher than four fifths of its
                    // reachSize[1]. Only the first colliding unit is handled.
                    int reach = units[0].reachSize[0] * 2;
                    for (int other = 0; other < 20; other = (other) + 1)
                    {
                        if (other != currentUnit && units[other].getState() != 3 && units[other].getState() != 4 &&
                            units[other].getState() != 19 && units[other].getState() != 28 &&
                            Math.abs(cursor.position[0] - units[other].currentPos[0]) <= reach / 2 &&
                            cursor.position[1] <= units[other].reachSize[1] * 4 / 5 &&
                            Math.abs(cursor.position[2] - units[other].currentPos[2]) <= reach / 2)
                        {
                            buttons[0].resetMove();
                            buttons[1].resetMove();
                            clearTimers();
                            if (units[currentUnit].side == 1)
                            {
                                beginAction(true, (byte) 1, 350, true);
                                units[currentUnit].setState((byte) 0);
                            }
                            else
                            {
                                beginAction(true, (byte) 0, 350, true);
                                units[currentUnit].setState((byte) 0);
                            }
                            currentUnit = actingIndex;
                            break;
                        }
                    }
                }
                
                if (cursor.isBusy())
                {
                    syncPlayer();
                    resetPursuers();
                }
                
                if (cursor.state == 7)
                {
                    int bestDist = Integer.MAX_VALUE;
                    for (int idx = 0; idx < 20; idx++)
                    {
                        if (units[idx].locked)
                            continue;
                        
                        int dist = cursor.distanceSquared(units[idx].currentPos, cursor.position);
                        if (idx == currentUnitIndex)
                            continue;
                        
                        // Resetting bestDist at index 10 splits the search in two. pursuers[0]
                        // gets the nearest of units 0 to 9, and pursuers[1] the nearest of units
                        // 10 to 19 other than actingIndex and currentUnit.
                        if (idx == 10) bestDist = Integer.MAX_VALUE;
                        
                        if (dist - bestDist < 0)
                        {
                            if (idx < 10)
                                pursuers[0] = idx;
                            else
                            {
                                if (idx != actingIndex && idx != currentUnit)
                                {
                                    pursuers[1] = idx;
                                    units[pursuers[1]].animStep = 0;
                                }
                            }
                            bestDist = dist;
                        }
                        
                        // 22500 is 150 squared. A unit picks up the cursor only within 150 units,
                        // and only while the cursor height is at most 50 and the unit is not in
                        // state 9, 10 or 17.
                        if (dist <= 22500 && units[idx].getState() != 9 &&
                            units[idx].getState() != 10 && units[idx].getState() != 17 && cursor.position[1] <= 50)
                        {
                            dragCount++;
                            // Once dragCount passes 2 the unit's animStep is zeroed, so the pickup
                            // below happens on this pass.
                            if (dragCount > 2)
                                units[idx].animStep = 0;
                            if (units[idx].animStep == 0)
                            {
                                int k = 0;
                                while (k < 20)
                                {
                                    units[k].setZoneSize(units[k].savedPos);
                                    if (units[k].getState() == 26)
                                        units[k].setState((byte) 0);
                                    k++;
                                }
                                dragCount = 0;
                                cursor.facing = (byte) idx;
                                cursor.moveMode = units[idx].startDirection;
                                cursor.state = 6;
                                if (actingIndex != -1)
                                    units[actingIndex].setState((byte) 0);
                                else
                                {
                                    int target;
                                    if ((target = computeDistance(0, cursor.position, 0, 0)) != -1)
                                        selectedIndex = target;
                                }
                                cursor.aimed = false;
                                cursor.pulled = false;
                                camera.speed = 1;
                                cursor.setBusy(true);
                                resetPursuers();
                                break;
                            }
                        }
                    }
                }
                
                if (reselectPending)
                {
                    selectClosestPiece();
                    int state = units[selectedIndex].getState();
                    if (state != 26 && state != 30 && state != 31)
                        units[selectedIndex].setState((byte) 0);
                    reselectPending = false;
                }
                
                if (moveQueued || shouldRetreat())
                {
                    if (!findTargetInRange(true, new int[]{5, 1}, true, 3000))
                    {
                        // Fall back to closest piece if no good target found
                        selectClosestPiece();
                    }
                    
                    if (skipIndex == selectedIndex && skipIndex != -1)
                        selectedIndex = computeDistance(0, units[skipIndex].currentPos, 100, 0);
                    
                    int state = units[selectedIndex].getState();
                    if (state != 26 && state != 30 && state != 31)
                        units[selectedIndex].setState((byte) 0);
                    moveQueued = false;
                }
                
                for (int idx = 0; idx < 20; idx++)
                {
                    int state = units[idx].getState();
                    if (state == 29 || state == 22 || state == 26 ||
                        state == 3 || state == 4 || state == 19)
                    {
                        blockedByUnit = true;
                        anyDanger = true;
                        break;
                    }
                    // anyDanger is cleared for every unit not in a blocking state and set only
                    // just before the break. It ends true exactly when some unit is in state 29,
                    // 22, 26, 3, 4 or 19.
                    anyDanger = false;
                }
                
                if (!anyDanger)
                    blockedByUnit = false;
                
                if (cursor.state == 0 || cursor.state == 6 || cursor.state == 7)
                {
                    // The board length is split into rows of 15400 / 6 = 2566. For example, z 7700
                    // falls in row 3, and z 15400 itself gives row 6.
                    int row = cursor.position[2] / (BOARD_SIZE[1] / 6);
                    
                    if (lastPiece != -1 && cursor.facing != -1)
                        units[lastPiece].direction = units[cursor.facing].direction;
                    
                    if (cursor.state == 6 && cursor.moveMode != -1)
                    {
                        if (lastIndex != -1)
                        {
                            moving = false;
                            if (tryEngage(lastIndex))
                                lastIndex = -1;
                        }
                        moveResult = false;
                    }
                    
                    for (int slot = 0; slot < 20; slot++)
                    {
                        if (!enemyPhase)
                            updateUnit(slot, row);
                        else
                        {
                            // The camera follows enemyPair[0] until its x drops to -1020 + 510 =
                            // -510 or less, then switches to enemyPair[1].
                            if (units[enemyPair[0]].currentPos[0] <= -BOARD_SIZE[0] / 10 + BOARD_SIZE[0] / 20)
                                camera().setTarget(units[enemyPair[1]].currentPos, true);
                            else
                                camera().setTarget(units[enemyPair[0]].currentPos, true);
                            
                            if (enemyPair[0] == slot)
                                units[enemyPair[0]].stepDirection(cursor.position);
                            else if (enemyPair[1] == slot)
                                units[enemyPair[1]].stepDirection(cursor.position);
                            
                            // Once the second enemy reaches x 1020 the phase ends inside this
                            // loop, so the remaining slots of the same frame already go through
                            // updateUnit.
                            if (units[enemyPair[1]].currentPos[0] >= BOARD_SIZE[0] / 10)
                            {
                                for (int u = 0; u < 20; u++)
                                    units[u].resetState();
                                sortByOrder();
                                resetPursuers();
                                enemyPhase = false;
                                input.setState((byte) 11);
                            }
                        }
                        
                        // A free cursor (moveMode -1, state 0) is taken by the first unit whose
                        // stepSize box overlaps it. Later slots in this loop then see state 6.
                        if (cursor.moveMode == -1 && cursor.state == 0 &&
                            overlaps(new int[]{units[slot].stepSize, units[slot].stepSize}, cursor.size, units[slot].currentPos, cursor.position))
                        {
                            cursor.facing = (byte) slot;
                            cursor.moveMode = units[slot].startDirection;
                            cursor.state = 6;
                        }
                        else if (slot == cursor.facing)
                            cursor.updateAnimation(units[slot].currentPos, units[slot].direction, units[slot].getState());
                    }
                    
                    if (cursor.state == 6)
                    {
                        cursor.moveMode = units[cursor.facing].startDirection;
                        if (cursor.moveMode == 1)
                        {
                            int state = units[cursor.facing].getState();
                            if (state == 0 || state == 1)
                                tryAttack();
                        }
                    }
                }
                
                for (int side = 0; side < 2; side = (side) + 1)
                    buttons[side].think(cursor.aimed);
                
                if (cursor.isBusy())
                    buttons[cursor.stepSize == 0 ? 1 : 0].locked2 = false;
                
                finishTurn();
                updateTargetHeights();
            }
            else if (input.state == 13)
            {
                // The first frame plays sound 6. On reaching 20, the faced unit goes to state 9,
                // cursor.targetIndex to state 10, and input returns to state 11.
                if (dragIndex == 0)
                {
                    playSound((byte) 6, false);
                    dragIndex++;
                }
                else if (dragIndex >= 20)
                {
                    animFrame = -1;
                    units[cursor.facing].setState((byte) 9);
                    cursor.state = 7;
                    units[cursor.targetIndex].setState((byte) 10);
                    input.setState((byte) 11);
                    dragIndex = 0;
                    playSound((byte) 3, false);
                }
                else
                    dragIndex++;
            }
            else if (input.state == 21 || input.state == 42 || input.state == 43)
            {
                if (input.state == 42 || input.state == 43)
                {
                    switch (input.currentActionCode())
                    {
                        case 33:
                            if (((CupScreen)canvas).currentLineup()[0] == 0)
                                handleChoice((byte) 0);
                            else
                                handleChoice((byte) 1);
                            break;
                            
                        case 34:
                            if (((CupScreen)canvas).currentLineup()[1] == 0)
                                handleChoice((byte) 0);
                            else
                                handleChoice((byte) 1);
                            break;
                            
                        case 35:
                            checkWinner();
                            break;
                    }
                }
                tick();
            }
            else if (input.state == 20 || input.state == 28)
            {
                if (getTargetUnit().startDirection == 0)
                {
                    if (bonusMode == 2)
                        bonusTimer = 20 + (getTargetUnit().startDirection + 1) % 2;
                    else
                        bonusTimer = activeSlot;
                    ready = false;
                    tick();
                }
                else if (input.state == 28)
                    tick();
                else
                {
                    lastDirection = -1;
                    getTargetUnit().setGoalPos(cursor.position);
                    if (getTargetUnit().moveTo(cursor.position))
                    {
                        if (difficulty == 3)
                            commitMove(getTargetIndex(),
                                    computeDistance(getTargetUnit().startDirection,
                                            getTargetUnit().currentPos, 0, 0), false, false);
                        else
                        {
                            // A higher score makes disqualified false more often. At difficulty 3
                            // the move is committed at once instead.
                            if (score >= CupScreen.randomInt(100))
                                disqualified = false;
                            else
                                disqualified = true;
                            attackQueued = true;
                            getTargetUnit().setState((byte) 3);
                        }
                        input.setState((byte) 11);
                    }
                }
            }
            else if (input.state == 27)
            {
                // commandCount stays 0 until it is set elsewhere. From 1 it counts up one per
                // frame and fires the counter attack on reaching 3.
                if (commandCount == 3)
                {
                    startCounterAttack(false);
                    commandCount = 0;
                }
                else if (commandCount != 0)
                    commandCount++;
            }
            else if (input.state == 35)
            {
                idleFrames++;
                // idleFrames is not reset here, so once it reaches 200 beginAttackPhase runs on
                // every frame in state 35.
                if (idleFrames >= 200)
                {
                    beginAttackPhase();
                }
            }
            else if (input.state == 39)
            {
                // The skill waits until frameCount passes 60 unless unit 1 is already in state 15
                // or 16.
                if ((input.currentActionCode() == 62 || input.currentActionCode() == 64) && canSkill &&
                    (frameCount > 60 || units[1].getState() == 15 || units[1].getState() == 16))
                {
                    if (!cursor.aimed)
                    {
                        setLabels(null, CupScreen.labelText);
                        input.stepForward();
                    }
                    startActionPhase((byte) 39);
                }
            }
            else if (input.state == 40)
            {
                if ((input.currentActionCode() == 72 || input.currentActionCode() == 74) && canUseItem)
                {
                    if (frameCount >= 25)
                    {
                        input.stepForward();
                        setLabels(null, CupScreen.labelText);
                        startActionPhase((byte) 40);
                    }
                    updateUnitStates(selectedIndex);
                }
            }
            
            updateTurn();
            
            if (activeUnit != -1 && cursor.isBusy())
            {
                cursor.state = 0;
                camera.speed = 0;
                deselectOthers(-1);
            }
            
            backdrop.advance();
            
            if (input.state == 29)
                stepAnimation();
            
            input.update();
            updateVisuals();
            updateArrowDirections();
            
            if ((input.state == 30 || input.state == 28 ||
                 input.state == 20 || input.state == 24 || input.state == 27 ||
                 input.state == 21 || input.state == 14) && !helpShown)
            {
                resolveMerges();
            }
        }
        
        frameCount++;
    }
    
    private void finishTurn()
    {
        if (goalReached)
        {
            goalReached = false;
            blockedFlag = false;
            clearTimers();
            cursor.state = 0;
            // budget scales the target's z by 1000 / maxDamage. For example, z 7700 with maxDamage
            // 1200 gives 6416. maxDamage must not be 0.
            budget = getTargetUnit().currentPos[2] * 1000 / maxDamage;
            updateScrollOffset();
            deselectOthers(-1);
            input.setState((byte) 4);
            playSound((byte) 6, false);
        }
    }
    
    private boolean isPathClear(int[] pos)
    {
        for (int idx = 0; idx < 10; idx++)
        {
            if (units[idx].locked)
            {
                continue;
            }
            
            // 250000 is 500 squared. Only units 0 to 9 count as blockers.
            if (cursor.distanceSquared(pos, units[idx].currentPos) <= 250000)
                return false;
        }
        return true;
    }
    
    private boolean findForwardTarget(int start)
    {
        for (int idx = start; idx < 20; idx++)
        {
            if (units[idx].locked)
                continue;
            
            if (units[cursor.facing].currentPos[2] - units[idx].currentPos[2] < 0)
            {
                // 20250000 is 4500 squared. Only units with a larger z than the faced unit count
                // as forward.
                if (cursor.distanceSquared(units[cursor.facing].currentPos, units[idx].currentPos) < 20250000 &&
                    isPathClear(units[idx].currentPos))
                {
                    boolean placed = false;
                    // With a chance set by rollCounter, the unit is first offered to tryPlace. If
                    // it is placed, the search continues with later units.
                    if (rollCounter >= CupScreen.randomInt(100))
                        placed = tryPlace(units[idx], idx, true);
                    if (!placed)
                    {
                        candidateIndex = idx;
                        return true;
                    }
                }
                // Any forward unit that fails the checks sets candidateIndex to -1. After a false
                // return it is therefore -1 only if some forward unit was seen; otherwise it keeps
                // its earlier value, which tryAttack then reads.
                candidateIndex = -1;
            }
        }
        return false;
    }
    
    private boolean findBackupTarget()
    {
        for (int idx = 10; idx < 20; idx++)
        {
            if (units[idx].locked)
                continue;
            
            // 5290000 is 2300 squared. Backups are units 10 to 19 level with or behind the faced
            // unit.
            if (units[cursor.facing].currentPos[2] - units[idx].currentPos[2] >= 0 &&
                cursor.distanceSquared(units[cursor.facing].currentPos, units[idx].currentPos) < 5290000 &&
                isPathClear(units[idx].currentPos))
            {
                candidateIndex = idx;
                return true;
            }
        }
        return false;
    }
    
    private void tryAttack()
    {
        // With a clear path, a move happens only when randomInt(chanceHit) returns 0 and a forward
        // target exists. When crowded, the roll uses chanceMiss, and a backup target is tried only
        // if no forward target was found.
        if (isPathClear(units[cursor.facing].currentPos))
        {
            if (CupScreen.randomInt(chanceHit) == 0 && findForwardTarget(10))
            {
                commitMove(cursor.facing, candidateIndex, false, false);
                units[cursor.facing].clearPath();
            }
        }
        else if (CupScreen.randomInt(chanceMiss) == 0)
        {
            if (findForwardTarget(10))
            {
                commitMove(cursor.facing, candidateIndex, false, false);
                units[cursor.facing].clearPath();
            }
            else if (candidateIndex != -1)
            {
                if (findBackupTarget())
                {
                    commitMove(cursor.facing, candidateIndex, false, false);
                    units[cursor.facing].clearPath();
                }
            }
        }
    }
}
