/*
 * Moves a ball's [x, height, z] position through flight, bounce, carried and pursuit states. The
 * start methods and moveTo set flags and hand a destination and duration to a Mover2. update then
 * copies the mover's current or next point into position, or runs the bounce itself. updateFlight
 * tests that point against Arena goal and pitch sizes to count net hits, snap to the goal edge,
 * steer, or mark the ball out of play. held and follow are static, so every instance reads and
 * writes the same two flags.
 */
package unnamed;

/**
 * Drives the ball through a state machine that update() steps once per tick. The states
 * used here are 1 and 2 (flight read from the mover), 3, 4 and 5 (bounce down), 6 (attached to an
 * animation), 7 (pursuit), 8 (finished) and 9 (follow a path to the mover target).
 */
public final class ChaseController {
    /**
     * Used by applyStep: 50 added to x (subtracted when sign is 3), 230 added to height, and 20
     * taken off z.
     */
    private final int[] offsets = {50, 230, 20};
    /**
     * Set in state 3 to half the current height. States 5 and 4 then fall to the ground and rise
     * back to it.
     */
    private int peakHeight;
    private Mover2 mover;
    public int state = 0;
    /**
     * Steering retries toward the low-z end (frontRetries) and the high-z end (backRetries).
     * Further retries stop once either counter reaches 2.
     */
    private int frontRetries;
    private int backRetries;
    /**
     * Index 1 is height; distanceSquared and the pitch checks use indices 0 and 2.
     */
    public int[] position = new int[3];
    public byte ownerTeam = -1;
    public byte ownerIndex = -1;
    public byte actionCode;
    /**
     * When false, update counts idleTicks and sets it back to true on the 21st call.
     */
    public boolean ready = true;
    public static boolean held = false;
    public boolean aimed = false;
    public static boolean follow = false;
    /**
     * Indexed by the carrier's action (0 to 7) in updateAnimation and added to the carrier's
     * position.
     */
    public static final int[][] offsetTable = {
        {0, 0, -45},
        {0, 0, 20},
        {125, 0, -30},
        {-125, 0, -30},
        {0, 0, -45},
        {0, 0, -20},
        {0, 0, -20},
        {0, 0, -45}
    };
    public final int[] size = {50, 50};
    private byte blinkCount = 0;
    private boolean blinking;
    /**
     * Index into the players array passed to update while in state 7.
     */
    public int targetIndex;
    /**
     * 0 or 3 run the goal-mouth checks in updateFlight, 4 runs the clearance check, and other
     * values end or redirect the flight.
     */
    public byte phase;
    public byte attackingTeam = 1;
    private int idleTicks = 0;
    public boolean pulled = false;
    public boolean outOfPlay = false;
    private boolean hunting;
    /**
     * Snapshot of position at the start of a move. updatePursuit shifts destination by the
     * distance travelled since then.
     */
    private int[] startPosition = new int[3];
    private boolean forced = false;
    public boolean canFlee = true;
    public byte speed;
    /**
     * Counts goal crossings. netHit is raised only while this is 0, and resetNetHits clears it.
     */
    private int netHits = 0;
    public boolean netHit = false;
    /**
     * How far beyond the pitch the ball may go before it is out of play: 400 in x, 500 in z.
     */
    private final int[] clearance = {400, 500};
    private int[] destination = new int[3];
    private int detourDistance = 1300;
    /**
     * 150 when Arena.shotOutcome is 0, otherwise 0. It widens each goal-end band in updateFlight
     * toward the centre.
     */
    private int margin;
    /**
     * Raised when the ball enters a goal-end band outside the mouth. While nonzero, the first
     * check in updateFlight can force a state 3 bounce at the goal edge.
     */
    private int stuckCount = 0;
    private int[] lastPosition = new int[3];
    /**
     * Starts at -200 so the first stuck comparison in state 7 cannot match.
     */
    private int[] prevPosition = {-200, -200, -200};

