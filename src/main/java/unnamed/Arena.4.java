package unnamed;
import javax.microedition.lcdui.game.GameCanvas;

public final class Arena extends Actor
{
    public static final int[] BOARD_SIZE = {10200, 15400};
    public static final int[] PANEL_SIZE = {2600, 844};
    /**
     * First row spans 5100–5400 and second row 7700–7800, half of each board dimension plus 300
     * and 100.
     */
    private final int[][] spawnPoints = {{BOARD_SIZE[0] / 2, BOARD_SIZE[0] / 2 + 300},
            {BOARD_SIZE[1] / 2, BOARD_SIZE[1] / 2 + 100}};
    public static final int[] DAMAGE_VALUES = {1200, 500, 180};
    private static final int BOTTOM_MARGIN   = DAMAGE_VALUES[2] * 2; //360

    public Mover2 camera;

    public Player[] units = new Player[20];
    
    private OpponentAi[] buttons = new OpponentAi[2];

    public ChaseController cursor;
    public int[] order = new int[20];
    
    public InputState input;
    
    private SkillPanel menu;
    private String[] labels;
    private boolean paused;
    private boolean commandPending;
    private int selectedIndex;
    
    private final int[] colors;
    
    private byte lastUnitState;
    private final int[] rect;
    
    private boolean moving;
    private int currentIndex;
    public static int frameCount = 0;
    
    private int actingIndex;
    
    public int activeSlot;

    private int currentUnitIndex;

    private int queuedUnitIndex;

    private boolean moveQueued;

    private boolean abilityReady;

    private int actionCount;
    
    private boolean attackQueued2;
    private boolean moveResult;

    private long startTime;

    private long duration;

    private boolean timing;

    private boolean abilityHit;

    private boolean abilityPending;

    private byte lastDirection;

    private int phaseTimer;

    private int attackPhase;

    private boolean confirmed;

    private boolean blockedLeft;

    private boolean blockedByUnit;

    private int commandCount;

    private byte menuState;

    private int currentUnit;

    public byte difficulty;

    private boolean flipped;

    private boolean bonusFlag;
    
    private boolean fieldLocked;
    
    private boolean fadeDone;
    
    private byte lastKeyAction;

    private String pendingText;

    private int[] attackRolls;

    private int[] currentLayout;

    private boolean helpShown;

    private int budget;

    private boolean budgetSet;

    private boolean disqualified;

    private final int maxDamage;

    private int scrollOffset;

    private boolean checked;
    
    private int leftSpawns;
    
    private int rightSpawns;
    
    private boolean gameOver;

    private int queuedCount;

    private boolean forced;
    
    public static boolean cheatEnabled = false;
    private boolean canSkill;
    private boolean canUseItem;
    private int bonusTimer;
    private int[] abilityArgs;
    private boolean forwardInput;

    public final void deployUnit(int index)
    {
        // On team 0 the selection is recomputed first, while the eliminated unit is still unlocked
        // and in place.
        if(units[index].startDirection == 0)
        {
        	selectedIndex = computeDistance(units[index].startDirection, units[index].currentPos, 100, 0);
        }
        
        // Indices 0–9 form one side and 10–19 the other. The fourth elimination on either side
        // ends the game; later ones leave gameOver true.
        if(index <= 9)
        {
    		leftSpawns++;
    		if(leftSpawns == 4)
            {
            	gameOver = true;
            }
    	}else{
    		rightSpawns++;
    		if(rightSpawns == 4)
            {
            	gameOver = true;
            }
    	}
    		
        units[index].locked = true;
        // Coordinate 2 becomes 30800, twice BOARD_SIZE[1], so the locked unit sits well outside
        // the board.
        units[index].setCoord(2, BOARD_SIZE[1] * 2);
        // Only units of the first side (0–9) are marked used in the cup rankings, via the ranking
        // at the same index.
        if(index <= 9)
            CupScreen.setUsed(((CupScreen) super.canvas).getRankings()[index], true);
    }
    