    public ChaseController(int[] pos, Mover2 mover) {
        setPosition(pos);
        this.mover = mover;
    }

    /**
     * Copies pos.length values, so pos must not have more than 3 entries.
     */
    public final void setPosition(int[] pos) {
        for (int i = 0; i < pos.length; i++) {
            this.position[i] = pos[i];
        }
    }

    public final void resetNetHits() {
        this.netHits = 0;
    }

    public final void clearNetHit() {
        this.netHit = false;
    }

    /**
     * Ignores height. For (0, _, 0) and (3, _, 4) it returns 25. Each axis difference must stay
     * below about 46340 for the int result to hold.
     */
    public final int distanceSquared(int[] a, int[] b) {
        int dx = Math.abs(a[0] - b[0]);
        int dz = Math.abs(a[2] - b[2]);
        return dx * dx + dz * dz;
    }

    /**
     * Shifts x and z together by the same signed amount and keeps the height. The amount is 20 *
     * randomInt(10) plus 200 when direct and plus 500 otherwise; a random draw of 3 gives 260 or
     * 560.
     */
    private void chooseDestination(int[] pos, boolean direct) {
        if (direct) {
            if (CupScreen.randomInt(2) == 0) {
                destination[0] = pos[0] + CupScreen.randomInt(10) * 20 + 200;
                destination[1] = pos[1];
                destination[2] = pos[2] + CupScreen.randomInt(10) * 20 + 200;
            } else {
                destination[0] = pos[0] - (CupScreen.randomInt(10) * 20 + 200);
                destination[1] = pos[1];
                destination[2] = pos[2] - (CupScreen.randomInt(10) * 20 + 200);
            }
        } else if (CupScreen.randomInt(2) == 0) {
            destination[0] = pos[0] + CupScreen.randomInt(10) * 20 + 500;
            destination[1] = pos[1];
            destination[2] = pos[2] + CupScreen.randomInt(10) * 20 + 500;
        } else {
            destination[0] = pos[0] - (CupScreen.randomInt(10) * 20 + 500);
            destination[1] = pos[1];
            destination[2] = pos[2] - (CupScreen.randomInt(10) * 20 + 500);
        }
    }

    /**
     * Places destination 4500 from pos: direction 0 is -z, 1 is +z, 2 is +x, and anything else is
     * -x.
     */
    private void offsetDestination(int[] pos, byte direction) {
        System.arraycopy(pos, 0, destination, 0, destination.length);
        if (direction == 0) {
            destination[2] -= 4500;
        } else if (direction == 1) {
            destination[2] += 4500;
        } else if (direction == 2) {
            destination[0] += 4500;
        } else {
            destination[0] -= 4500;
        }
    }

    public final boolean isNearGoalMouth() {
        // Passes when x lies within the goal width plus 200 each side of the pitch's x centre, and
        // height is at most half of goalSize[1].
        if (position[0] >= Arena.PITCH_SIZE[0] / 2 - Arena.goalSize[0] / 2 - 200 && position[0] <= Arena.PITCH_SIZE[0] / 2 + Arena.goalSize[0] / 2 + 200 && position[1] <= Arena.goalSize[1] / 2 && position[1] <= Arena.goalSize[1] / 2) {
            return true;
        }
        return false;
    }

    /**
     * Copies pos, then moves it detourDistance (1300) along the direction. If the ball's own
     * position is near the goal mouth and within goalSize[1] + 500 of the end it is heading for, x
     * is first reset: two draws in three pick a side two goal widths off centre (chosen by
     * comparing position[2] with half of PITCH_SIZE[0]), otherwise the centre.
     */
    private void chooseDetourDestination(int[] pos, byte direction) {
        System.arraycopy(pos, 0, destination, 0, destination.length);
        if (isNearGoalMouth() && ((position[2] <= Arena.goalSize[1] + 500 && direction == 0) || (position[2] >= Arena.PITCH_SIZE[1] - (Arena.goalSize[1] + 500) && direction == 1))) {
            if (CupScreen.randomInt(3) != 0) {
                if (position[2] <= Arena.PITCH_SIZE[0] / 2) {
                    destination[0] = Arena.PITCH_SIZE[0] / 2 - Arena.goalSize[0] * 2;
                } else {
                    destination[0] = Arena.PITCH_SIZE[0] / 2 + Arena.goalSize[0] * 2;
                }
            } else {
                destination[0] = Arena.PITCH_SIZE[0] / 2;
            }
        }
        if (direction == 0) {
            destination[2] -= detourDistance;
        } else if (direction == 1) {
            destination[2] += detourDistance;
        } else if (direction == 2) {
            destination[0] += detourDistance;
        } else {
            destination[0] -= detourDistance;
        }
    }

    /**
     * Releases ownership and launches. A detour uses the short mover call with duration 150, and
     * useDirect lowers the destination height to -400. Otherwise follow is set and the destination
     * is 4500 away, so the duration is the x + z distance over 5: 900 for a straight 4500 run.
     */
    public final void startMove(int[] pos, byte direction, boolean useDetour, boolean useDirect) {
        System.arraycopy(this.position, 0, this.startPosition, 0, this.startPosition.length);
        this.hunting = useDetour;
        this.aimed = true;
        this.ready = true;
        this.ownerTeam = -1;
        follow = false;
        this.forced = false;
        this.pulled = false;
        if (useDetour) {
            chooseDetourDestination(pos, direction);
           if(useDirect) destination[1]=-400;
            mover.startMove(this.position, this.destination, 150, false, false);
        } else {
            follow = true;
            offsetDestination(pos, direction);
            mover.startMove(this.position, this.destination, (Math.abs(this.position[0] - this.destination[0]) + Math.abs(this.position[2] - this.destination[2])) / 5, 90, true, this.aimed, 170);
        }
    }

    /**
     * With sign 3 and delta x 10, x drops by 60; any other sign adds 60.
     */
    public final void applyStep(int[] delta, int sign) {
        if (sign == 3) {
            position[0] -= delta[0] + offsets[0];
        } else {
            position[0] += delta[0] + offsets[0];
        }
        position[1] += delta[1] + offsets[1];
        position[2] -= offsets[2];
    }

    /**
     * forced makes state 7 read mover.currentPosition directly instead of running updatePursuit.
     * The duration is the x + z distance over 5 plus 500.
     */
    public final void moveTo(int[] target, int index) {
        this.ready = true;
        this.aimed = false;
        this.forced = true;
        this.targetIndex = index;
        mover.startMove(this.position, target, (Math.abs(this.position[0] - target[0]) + Math.abs(this.position[2] - target[2])) / 5 + 500, 90, true, false, 170);
        held = false;
    }

    /**
     * useDirect aims at a random point near the player (offset base 200 when useDetour, 500
     * otherwise), drops ownership and sets the player's state to 0. Without it, the ball heads for
     * the player's current position. In the non-detour direct case the duration is still measured
     * to the player, not to the chosen point.
     */
    public final void startMoveToTarget(Player target, int index, boolean useDetour, boolean useDirect) {

        System.arraycopy(this.position, 0, this.startPosition, 0, this.startPosition.length);
        this.targetIndex = index;
        this.aimed = useDirect;
        follow = false;
        this.ready = true;
        this.forced = false;
        this.pulled = false;
        this.hunting = useDetour;
        if (useDetour) {
            if (useDirect) {
                chooseDestination(target.currentPos, useDetour);
                mover.startMove(this.position, this.destination, 150, false, false);
                this.ownerTeam = -1;
                target.setState((byte) 0);
            } else {
                mover.startMove(this.position, target.currentPos, 150, true, false);
            }
        } else {
            if (useDirect) {
                chooseDestination(target.currentPos, useDetour);
                follow = true;
                mover.startMove(this.position, this.destination, (Math.abs(this.position[0] - target.currentPos[0]) + Math.abs(this.position[2] - target.currentPos[2])) / 5, 90, true, this.aimed, 170);
                this.ownerTeam = -1;
                target.setState((byte) 0);
            } else {
                mover.startMove(this.position, target.currentPos, (Math.abs(this.position[0] - target.currentPos[0]) + Math.abs(this.position[2] - target.currentPos[2])) / 5, 90, true, this.aimed, 170);
            }
        }
        held = false;
    }