    private void beginAction(boolean side, byte action, int delay, boolean reverse)
    {
        // Cursor state 2 acts with currentUnit, any other state with the selected unit.
        if(cursor.state == 2)
            actingIndex = currentUnit;
        else
            actingIndex = selectedIndex;
        moving = false;
        units[actingIndex].setState((byte)9);
        cursor.startMove(units[actingIndex].currentPos, action, side, reverse);
        cursor.setBusy(false);
        // State 7 is what the press and release handlers test (cursor.state != 7) to refuse a new
        // timed action while this one runs.
        cursor.state = 7;
        units[actingIndex].animStep = units[actingIndex].animStep + 1;
        playSound((byte)3, false);
    }
    
    private void beginDefaultAction(boolean side, byte action)
    {
        beginAction(side, action, 150, false);
    }
    
    public final void onEvent(Message message)
    {
    }
    
    public final void onRelease(int[] keys)
    {
        if(input.state != 37)
        {
            if(input.state == 39)
            {
                if(keys[0] == -5 && !canSkill)
                {
                    if(input.currentActionCode() == 62)
                    {
                        // 350 ms separates a tap from a hold. Code 62 commits on a tap and starts
                        // a default action on a hold; code 64 below does the reverse.
                        if(System.currentTimeMillis() - startTime <= 350L)
                        {
                            commitMove(0, 1, true, true);
                        } else
                        {
                            camera.speed = 1;
                            beginDefaultAction(false, units[selectedIndex].direction);
                        }
                        // Once set, canSkill makes the guard above reject further fire releases in
                        // this state while it stays set.
                        canSkill = true;
                    } else
                    if(input.currentActionCode() == 64)
                    {
                        if(System.currentTimeMillis() - startTime > 350L)
                        {
                            commitMove(0, 1, true, false);
                        } else
                        {
                            beginDefaultAction(true, units[selectedIndex].direction);
                        }
                        canSkill = true;
                    }
                    frameCount = 0;
                    clearTimers();
                } else
                if(keys[0] == -1 || keys[0] == -2)
                    menu.handleInput(keys);
            }
        } else
        if(keys[0] == -5)
        {
            if(timing)
            {
                // The elapsed time is shifted down by 40 ms before it is compared, so a release
                // 640 ms after the press counts as 600. With budget 600 and scrollOffset 300,
                // 600–750 lands in this first branch (flipped false), 751–900 in the next (flipped
                // true), under 600 counts as early and over 900 disqualifies. scrollOffset / 2 is
                // integer division, so an odd offset rounds the midpoint down.
                long skillTiming = (System.currentTimeMillis() - startTime) + -40L;
                // released within the first half of the timing window
                if(budget <= skillTiming && skillTiming <= budget + scrollOffset / 2)
                {
                    flipped = false;
                    assignCardType(selectedIndex);
                    units[selectedIndex].setState((byte)3);
                    bonusFlag = false;
                    disqualified = false;
                } else
                // released within the second half of the timing window
                if(skillTiming > budget + scrollOffset / 2 && skillTiming <= budget + scrollOffset)
                {
                    flipped = true;
                    assignCardType(selectedIndex);
                    units[selectedIndex].setState((byte)3);
                    bonusFlag = false;
                    disqualified = false;
                } else
                if(budget > skillTiming)
                {
                	// released too early
                    beginDefaultAction(true, (byte)0);
                    units[selectedIndex].setDirection((byte)0);
                    units[selectedIndex].steerTo(cursor.position);
                    bonusFlag = true;
                    frameCount = 0;
                } else
                {
                    disqualified = true;
                    flipped = true;
                    assignCardType(selectedIndex);
                    units[selectedIndex].setState((byte)3);
                    bonusFlag = true;
                }
                clearTimers();
            }
        } else
        if(keys[0] == -1 || keys[0] == -2)
            menu.handleInput(keys);
        if(input.state == 11)
        {
            if(selectedIndex == -1)
            {
                clearTimers();
            } else
            {
                // && binds before ||, so input.state != 27 only guards state 14; states 0, 1 and
                // 13 pass on their own. Inside this branch input.state is 11, so that check always
                // holds.
                if(units[selectedIndex].getState() == 0 || units[selectedIndex].getState() == 1 || units[selectedIndex].getState() == 13 || units[selectedIndex].getState() == 14 && input.state != 27)
                {
                    for(int j = 0; j < keys.length; j++)
                        switch(keys[j])
                        {
                        case -5: 
                            if(moving && cursor.moveMode == 0 && timing && cursor.state != 7)
                            {
                                long skillTiming = (System.currentTimeMillis() - startTime) + -40L;
                                blockedByUnit = true;
                                // Difficulty 3 never opens a budget window and falls to the
                                // tap/hold rule below. A release before the budget also falls
                                // there instead of counting as early.
                                if(difficulty != 3 && budget <= skillTiming)
                                {
                                	if(budget <= skillTiming && skillTiming <= budget + scrollOffset / 2)
                                    {
                                        flipped = false;
                                        assignCardType(selectedIndex);
                                        units[selectedIndex].setState((byte)3);
                                    } else 
                                    if(skillTiming > budget + scrollOffset / 2 && skillTiming <= budget + scrollOffset)
                                    {
                                        flipped = true;
                                        assignCardType(selectedIndex);
                                        units[selectedIndex].setState((byte)3);
                                    } else
                                    {
                                    	// released too late
                                        disqualified = true;
                                        flipped = true;
                                        assignCardType(selectedIndex);
                                        units[selectedIndex].setState((byte)3);
                                    }
                                } else
                                {
                                    // A release within 350 ms is a tap. With confirmed set it
                                    // commits to activeSlot, and if the cursor is aimed the
                                    // selection moves to that unit with state reset to 0.
                                    if(System.currentTimeMillis() - startTime <= 350L)
                                    {
                                        if(confirmed)
                                        {
                                            commitMove(cursor.facing, activeSlot, false, false);
                                            if(cursor.aimed)
                                            {
                                                selectedIndex = activeSlot;
                                                units[activeSlot].setState((byte)0);
                                            }
                                        } else
                                            beginDefaultAction(true, units[selectedIndex].direction);
                                        confirmed = false;
                                    } else
                                    if(blockedLeft)
                                    {
                                        commitMove(cursor.facing, activeSlot, false, false);
                                        if(cursor.aimed)
                                        {
                                            selectedIndex = activeSlot;
                                            units[activeSlot].setState((byte)0);
                                        }
                                    } else
                                        beginDefaultAction(false, units[selectedIndex].direction);
                                    blockedLeft = false;
                                }
                                // Clearing budgetSet lets the next press recompute the budget from
                                // the unit's current coordinate.
                                budgetSet = false;
                            }
                            clearTimers();
                            break;

                        default:
                            break;
                        }

                    if(units[selectedIndex].hasNoKeys())
                        units[selectedIndex].slowed = true;
                } else
                if(units[selectedIndex].getState() == 21)
                {
                }
            }
        } else
        if(input.state == 14 && abilityReady)
        {
            if(keys[0] == -5 && abilityPending)
            {
                // A tap within 350 ms hits (button state 12 and a vehicle pick); a longer hold
                // misses with state 11. Both count as an action and use up abilityReady.
                if(System.currentTimeMillis() - startTime <= 350L)
                {
                    actionCount++;
                    buttons[0].setState((byte)12);
                    abilityReady = false;
                    abilityHit = true;
                    pickVehicle(0, activeSlot);
                } else
                {
                    actionCount++;
                    buttons[0].setState((byte)11);
                    abilityReady = false;
                    abilityHit = false;
                }
                abilityPending = false;
                clearTimers();
            }
        } else
        if(input.state == 32 || input.state == 33)
            menu.disableArrow(keys[0]);
        for(int i = 0; i < keys.length; i++)
        {
            switch(keys[i])
            {
            case 49: // '1'
            case 51: // '3'
            case 55: // '7'
            case 57: // '9'
            case -4: // '\uFFFC'
            case -3: // '\uFFFD'
            case -2: // '\uFFFE'
            case -1: // '\uFFFF'
                // Releasing a direction key clears its bit on every unit. j runs 0..7, so
                // Player.directionCodes needs at least 8 entries, and all 20 unit slots must be
                // filled or the inner loop throws.
                for(int j = 0; j <= 7; j++)
                {
                    if(keys[i] != Player.directionCodes[j])
                        continue;
                    for(int m = 0; m < units.length; m++)
                        units[m].setKeyBit((byte)j, 0, false);

                    break;
                }

                break;
            }
        }
    }
    