    /**
     * updateFlight allows at most two steering retries per end until these counters are cleared here.
     */
    public final void resetCounters() {
        this.frontRetries = 0;
        this.backRetries = 0;
        // Clearing stuckCount also stops the forced edge snap at the start of updateFlight.
        this.stuckCount = 0;
    }

    /**
     * pos is the mover's point for this tick and mode is the speed value passed by update. The
     * checks order is: the stuck snap, then the goal-end bands (z within margin of the shotTargets
     * end depths), then the clearance box for every other point.
     */
    public final void updateFlight(int[] pos, byte mode) {
        if (Arena.shotOutcome == 0) {
            margin = 150;
        } else {
            margin = 0;
        }
        // Forces a bounce and flags netHit if no hit has been counted yet, snapping to the near or
        // far edge depending on the half of the pitch. There is no return here, so the band checks
        // below still run.
        if (stuckCount != 0 && (pos[2] >= -(Arena.goalSize[2] - 100) || pos[2] <= Arena.PITCH_SIZE[1] + Arena.goalSize[2] - 100)) {
            state = 3;
            if (netHits == 0) {
                netHit = true;
            }
            if (pos[2] <= Arena.PITCH_SIZE[1] / 2) {
                setPosition(mover.pointOnEdge(-Arena.goalSize[2], pos[0]));
            } else {
                setPosition(mover.pointOnEdge(Arena.PITCH_SIZE[1] + Arena.goalSize[2], pos[0]));
            }
        }
        if (pos[2] <= Arena.shotTargets[1][0][2] + margin || pos[2] >= Arena.shotTargets[0][0][2] - margin) {
            if (phase == 0 || phase == 3) {
                // The mouth reaches 20 beyond each post, (goalSize[0] + 40) / 2 either side of the
                // x centre. Height must be under goalSize[1] or on the ground.
                if (pos[0] >= (Arena.PITCH_SIZE[0] - Arena.goalSize[0] - 40) / 2 && pos[0] <= (Arena.PITCH_SIZE[0] + Arena.goalSize[0] + 40) / 2 && (pos[1] <= Arena.goalSize[1] || pos[1] == 0)) {
                    // Crossing the line counts a net hit, raises netHit only on the first hit,
                    // snaps to the edge and starts the state 3 bounce.
                    if (pos[2] <= -Arena.goalSize[2]) {
                        if (netHits == 0) {
                            netHit = true;
                        }
                        netHits++;
                        state = 3;
                        setPosition(mover.pointOnEdge(-Arena.goalSize[2], pos[0]));
                        return;
                    } else if (pos[2] >= Arena.PITCH_SIZE[1] + Arena.goalSize[2]) {
                        if (netHits == 0) {
                            netHit = true;
                        }
                        netHits++;
                        state = 3;
                        setPosition(mover.pointOnEdge(Arena.PITCH_SIZE[1] + Arena.goalSize[2], pos[0]));
                        return;
                    } else {
                        setPosition(pos);
                        return;
                    }
                } else {
                    // Inside a goal-end band but outside the mouth, the ball is steered or ended.
                    stuckCount++;
                    if ((this.frontRetries <= 1 || this.backRetries <= 1) && pos[1] <= 20) {
                        mover.setTarget(1, 50);
                    }
                    // Low-z end. A state 1 ball on the ground past -100 finishes. Otherwise it is
                    // re-aimed just inside the goal depth at half the target height over 50 ticks.
                    // Other states get retries of 175 while both counters are under 2, then bounce
                    // at the edge.
                    if (pos[2] <= Arena.shotTargets[1][0][2]) {
                        if (state == 1) {
                            if (pos[1] == 0 && pos[2] <= -100) {
                                state = 8;
                            } else {
                                mover.startMove(pos, new int[]{mover.target[0], mover.target[1] / 2, -Arena.goalSize[2] + 10}, 50, false, true);
                            }
                        } else if (this.backRetries < 2 && this.frontRetries < 2) {
                            this.frontRetries++;
                            mover.startMove(pos, new int[]{mover.target[0], mover.target[1] / 2, -Arena.goalSize[2] + 10}, 175, false, true);
                        } else {
                            state = 3;
                            if (pos[2] <= Arena.PITCH_SIZE[1] / 2) {
                                setPosition(mover.pointOnEdge(-Arena.goalSize[2], pos[0]));
                            } else {
                                setPosition(mover.pointOnEdge(Arena.PITCH_SIZE[1] + Arena.goalSize[2], pos[0]));
                            }
                        }
                    } else if (state == 1) {
                        // High-z end mirrors the low end but keeps the full target height.
                        if (pos[1] == 0 && pos[2] >= Arena.PITCH_SIZE[1] + 100) {
                            state = 8;
                        } else {
                            mover.startMove(pos, new int[]{mover.target[0], mover.target[1], Arena.PITCH_SIZE[1] + Arena.goalSize[2]}, 50, false, true);
                        }
                    } else if (this.backRetries < 2 && this.frontRetries < 2) {
                        this.backRetries++;
                        mover.startMove(pos, new int[]{mover.target[0], mover.target[1], Arena.PITCH_SIZE[1] + Arena.goalSize[2]}, 175, false, true);
                    } else {
                        state = 3;
                        if (pos[2] <= Arena.PITCH_SIZE[1] / 2) {
                            setPosition(mover.pointOnEdge(-Arena.goalSize[2], pos[0]));
                        } else {
                            setPosition(mover.pointOnEdge(Arena.PITCH_SIZE[1] + Arena.goalSize[2], pos[0]));
                        }
                    }
                }
                setPosition(pos);
                return;
            } else if (phase == 4) {
                // Leaving the clearance box (400 beyond the arena in x, 500 in z) marks the ball
                // out of play and ends it; otherwise the position follows.
                if (pos[2] <= -clearance[1] || pos[2] >= Arena.PITCH_SIZE[1] + clearance[1] || pos[0] <= -clearance[0] || pos[0] >= Arena.PITCH_SIZE[0] + clearance[0]) {
                    outOfPlay = true;
                    state = 8;
                } else {
                    setPosition(pos);
                }
                return;
            } else {
                // With canFlee false, the ball switches to pursuit (state 7, phase 5) toward a
                // point 1500 away in x: toward lower x for modes 4, 9 and 3, and higher x
                // otherwise.
                if (canFlee) {
                    state = 8;
                } else {
                    state = 7;
                    phase = 5;
                    held = false;
                    aimed = true;
                    hunting = true;
                    follow = false;
                    int[] target = new int[3];
                    System.arraycopy(pos, 0, target, 0, target.length);
                    if (mode == 4
                            || mode == 9
                            || mode == 3) {
                        target[0] -= 1500;
                    } else {
                        target[0] += 1500;
                    }
                    // Half the time it is a ground pass shifted 200 + 50 * randomInt(6) in z
                    // toward the middle. Otherwise it is a lifted pass at 150 + 50 * randomInt(3),
                    // nudged 180 in z toward the nearer end.
                    if (CupScreen.randomInt(2) == 0) {
                        if (pos[2] < Arena.PITCH_SIZE[1] / 2) {
                            target[2] += CupScreen.randomInt(6) * 50 + 200;
                        } else {
                            target[2] -= CupScreen.randomInt(6) * 50 + 200;
                        }
                        target[1] = 0;
                        mover.startMove(pos, target, 200, false, false);
                    } else {
                        if (pos[2] < Arena.PITCH_SIZE[1] / 2) {
                            target[2] -= 180;
                        } else {
                            target[2] += 180;
                        }
                        target[1] = CupScreen.randomInt(3) * 50 + 150;
                        mover.startMove(pos, target, 200, false, true);
                    }
                }
                // Compares the stored position, not pos, with each end's second shot target and
                // lifts it by 350 on an exact match.
                if ((this.position[0] == Arena.shotTargets[1][1][0] && this.position[1] == Arena.shotTargets[1][1][1] && this.position[2] == Arena.shotTargets[1][1][2]) || (this.position[0] == Arena.shotTargets[0][1][0] && this.position[1] == Arena.shotTargets[0][1][1] && this.position[2] == Arena.shotTargets[0][1][2])) {
                    this.position[1] += 350;
                }
            }
        } else {
            // Outside both goal bands only the clearance box is checked.
            if (pos[2] <= -clearance[1] || pos[2] >= Arena.PITCH_SIZE[1] + clearance[1] || pos[0] <= -clearance[0] || pos[0] >= Arena.PITCH_SIZE[0] + clearance[0]) {
                outOfPlay = true;
                state = 8;
            } else {
                setPosition(pos);
            }
            return;
        }
    }

    /**
     * Only acts in state 6, where the ball rides on its carrier. For action codes other than 0,
     * 13, 30 and 31 it alternates 7-call phases, and during the blinking phase it pushes the ball
     * 80 further along the action's direction. For example, action 2 gives x + 125 + 80.
     */
    public final void updateAnimation(int[] pos, byte action, byte actionCode) {
        if (state == 6) {
            for (int i = 0; i < pos.length; i++) {
                this.position[i] = pos[i] + offsetTable[action][i];
            }
            this.actionCode = actionCode;
            if (actionCode != 0 && actionCode != 13 && actionCode != 30 && actionCode != 31) {
                if (blinking) {
                    if (blinkCount++ > 5) {
                        blinkCount = 0;
                        blinking = false;
                    }
                    switch (action) {
                        case 0:
                        case 4:
                        case 7:
                            this.position[2] -= 80;
                            break;
                        case 1:
                        case 5:
                        case 6:
                            this.position[2] += 80;
                            break;
                        case 2:
                            this.position[0] += 80;
                            break;
                        case 3:
                            this.position[0] -= 80;
                            break;
                    }
                } else {
                    if (blinkCount++ > 5) {
                        blinkCount = 0;
                        blinking = true;
                    }
                }
            }
        }
    }

    /**
     * follow with pulled just tracks mover.nextPosition. When hunting, a finished follow move is
     * extended by the displacement since startPosition, on the ground, over 130 ticks. pulled is
     * then set, so later calls take the first branch.
     */
    public final void updatePursuit() {
        if (follow && pulled) {
            setPosition(mover.nextPosition());
        } else {
            if (hunting) {
                if (follow && mover.finished) {
                    destination[0] += this.position[0] - this.startPosition[0];
                    destination[2] += this.position[2] - this.startPosition[2];
                    this.position[1] = 0;
                    // Small gaps are snapped: x within 30 is aligned exactly, else z within 60 is
                    // pushed to 60 past the ball.
                    if (Math.abs(destination[0] - this.position[0]) <= 30) {
                        destination[0] = this.position[0];
                    } else if (Math.abs(destination[2] - this.position[2]) <= 60) {
                        destination[2] = this.position[2] + 60;
                    }
                    mover.startMove(this.position, destination, 130, false, false);
                    pulled = true;
                }
                setPosition(mover.nextPosition());
            } else {
                int[] movePos;
                // An x of -1 from currentPosition leaves position unchanged and sets follow. A
                // finished mover with follow set then switches to hunting.
                if ((movePos = mover.currentPosition())[0] != -1) {
                    setPosition(movePos);
                } else {
                    follow = true;
                }
                if (follow && mover.finished) {
                    hunting = true;
                }
            }
        }
    }