    public final void onPress(int[] keys)
    {
        if(!paused)
        {
            if(input.state == 37)
            {
                if((input.currentActionCode() == 41 || input.currentActionCode() == 43) && keys[0] == -5)
                {
                    if(!canUseItem)
                    {
                        // Difficulty 3 starts no timer, yet canUseItem is still set, so the press
                        // is consumed.
                        difficulty = chooseAiAction(selectedIndex);
                        if(difficulty != 3)
                        {
                            startTime = System.currentTimeMillis();
                            duration = 1000L;
                            timing = true;
                            if(!budgetSet)
                            {
                                // Budget in ms is coordinate 2 × 1000 / maxDamage, multiplied
                                // before dividing so only the final result is truncated; e.g. 600
                                // × 1000 / 1200 = 500. maxDamage must be nonzero, and a coordinate
                                // above 2,147,483 overflows the int product. budgetSet keeps the
                                // first value until a release clears it.
                                budget = (units[selectedIndex].currentPos[2] * 1000) / maxDamage;
                                budgetSet = true;
                                // scrollOffset is only set here; the field press path below reuses
                                // whatever value it last held.
                                scrollOffset = 300;
                            }
                        }
                        canUseItem = true;
                        frameCount = 0;
                        drawLabelsSlot((String)null, (String)null);
                    }
                }
            } else
            if(input.state == 39)
            {
                if((input.currentActionCode() == 62 || input.currentActionCode() == 64) && keys[0] == -5)
                {
                    if(!canUseItem)
                    {
                        startTime = System.currentTimeMillis();
                        duration = 700L;
                        timing = true;
                        canUseItem = true;
                    }
                }
            } else
            if(input.state == 38)
            {
                if(input.currentActionCode() == 51 && keys[0] == -5)
                {
                    if(!canUseItem)
                    {
                        // Two presses are needed: the first moves lastDirection 1→2 and sets
                        // phaseTimer to 8 without consuming the item, and the second sends the
                        // unit to the cursor and sets canUseItem.
                        if(lastDirection == 1)
                        {
                            lastDirection = 2;
                            phaseTimer = 8;
                        } else
                        if(lastDirection == 2)
                        {
                            units[selectedIndex].setGoalPos(cursor.position);
                            units[selectedIndex].setState((byte)1);
                            lastDirection = 3;
                            canUseItem = true;
                        }
                        frameCount = 0;
                        drawLabelsSlot((String)null, (String)null);
                    }
                }
            } else
            if(input.state == 40 && (input.currentActionCode() == 72 || input.currentActionCode() == 74) && keys[0] == -5 && !canUseItem)
            {
                int distance;
                // Squared distances avoid a square root: 122500 is 350² and 302500 is 550².
                // Exactly 122500 takes the near branch, and anything past 550 does nothing but
                // still sets canUseItem, so the press is spent.
                if((distance = cursor.distanceSquared(units[selectedIndex].currentPos, units[cursor.facing].currentPos)) <= 122500)
                {
                    units[selectedIndex].setState((byte)22);
                    resolvePending(selectedIndex);
                    cursor.setPosition(units[selectedIndex].currentPos);
                } else
                if(distance >= 122500 && distance <= 302500)
                {
                    pushUnit(units[selectedIndex], units[cursor.facing]);
                    if(!blockedByUnit && cursor.state != 7)
                    {
                        units[selectedIndex].setState((byte)22);
                        // units[10] is the first slot of the second side.
                        performAttack(units[selectedIndex], units[10], order[units[selectedIndex].cooldown]);
                    }
                    vibrate2();
                    units[selectedIndex].setState((byte)29);
                }
                canUseItem = true;
                frameCount = 0;
            }
            if(fadeDone)
            {
                if(input.state == 11 && selectedIndex != -1)
                {
                    for(int i = 0; i < keys.length; i++)
                        if(keys[i] == 42)
                        {
                            // Key 42 ('*') queues a move when the cursor is in state 6 with move
                            // mode 1, or an attack in state 7 or 0 with a nonzero move mode.
                            if(cursor.moveMode == 1 && cursor.state == 6)
                            {
                                queuedUnitIndex = selectedIndex;
                                moveQueued = true;
                            } else
                            if(cursor.moveMode != 0 && (cursor.state == 7 || cursor.state == 0))
                            {
                                queuedUnitIndex = selectedIndex;
                                attackQueued2 = true;
                            }
                            break;
                        }

                    if(cursor.state == 6 && cursor.moveMode == 1 && units[selectedIndex].getState() != 29)
                    {
                        for(int l = 0; l < keys.length; l++)
                            if(keys[l] == -5)
                            {
                                int distance = 0;
                                if((distance = cursor.distanceSquared(units[selectedIndex].currentPos, units[cursor.facing].currentPos)) <= 122500)
                                {
                                    units[selectedIndex].setState((byte)22);
                                    moveResult = tryAttack(units[selectedIndex], units[cursor.facing], order[units[selectedIndex].cooldown], selectedIndex, false);
                                } else
                                if(distance >= 122500 && distance <= 302500)
                                {
                                    vibrate2();
                                    pushUnit(units[selectedIndex], units[cursor.facing]);
                                    if(!blockedByUnit)
                                        moveResult = tryAttack(units[selectedIndex], units[cursor.facing], order[units[selectedIndex].cooldown], selectedIndex, true);
                                    units[selectedIndex].setState((byte)29);
                                }
                                break;
                            }

                    }
                    // As above, && binds first: animStep == 0 and input.state == 11 only constrain
                    // state 14, while states 0, 1 and 13 always enter.
                    if(units[selectedIndex].getState() == 0 || units[selectedIndex].getState() == 1 || units[selectedIndex].getState() == 13 || units[selectedIndex].getState() == 14 && units[selectedIndex].animStep == 0 && input.state == 11)
                    {
                        for(int i1 = 0; i1 < keys.length; i1++)
                        {
                            switch(keys[i1])
                            {
                            case 49: // '1'
                            case 51: // '3'
                            case 55: // '7'
                            case 57: // '9'
                            case -4: // '\uFFFC'
                            case -3: // '\uFFFD'
                            case -2: // '\uFFFE'
                            case -1: // '\uFFFF'
                                for(int n = 0; n <= 7; n++)
                                {
                                    if(keys[i1] != Player.directionCodes[n])
                                        continue;
                                    units[selectedIndex].setState((byte)1);
                                    units[selectedIndex].slowed = false;
                                    break;
                                }

                                break;
                            }
                        }

                        if(moving && cursor.moveMode == 0 && !timing && cursor.state != 7)
                        {
                            for(int j1 = 0; j1 < keys.length; j1++)
                            {
                                if(keys[j1] != -5)
                                    continue;
                                // startTime is taken before chooseAiAction so the window measures
                                // from the key press.
                                startTime = System.currentTimeMillis();
                                difficulty = chooseAiAction(selectedIndex);
                                if(difficulty != 3)
                                {
                                    duration = 1000L;
                                    if(!budgetSet)
                                    {
                                        budget = (units[selectedIndex].currentPos[2] * 1000) / maxDamage;
                                        budgetSet = true;
                                        // beginAttackPhase runs only when the budget is first
                                        // computed, not on every press.
                                        beginAttackPhase();
                                    }
                                } else
                                {
                                    duration = 700L;
                                }
                                timing = true;
                                break;
                            }
                        }
                    }
                } else
                if(input.state != 21 && input.state != 42 && input.state != 43)
                {
                    if(input.state != 20 && input.state != 28)
                    {
                        if(input.state == 14 && abilityReady)
                        {
                            if(keys[0] == -5)
                            {
                                startTime = System.currentTimeMillis();
                                timing = true;
                                duration = 700L;
                                abilityPending = true;
                            } else
                            if(keys[0] == 42)
                            {
                            	advanceTurn();
                            }
                        } else
                        if(input.state == 35)
                        {
                            if(menuState == 0)
                                if(keys[0] == -5)
                                {
                                	pickEnemy();
                                    units[currentUnitIndex].setState(lastUnitState);
                                    commandCount++;
                                    // After restoring the saved state, 25 becomes 20 and 24
                                    // becomes 23, and the result is saved for the next command.
                                    if(units[currentUnitIndex].getState() == 25)
                                        units[currentUnitIndex].setState((byte)20);
                                    else
                                    if(units[currentUnitIndex].getState() == 24)
                                        units[currentUnitIndex].setState((byte)23);
                                    lastUnitState = units[currentUnitIndex].getState();
                                } else
                                if(keys[0] == 42)
                                	beginAttackPhase();

                        } else
                        if(input.state == 1)
                        {
                            if((input.currentActionCode() == 0 || input.currentActionCode() == 16) && abilityArgs != null && (keys[0] == -1 || keys[0] == -2))
                                menu.handleKey((CupScreen)super.canvas, keys[0], abilityArgs, true);
                        }
                    } else
                    if(getSelectedUnit().startDirection == 0 && lastDirection != 20 && lastDirection != 3 && lastDirection != 11)
                        if(keys[0] == -5)
                        {
                            if(attackPhase == 2)
                                advanceState();
                            else
                            {
                                lastDirection = 10;
                                advanceState();
                            }
                        } else
                        if(keys[0] == 42 && lastDirection != 2)
                        {
                            // Difficulty 3 cycles attackPhase over 0–1 and others over 0–2;
                            // reaching 2 advances the state at once instead of picking a target
                            // slot.
                            if(difficulty == 3)
                                attackPhase = (attackPhase + 1) % 2;
                            else
                                attackPhase = (attackPhase + 1) % 3;
                            lastDirection = 0;
                            if(attackPhase == 2)
                                advanceState();
                            else
                                activeSlot = computeDistance(getSelectedUnit().startDirection, getSelectedUnit().currentPos, 100, attackPhase);
                        }
                } else
                if(getSelectedUnit().startDirection == 0)
                {
                    if(keys[0] == -5)
                        advanceState();
                } else
                if(getSelectedUnit().startDirection == 1 && lastDirection == 30)
                    for(int k1 = 0; k1 < keys.length; k1++)
                    {
                        // All four button bits of the active team are cleared once per key batch
                        // before any key sets them. Fire picks bit 0 or 1 with even odds, and the
                        // two direction keys also set bit 2 or 3.
                        if(k1 == 0)
                            for(int l1 = 0; l1 <= 3; l1++)
                                buttons[getSelectedUnit().startDirection].setKeyBit((byte)l1, 0, false);

                        switch(keys[k1])
                        {
                        case -5:
                            if(CupScreen.randomInt(2) == 0)
                                buttons[getSelectedUnit().startDirection].setKeyBit((byte)0, 0, true);
                            else
                                buttons[getSelectedUnit().startDirection].setKeyBit((byte)1, 0, true);
                            break;

                        case -4: // '\uFFFC'
                            buttons[getSelectedUnit().startDirection].setKeyBit((byte)2, 0, true);
                            if(CupScreen.randomInt(2) == 0)
                                buttons[getSelectedUnit().startDirection].setKeyBit((byte)0, 0, true);
                            else
                                buttons[getSelectedUnit().startDirection].setKeyBit((byte)1, 0, true);
                            break;

                        case -3: // '\uFFFD'
                            buttons[getSelectedUnit().startDirection].setKeyBit((byte)3, 0, true);
                            if(CupScreen.randomInt(2) == 0)
                                buttons[getSelectedUnit().startDirection].setKeyBit((byte)0, 0, true);
                            else
                                buttons[getSelectedUnit().startDirection].setKeyBit((byte)1, 0, true);
                            break;
                        }
                    }

            }
            if(input.state != 11 && forwardInput)
                menu.handleInput(keys);
        } else
        if(input.state == 32)
        {
            menu.enableArrow(keys[0]);
            // Rankings are copied so handleKey works on a separate array. Its result is written
            // back only for the four keys listed.
            int playerNames[] = new int[((CupScreen)super.canvas).getRankings().length];
            System.arraycopy(((CupScreen)super.canvas).getRankings(), 0, playerNames, 0, playerNames.length);
            if(keys[0] == -1 || keys[0] == -2 || keys[0] == -5 || keys[0] == 42)
            {
                currentLayout = menu.handleKey((CupScreen)super.canvas, keys[0], playerNames, true);
                ((CupScreen)super.canvas).setRankings(currentLayout);
            }
        } else
        if(input.state == 33)
        {
            menu.enableArrow(keys[0]);
            menu.pressKey((CupScreen)super.canvas, keys[0]);
        } else
        if(!forced && !commandPending)
        {
            // navigate returns the row under the cursor, and rowTypes chooses what fire does
            // there: 0 resumes, 1 opens the ranking page, 2 and 3 toggle by slot value, 4 opens a
            // confirmation.
            int pageIndex = menu.navigate(keys[0]);
            lastKeyAction = input.state;
            if(menu.rowTypes[pageIndex] == 0)
            {
                if(keys[0] == -5)
                {
                    if(!input.paused)
                        input.resumeTimer();
                    paused = false;
                    input.setState(lastKeyAction);
                    syncTurns();
                    drawLabelsSlot(CupScreen.titleText, pendingText);
                    frameCount = 0;
                }
            } else
            if(menu.rowTypes[pageIndex] == 1)
            {
                if(keys[0] == -5)
                {
                    if(input.state != 32)
                        input.setState((byte)32);
                    if(helpShown)
                    {
                        attackRolls = menu.loadPage((CupScreen)super.canvas, ((CupScreen)super.canvas).getLineupNames(), ((CupScreen)super.canvas).getRankings(), menu.maxValue, 0, true, true);
                        helpShown = false;
                    } else
                    {
                        menu.loadPage((CupScreen)super.canvas, ((CupScreen)super.canvas).getLineupNames(), ((CupScreen)super.canvas).getRankings(), menu.maxValue, 0, true, true);
                    }
                    drawLabelsSlot(CupScreen.titleText, null);
                }
            } else
            if(menu.rowTypes[pageIndex] == 2)
            {
                if(menu.getSlotsTable()[pageIndex][0] == 0)
                    ((CupScreen)super.canvas).setSound(true);
                else
                if(menu.getSlotsTable()[pageIndex][0] == 1)
                    ((CupScreen)super.canvas).setSound(false);
            } else
            if(menu.rowTypes[pageIndex] == 3)
            {
                if(menu.getSlotsTable()[pageIndex][0] == 0)
                    ((CupScreen)super.canvas).progressFlag = true;
                else
                if(menu.getSlotsTable()[pageIndex][0] == 1)
                    ((CupScreen)super.canvas).progressFlag = false;
            } else
            if(menu.rowTypes[pageIndex] == 4 && keys[0] == -5)
            {
                commandPending = true;
                drawLabelsSlot(CupScreen.secondaryButtonText, CupScreen.helpText);
            }
        }
        for(int i2 = 0; i2 < keys.length; i2++)
        {
            switch(keys[i2])
            {
            case 49: // '1'
            case 51: // '3'
            case 55: // '7'
            case 57: // '9'
            case -4: // '\uFFFC'
            case -3: // '\uFFFD'
            case -2: // '\uFFFE'
            case -1: // '\uFFFF'
                for(int k2 = 0; k2 <= 7; k2++)
                {
                    if(keys[i2] != Player.directionCodes[k2])
                        continue;
                    // The same loop on press sets the bit on all 20 units from the canvas key
                    // states, so every slot must be non-null here too.
                    for(int i3 = 0; i3 < units.length; i3++)
                        units[i3].setKeyBit((byte)k2, ((GameCanvas)super.canvas).getKeyStates(), true);

                    break;
                }

                break;
            }
        }

        // Only while paused with debugMode set, '1' and '3' add an entry labelled "CHEAT" for
        // side 0 or 1.
        if(paused && debugMode) //CHEATS
            if(keys[0] == 49)
                ((CupScreen)super.canvas).addEvent(0, 0, input.timeLabel, "CHEAT");
            else
            if(keys[0] == 51)
                ((CupScreen)super.canvas).addEvent(1, 10, input.timeLabel, "CHEAT");
    }
}