    /**
     * Each call advances one tick: the ready timer first, then the current state, then a copy of
     * position into lastPosition.
     */
    public final void update(Player[] players) {
        if (!ready) {
            if (idleTicks >= 20) {
                ready = true;
                idleTicks = 0;
            } else {
                idleTicks++;
            }
        }
        switch (state) {
            case 1:
                updateFlight(mover.currentPosition(), speed);
                break;
            case 2:
                updateFlight(mover.nextPosition(), speed);
                break;
            // Bounce: state 3 sets the peak to half the height, 5 falls 50 per tick, and 4 rises
            // back to the peak. From 400, the ball falls to 20, rises to 200, then the next peak
            // is 100, and so on. It finishes at 0 once the peak reaches 0.
            case 3:
                state = 5;
                peakHeight = position[1] / 2;
                break;
            case 4:
                if (position[1] + 50 < peakHeight) {
                    position[1] = position[1] + 50;
                } else {
                    state = 3;
                    position[1] = peakHeight;
                }
                break;
            case 5:
                if (position[1] - 50 > 20) {
                    position[1] = position[1] - 50;
                } else if (peakHeight > 0) {
                    state = 4;
                    position[1] = 20;
                } else {
                    state = 8;
                    position[1] = 0;
                }
                break;
            case 7:
                if (!forced) {
                    updatePursuit();
                } else {
                    setPosition(mover.currentPosition());
                }
                // Stuck check: if the mover has speed but the ball has not moved since last tick
                // and is not aimed, the ball retargets the same player with useDirect.
                if (mover.speed != 0 && position[0] == prevPosition[0] && position[1] == prevPosition[1] && position[2] == prevPosition[2] && !aimed) {
                    startMoveToTarget(players[targetIndex], targetIndex, hunting, true);
                }
                System.arraycopy(position, 0, prevPosition, 0, prevPosition.length);
                // Aimed balls never attach here.
                if (aimed) {
                    break;
                }
                if (Math.abs(position[2] - players[targetIndex].currentPos[2]) < 700) {
                    int dx = Math.abs(position[0] - players[targetIndex].currentPos[0]);
                }
                // Reaching the target exactly attaches the ball and sets the static held flag.
                // The target's state becomes 15 if it was 10, otherwise 16.
                if (position[0] == mover.target[0] && position[1] == mover.target[1] && position[2] == mover.target[2]) {
                    state = 6;
                    ownerIndex = (byte) targetIndex;
                    held = true;
                    if (players[targetIndex].getState() == 10) {
                        players[targetIndex].setState((byte) 15);
                    } else {
                        players[targetIndex].setState((byte) 16);
                    }
                }
                break;
            // State 9 finishes only on an exact match with the mover's target.
            case 9:
                setPosition(mover.nextPosition());
                if (position[0] == mover.target[0] && position[1] == mover.target[1] && position[2] == mover.target[2]) {
                    state = 8;
                }
                break;
        }
        System.arraycopy(position, 0, lastPosition, 0, position.length);
    }

    /**
     * held is static, so it is shared by every instance.
     */
    public final boolean isHeld() {
        return held;
    }

    /**
     * Writes the static flag, so every instance sees the change.
     */
    public final void setHeld(boolean b) {
        held = b;
    }

    /**
     * Nulls position and mover, so update and the move methods cannot run on this object
     * afterwards.
     */
    public final void release() {
        this.position = null;
        this.mover = null;
    }
}
