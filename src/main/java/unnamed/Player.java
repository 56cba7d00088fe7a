/*
 * Holds one footballer's position, movement state, role, stats and cards, and turns AI decisions
 * or held direction keys into a proposed next position each tick. Positions are three-element
 * arrays: index 0 runs across the field and is compared with Arena.PITCH_SIZE[0], index 2 runs
 * along it and is compared with Arena.PITCH_SIZE[1], and index 1 is only copied. think,
 * updateFormation, chaseTarget, followPath, followRoute, applyPush and applyKeys add steps of
 * stepSize to targetPos. steerTo, stepDirection, moveTowardsTarget, commitPos and applyLocks copy
 * targetPos into currentPos and set direction and state. Direction codes 0 to 3 mean −z, +z, +x
 * and −x, and 4 to 7 are the diagonals used by applyKeys and applyLocks.
 */
package unnamed;

/**
 * A player on the field.
 */
public class Player {
    /* Key codes for the eight directions */
    public final static int directionCodes[] = { -1, -2, -4, -3, 51, 57, 55, 49 };

    /* Player's properties */
    public byte side = 0;
    /**
     * Set by the constructor to 0 for side 1 and 1 otherwise. advanceLine treats facing 0 as
     * moving toward larger z.
     */
    public byte facing = 1;
    /**
     * Numeric state code. decide ignores states 3, 4 and 19, steerTo ignores 3, 4, 19 and 27, and
     * the move methods switch between 0, 1, 13 and 14.
     */
    private byte state = 0;
    public byte direction = 0;
    private byte prevDirection = 0;
    public byte carrierDirection = 0;
    public byte teamIndex;
    /**
     * Role code that positionLabel turns into text. The constructor skips all zone setup for 3 and
     * gives 2 a kickOffset of 0.
     */
    public byte position = 2;
    /**
     * Counter for countTick. think resets it to 0 whenever this player's team is not in
     * possession.
     */
    private byte ticks;

    /**
     * When non-zero, decide advances it by one per call up to 8 and then back to 0. A decision is
     * only made on calls where it is 0.
     */
    public int animStep = 0;
    /* Turn delay */
    private byte turnDelay = 18;
    /* Ticks spent on the current dodge move */
    private int dribbleTimer = 0;
    /* Direction of the current dodge move */
    private byte dodgeMove = -1;
    /* Set once the turn delay has elapsed */
    private boolean stuck = false;
    public boolean active = true;
    public boolean autoShot = false;

    /* Algorithmic parameters */
    public int currentPos[] = new int[3];
    /**
     * Proposed position for the current tick, built up by the step methods and copied into
     * currentPos when committed.
     */
    public int targetPos[] = new int[3];
    /**
     * Position restored by resetState.
     */
    public int homePos[] = new int[3];

    /**
     * Per-tick speed taken from stat 11. The constructor computes (100 * stat) / 100, which is the
     * stat itself, so a stat of 60 gives 60.
     */
    public int baseSpeed = 0;
    /**
     * Distance of one step. It stays 0 until updateStep sets it, so steps added before then move
     * nothing.
     */
    public int stepSize = 0;

    public boolean moving = false;
    /* For a push */
    private int[] pushVelocity = new int[2];
    private byte pushTicks;
    private byte pushStep = -1;

    /**
     * Collision size in x and z. reachSize is 9/5 of it, 180 on each axis, and avoidBlock works in
     * multiples of that.
     */
    public final int bodySize[] = { 0x64, 0x64 };
    public final int reachSize[] = { bodySize[0] * 9 / 5, bodySize[1] * 9 / 5 };
    private int offsetPos[] = new int[2];
    private int boxSize[] = new int[2];
    /**
     * Zone size set at construction. think puts zoneSize back to these values after every tick in
     * which it is not pursuing.
     */
    public int savedPos[] = new int[2];
    public int homeBox[] = new int[2];
    public int zoneSize[] = new int[2];

    public int orderSlot;

    /**
     * pauseTimer is -1 when no pause is running. A value of 0 or more makes think count it up and
     * hold state 0: starting from 0, ten calls are skipped and the eleventh sets it back to -1 and
     * carries on.
     */
    private int pauseTicks = 10;
    public int pauseTimer = -1;
    /**
     * +1 for side 0 and -1 for side 1. Multiplying z values by it lets one comparison such as
     * z*dirSign > midLine*dirSign mean "past midLine" for both sides.
     */
    private int dirSign = 1;
    public boolean canMove = true;

    /**
     * kickOffset is (randomInt(10) + 10) * baseDelay. For example, a draw of 3 gives 13 * 35 =
     * 455, negated when side is not 1.
     */
    private int baseDelay = 35;
    private int rangeFactor = 0xa;
    private int kickOffset = 0;

    /**
     * Path state used by followPath. pathStep counts steps in the current round, pathSide holds
     * the direction of travel and pathRounds counts random re-picks.
     */
    private boolean pathMode = false;
    private int[] pathTarget = new int[3];
    private int[] pathSpread = new int[2];
    private byte pathSide = -1;
    private int pathStep = 0;
    private byte pathRounds = 0;
    
    public boolean[] actionFlags = new boolean[] { false, false, false };
    
    /**
     * chasing is set when this player goes for a held ball in its box. It is cleared only once the
     * ball is more than half the zone away on both axes.
     */
    private boolean chasing = false;
    /**
     * 0 means no phase. 1 to 4 are the back-and-forth sweeps in updateAttackPhase, and 5 chases
     * the position passed to it.
     */
    private byte attackPhase = 0;
    private boolean holding = false;
    private byte phaseTicks = 0;
    
    /**
     * Route legs written by setRoute. Each routeTypes entry is a direction code from 0 to 3, and
     * the routeValues entry at the same index is the coordinate that ends that leg.
     */
    private byte[] routeTypes = new byte[2];
    private int[] routeValues = new int[3];
    private byte routeIndex = 0;
    public boolean routing = false;
    
    /**
     * atLine is recomputed at the end of updateFormation. It is true when the next step along z
     * would cross the edge of the home zone.
     */
    private boolean atLine = false;
    private int marginA = 0;
    private int marginB = 0;
    /**
     * Attack threshold along z used by update, decide and updateFormation. decide re-randomises it
     * every tenth frame.
     */
    private int midLine = 0;
    /**
     * Index of the field sixth, along z, that the player is in. startRow is the row at
     * construction and is used by advanceLine.
     */
    private int row;
    private int startRow;
    
    /**
     * Formation move chosen by adjustLine or chooseSide: 0 advances by dirSign, 1 retreats, 2 runs
     * updateAttackPhase, 3 steps −x and 4 steps +x.
     */
    private byte moveMode = 0;
    /**
     * When non-zero, applyKeys counts recoverTicks up to 20 and then clears both.
     */
    private byte recovering = 0;
    private int idleTicks = 0;
    private int recoverTicks = 0;
    
    /**
     * Direction and state seen on the previous updateStep. A change in either restarts the
     * acceleration.
     */
    private byte lastDirection = direction;
    private byte lastState = state;
    private int accelStep = 0;
    public boolean slowed = false;
    
    /**
     * Replaced in the constructor by the caller's array. That array is stored directly, so later
     * changes made by the caller show through isEnabled.
     */
    private boolean[] enabled = new boolean[2];
    
    /* Player stats and labels */
    public String label;
    private int[] stats;
    public static final int[][] kitColors = {
        { 9975296, 16693389, 16775855 },
        { 0, 10174976, 16769736 }
    };
    public static final int[][] hsbRanges = {
        { 0x1a, 0x45, 0x64 },
        { 0, 0x35, 0x64 }
    };
    public static final int[][] shadeColors = {
        new int[] { 0, 4070152, 4073246 },
        new int[] { 3085825, 16759296, 16777215 },
        new int[] { 3085825, 8140800, 16770097 } };
    public static final int[][] hsbTints = { {0, 37, 100 },
                                             {0, 40, 100},
                                             {0, 32, 100} };
    public static final int[][] bodyColors = { {3211264, 13369344, 16746375 },
                                               {4145496, 11519720, 16777215 },
                                               {8801280, 16765440, 16774592 },
                                               {0, 1712680, 4869203 },
                                               {7991, 4496092, 10148607 },
                                               {4897, 2900886, 2584034 },
                                               {0, 6225920, 11927809 },
                                               {0, 40258, 9764691 },
                                               {3213312, 15756032, 16381739 },
                                               {1184276, 5990504, 13685442 }
    };
    public static final int[][] hsbPalette = { {0, 68, 100},
                                               {12, 41, 100},
                                               {9, 56, 100},
                                               {0, 49, 100},
                                               {0, 54, 100},
                                               {0, 48, 100},
                                               {0, 48, 100},
                                               {0, 48, 100},
                                               {0, 42, 100},
                                               {0, 53, 100},
    };
    
    public boolean sentOff = false;

    private byte yellowCards = 0;

    public boolean redCard = false;

    public int[] goalPos = new int[3];

    private boolean actedThisTick = false;

    /**
     * Bit i is set while the key for direction code i is held. Only bits 0 to 7 are used.
     */
    public short heldDirections = 0;
    public byte lastKeyIndex = (byte) 0;
    public int keyStates = 0;

    public boolean addYellowCard() {
        yellowCards++;
        // Every second yellow card sets redCard and resets the count. getCardCount adds 2 for
        // redCard, so it reports 0 to 3.
        if (yellowCards == 2) {
            redCard = true;
            yellowCards = 0;
            return true;
        }
        return false;
    }

    public int getCardCount() {
        return yellowCards + (redCard ? 2 : 0);
    }

    /**
     * Keeps references to playerStats and stepsEnabled rather than copying them. setStats and
     * swapWith write into that same stats array.
     */
    public Player(int playerPos[], byte playerPosition, byte playerSide,
            int defPlayerLimits[], int defPlayerOffset[], int playerStats[],
            String name, boolean stepsEnabled[]){
        // Runs before the other fields are set, so currentPos and targetPos hold the start
        // position before homePos is copied from it.
        setPosition(playerPos);
        
        position = playerPosition;
        side = playerSide;
        enabled = stepsEnabled;
        facing = side == 1 ? (byte) 0 : (byte) 1;
        if (playerPosition == 2) {
            kickOffset = 0;
        } else {
            kickOffset = (CupScreen.randomInt(rangeFactor) + 0xa) * baseDelay;
        }

        if (side == 1) {
            dirSign = -1;
        } else {
            kickOffset *= -1;
        }

        targetPos[0] = homePos[0] = playerPos[0];
        targetPos[1] = homePos[1] = playerPos[1];
        targetPos[2] = homePos[2] = playerPos[2];
        stats = playerStats;
        label = name;

        // Role 3 (labelled GK by positionLabel) skips this block. Its offsets, box, zone, margins,
        // row and midLine stay 0.
        if (playerPosition != 3) {
            offsetPos[0] = homeBox[0] = defPlayerOffset[0];
            offsetPos[1] = homeBox[1] = defPlayerOffset[1];

            savedPos[0] = zoneSize[0] = boxSize[0] = defPlayerLimits[0];
            savedPos[1] = zoneSize[1] = boxSize[1] = defPlayerLimits[1];

            // A random multiple of 50 below the zone depth. For example, with a depth of 1000 it
            // is randomInt(10) * 50.
            marginA = CupScreen.randomInt(defPlayerLimits[1] / 100) * 50;

            // marginB is at least areaSize[1] for side 0 and at least PITCH_SIZE[1] − areaSize[1]
            // for side 1, so the random term only matters when it is larger.
            if (side == 0) {
                marginB = Math
                        .max(CupScreen.randomInt(defPlayerLimits[1] / 100) * 50,
                                Arena.areaSize[1]);
            } else {
                marginB = Math.max(
                        CupScreen.randomInt(defPlayerLimits[1] / 100) * 50,
                        Arena.PITCH_SIZE[1] - Arena.areaSize[1]);
            }
            
            // The field length is split into six rows; row and startRow start equal.
            row = playerPos[2] / (Arena.PITCH_SIZE[1] / 6);
            startRow = row;
            if(side == 1) {
                // Side 1's threshold starts three quarters of the area depth from z = 0, and side
                // 0's starts one area depth short of the far end. Both then get up to half an area
                // depth added at random.
                midLine = Arena.areaSize[1] * 3 / 4;
            } else {
                midLine = Arena.PITCH_SIZE[1] - Arena.areaSize[1];
            }
            midLine += CupScreen.randomInt(Arena.areaSize[1] / 2);
        }

        baseSpeed = (0x64 * playerStats[0xb]) / 0x64;
    }

    /**
     * Swaps the contents of the two stats arrays through a temporary copy, along with names and
     * discipline. Positions, roles and sides stay with each object. Copies stats.length values, so
     * other.stats must be at least that long.
     */
    public void swapWith(Player other) {
        int tempArray[] = new int[stats.length];
        System.arraycopy(stats, 0, tempArray, 0, stats.length);
        System.arraycopy(other.stats, 0, stats, 0, stats.length);
        System.arraycopy(tempArray, 0, other.stats, 0, stats.length);
        
        String n = this.label;
        this.label = other.label;
        other.label = n;
        
        boolean l = this.sentOff;
        this.sentOff = other.sentOff;
        other.sentOff = l;

        byte t = this.yellowCards;
        this.yellowCards = other.yellowCards;
        other.yellowCards = t;

        boolean d = this.redCard;
        this.redCard = other.redCard;
        other.redCard = d;
    }
    
    public void clearAutoShot(){
        autoShot = false;
    }
    
    /**
     * Copies into the existing stats array, so arr must hold at least stats.length values. Cards
     * and the sent-off flag are cleared for the new player.
     */
    public void setStats(int[] arr, String name){
        System.arraycopy(arr, 0, stats, 0, stats.length);
        label = name;
        sentOff = false;
        yellowCards = 0;
        redCard = false;
    }
    
    public boolean isEnabled(int i){
        return enabled[i];
    }

    public int getStat(int stat){
        return stats[stat];
    }
    
    public byte getPrevDirection() {
        return prevDirection;
    }

    /**
     * Stores both arrays by reference, so later changes by the caller move the path. The counters
     * restart, and followPath picks pathSide on its first call.
     */
    public void setPath(int pathTarget[], int pathSpread[]) {
        pathMode = true;
        this.pathTarget = pathTarget;
        this.pathSpread = pathSpread;
        pathStep = 0;
        pathSide = -1;
        pathRounds = 0;
    }

    public void clearPath() {
        pathMode = false;
    }

    /**
     * Can this player act or perform a move?
     */
    public boolean canAct() {
        return (canMove && (pauseTimer == -1));
    }

    /**
     * Copies as many coordinates as playerPos has. A longer array than three throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setPosition(int playerPos[]) {
        for (int i = 0; i < playerPos.length; i++) {
            currentPos[i] = targetPos[i] = playerPos[i];
        }
    }

    /**
     * Set the target and current positions of the player on one axis.
     */
    public void setCoord(int axis, int pos) {
        currentPos[axis] = targetPos[axis] = pos;
    }

    /**
     * directionA 0 makes the first component negative, which applyPush adds to z. directionB 3
     * makes the second negative, which it adds to x. This matches direction codes 0 (−z) and 3
     * (−x).
     */
    public void setPush(byte directionA, byte directionB) {
        // The push speed is 0x2bb/0x3e8 = 699/1000 of stepSize. With stepSize 100 the speed is 69
        // per tick, and the sign comes from the two directions given.
        pushVelocity[0] = ((0x2bb * stepSize) / 0x3e8)
                * (directionA == 0 ? -1 : 1);
        pushVelocity[1] = ((0x2bb * stepSize) / 0x3e8)
                * (directionB == 3 ? -1 : 1);
        // A pushStep above -1 arms the push. From then on applyPush takes over think until the
        // push ends.
        pushStep = 0;
        // This is the number of extra push ticks, drawn from randomInt(15).
        pushTicks = (byte) CupScreen.randomInt(0xf);
    }

    public void resetState() {
        // Sent-off players keep their position and state through resets.
        if (sentOff) return;
        for (int i = 0; i < currentPos.length; i++) {
            currentPos[i] = targetPos[i] = homePos[i];
        }
        state = 0;
        pauseTimer = -1;
        moveMode = 0;
        holding = false;
        pathMode = false;
        stuck = false;
        canMove = true;
        // teamIndex 0 faces direction 0 (−z) and any other team faces 1 (+z).
        direction = (byte) (teamIndex == 0 ? 0 : 1);
        animStep = 0;
    }

    public void advanceLine(int newLine) {
        resetState();
        // Moves by whole rows from startRow, then nudges a player still in its own half forward a
        // random 1/20 to 2/20 of the field length.
        currentPos[2] = currentPos[2] + (newLine - startRow) * Arena.PITCH_SIZE[1] / 6;
        if((currentPos[2] < Arena.PITCH_SIZE[1] / 2 && facing == 0)
                || (currentPos[2] >= Arena.PITCH_SIZE[1] / 2 && facing == 1)){
            currentPos[2] = currentPos[2] + ((facing == 0 ? 1 : -1) * (CupScreen.randomInt(Arena.PITCH_SIZE[1] / 0x14) +
                    Arena.PITCH_SIZE[1] / 0x14));
        }
        
        // Nudges x toward the centre line by a random amount drawn from PITCH_SIZE[1]/40, the
        // field length.
        currentPos[0] += (currentPos[0] < Arena.PITCH_SIZE[0] / 2 ? 1 : -1) * CupScreen.randomInt(Arena.PITCH_SIZE[1] / 40);
        
        // Copies the new position into targetPos so no old pending move is committed later.
        System.arraycopy(currentPos, 0, targetPos, 0, currentPos.length);
    }
    
    public void setGoalPos(int goalPos[]){
        System.arraycopy(goalPos, 0, this.goalPos, 0, goalPos.length);
    }
    
    /**
     * The destination is goalPos, set by setGoalPos, not the array passed in. That array only goes
     * on to steerTo.
     */
    public boolean moveTo(int target[]){
        return moveToWithin(target, baseSpeed);
    }
    
    public boolean moveToWithin(int target[], int speed){
        return moveTowardsTarget(target, speed, speed);
    }
    
    /**
     * Move towards the goal position.
     * @param maxX Maximum distance to cover on the x axis
     * @param maxZ Maximum distance to cover on the z axis
     * @return Whether the goal position has been reached
     */
    public boolean moveTowardsTarget(int target[], int maxX, int maxZ){
        if((currentPos[2] == goalPos[2]) && (currentPos[0] == goalPos[0])){
            return true;
        } else {
            System.arraycopy(currentPos, 0, targetPos, 0, currentPos.length);
            if(Math.abs(currentPos[2] - goalPos[2]) > maxZ){
                targetPos[2] -= (currentPos[2] - goalPos[2]) * maxZ / Math.abs(currentPos[2] - goalPos[2]);
            } else {
                targetPos[2] = goalPos[2];
            }
            if(Math.abs(currentPos[0] - goalPos[0]) > maxX){
                targetPos[0] -= (currentPos[0] - goalPos[0]) * maxX / Math.abs(currentPos[0] - goalPos[0]);
            } else {
                targetPos[0] = goalPos[0];
            }
            steerTo(target);
            System.arraycopy(targetPos, 0, currentPos, 0, targetPos.length);
            return false;
        }
    }

    /**
     * limits is {x, z, width, depth}. Both edges count as inside, and pos[2] is tested against the
     * z range.
     */
    public boolean isInside(int pos[], int limits[]) {
        if (limits[0] <= pos[0]
                && pos[0] <= (limits[0] + limits[2])) {
            // Player is between left and right X limits
            if (limits[1] <= pos[2]
                    && pos[2] <= (limits[1] + limits[3])) {
                // Player is between top and bottom Y limits
                return true;
            }
        }
        return false;
    }

    public void setZoneSize(int playerLimits[]) {
        zoneSize[0] = playerLimits[0];
        zoneSize[1] = playerLimits[1];
    }

    public void setFlag(int i, boolean state) {
        actionFlags[i] = state;
    }
    
    public void clearFlags(){
        actionFlags[2] = actionFlags[1] = actionFlags[0] = false;
    }

    /**
     * A decision is made only when animStep is 0 and state is not 3, 4 or 19. An inactive player
     * drops to 0 if it was in an idle-like state (0, 13, 15, 16) and otherwise becomes 1.
     */
    private void decide(boolean canDefend) {
        if(state == 3 || state == 4 || state == 19){
            return;
        }
        if (animStep == 0) {
            // Player active or inactive?
            if(!active){
                if(state == 0 || state == 13 || state == 15 || state == 16){
                    state = 0;
                } else {
                    state = 1;
                }
                return;
            }
            // Check for a shot every tenth frame
            if(Arena.frameCount % 0xa == 0) {
                midLine = (side == 1 ? Arena.areaSize[1] * 3 / 4 : Arena.PITCH_SIZE[1] - Arena.areaSize[1])
                        + CupScreen.randomInt(Arena.areaSize[1] / 2);
                // Past midLine in the dirSign sense, and strictly inside the central x band of
                // width areaSize[0] (from (W − a)/2 to (W + a)/2), the carrier is set to state 3
                // with autoShot. This only happens when canDefend is true.
                if ((targetPos[2] * dirSign) > (midLine * dirSign)) {
                    if ((targetPos[0] > ((Arena.PITCH_SIZE[0] - Arena.areaSize[0]) / 2) && targetPos[0] < (Arena.PITCH_SIZE[0] + Arena.areaSize[0])
                            / 2) && canDefend) {
                        // The ball carrier is near the opponents' penalty area: it shoots
                        autoShot = true;
                        state = 3;
                        return;
                    }
                }
            }
        } else {
            if (animStep < 8) {
                animStep++;
            } else {
                animStep = 0;
            }
        }
    }

    /**
     * Phases 1 and 2 compare x, and 3 and 4 compare z, against 11/24 and 1/24 of PITCH_SIZE[1].
     * When a test fails the phase flips to its partner. Leaving the box clears the phase to 0.
     * Returns true, and clears holding, once every 31 calls: 30 calls raise phaseTicks from 0 and
     * the next one resets it.
     */
    private boolean updateAttackPhase(int goalPos[], int teamPos[]) {
        switch (attackPhase) {
        case 1:
            /* Move in negative direction */
            if (currentPos[0] > ((Arena.PITCH_SIZE[1] * 0xb) / 24)) {
                targetPos[0] -= stepSize;
                state = 1;
            } else {
                attackPhase = 2;
            }
            break;
        case 2:
            /* Move in positive direction */
            if (currentPos[0] < ((Arena.PITCH_SIZE[1] * 0x1) / 24)) {
                targetPos[0] += stepSize;
                state = 1;
            } else {
                attackPhase = 1;
            }
            break;
        case 3:
            /* Move in negative direction */
            if (currentPos[2] < ((Arena.PITCH_SIZE[1] * 0x1) / 24)) {
                targetPos[2] -= stepSize;
                state = 1;
            } else {
                attackPhase = 4;
            }
            break;
        case 4:
            /* Move in positive direction */
            if (currentPos[2] > ((Arena.PITCH_SIZE[1] * 0xb) / 24)) {
                targetPos[2] += stepSize;
                state = 1;
            } else {
                attackPhase = 3;
            }
            break;
        case 5:
            chaseTarget(goalPos);
            break;
        default:
            break;

        }
        if (!isInside(targetPos, new int[] { teamPos[0] + offsetPos[0],
                teamPos[1] + offsetPos[1], boxSize[0], boxSize[1] })) {
            attackPhase = 0;
        }
        if (phaseTicks >= 0x1e) {
            holding = false;
            phaseTicks = 0;
            return true;
        } else {
            phaseTicks++;
            return false;
        }
    }

    /**
     * The local side hides the field. Returns 2 (+x) when on or left of the middle of the width
     * and 3 (−x) otherwise, steps once that way, and sets moveMode so formation moves keep going
     * that way.
     */
    private byte chooseSide() {
        byte side;
        if (currentPos[0] <= (Arena.PITCH_SIZE[0] / 2)) {
            side = 2;
            targetPos[0] += stepSize;
            moveMode = 4;
        } else {
            side = 3;
            targetPos[0] -= stepSize;
            moveMode = 3;
        }
        return side;
    }

    /**
     * think passes ballPos as goalPos. A dribble keeps one dodgeMove for 25 ticks: 1 steps +z, 2
     * steps +x and 3 steps −x. The choice is remade when dribbleTimer returns to 0.
     */
    private void updateFormation(boolean hasBall, int goalPos[], int teamPos[],
            int offsetPos[]) {
        if(hasBall && !pathMode){
            if(dribbleTimer == 0){
                if(currentPos[2] < midLine) {
                    // With z below midLine the carrier goes straight ahead when randomInt(100)
                    // returns at most 85. Otherwise it sidesteps toward the centre.
                    if(0x55 >= CupScreen.randomInt(0x64)){
                        targetPos[2] += stepSize;
                        dodgeMove = 1;
                    } else {
                        dodgeMove = chooseSide();
                    }
                } else {
                    dodgeMove = chooseSide();
                }
            } else {
                if(dodgeMove == 1){
                    targetPos[2] += stepSize;
                } else if(dodgeMove == 2){
                    targetPos[0] += stepSize;
                } else {
                    targetPos[0] -= stepSize;
                }
            }
            dribbleTimer++;
        } else {
            switch (moveMode) {
            case 0:
                // Advances toward midLine in the dirSign sense. Once past it, the line is
                // re-judged only while atLine is true.
                if (currentPos[2] * dirSign <= (midLine * dirSign)) {
                    targetPos[2] += (stepSize * dirSign);
                } else if(atLine){
                    adjustLine(teamPos);
                }
                break;
            case 1:
                targetPos[2] += ((stepSize * dirSign) * -1);
                break;
            case 2:
                // Commits the pending move before the phase logic, so the attack sweep starts from
                // the committed position.
                System.arraycopy(targetPos, 0, currentPos, 0, targetPos.length);
                if (updateAttackPhase(goalPos, teamPos)) {
                    adjustLine(teamPos);
                }
                break;
            case 3:
                targetPos[0] -= stepSize;
                break;
            case 4:
                targetPos[0] += stepSize;
                break;
            default:
                break;
            }
        }
        if (dribbleTimer >= 0x19) {
            dribbleTimer = 0;
        }
        // isIdleDone is true once every 21 calls, so adjustLine re-judges the formation at least
        // that often.
        if(isIdleDone()){
            adjustLine(teamPos);
        }
        // && binds tighter than ||, so each side has its own test. Side 1 checks the near zone
        // edge teamPos[1]+homeBox[1], and side 0 checks the far edge that adds zoneSize[1].
        if(side == 1 && (targetPos[2] - stepSize) <= (teamPos[1] + homeBox[1]) ||
                (side == 0 && (targetPos[2] + stepSize) >= (teamPos[1] + homeBox[1] + zoneSize[1]))){
            atLine = true;
        } else {
            atLine = false;
        }
    }

    /**
     * Moves one step along direction codes 0 to 3, then steers and commits. Codes 4 to 7 add no
     * step, and neither does an x below −PITCH_SIZE[0]/10.
     */
    public void stepDirection(int teamPos[]) {
        if (currentPos[0] >= -(Arena.PITCH_SIZE[0]) / 10) {
            switch (direction) {
            case 0:
                targetPos[2] -= stepSize;
                break;
            case 1:
                targetPos[2] += stepSize;
                break;
            case 2:
                targetPos[0] += stepSize;
                break;
            case 3:
                targetPos[0] -= stepSize;
                break;
            }
        }
        steerTo(teamPos);
        System.arraycopy(targetPos, 0, currentPos, 0, targetPos.length);
    }
    
    /**
     * Advances (moveMode 0) while more than marginA short of the zone edge the side attacks
     * toward. Retreats (1) when beyond the far edge in the dirSign sense. Otherwise chooseSide
     * picks a sideways move and also steps once.
     */
    private void adjustLine(int teamPos[]){
        if((side == 0 && currentPos[2] < teamPos[1] + homeBox[1] + zoneSize[1] - marginA)
                || (side == 1 && currentPos[2] > teamPos[1] + homeBox[1] + marginA)){
            moveMode = 0;
        } else if(currentPos[2] * dirSign > (teamPos[1] + homeBox[1] + zoneSize[1]) * dirSign){
            moveMode = 1;
        } else {
            chooseSide();
        }
    }
    
    private boolean isIdleDone(){
        if (idleTicks >= 0x14) {
            idleTicks = 0;
            return true;
        } else {
            idleTicks++;
            return false;
        }
    }
    
    /**
     * On the first call pathSide becomes 2 (+x) when x is greater than pathTarget's x, and 3
     * otherwise. On most calls the player steps along pathSide; pathSide 0 steps +z and pathSide 1
     * steps −z.
     */
    private void followPath(){
        if(pathSide == -1){
            pathSide = (byte) (currentPos[0] > pathTarget[0] ? 2 : 3);
        }
        // Only at step 12 is the position judged against pathTarget with twice the x spread. A
        // player outside the band from 10% to 90% of the width is turned back into it. Path mode
        // ends when no x or z condition holds.
        if(pathStep == 12){
            if(currentPos[0] >= Arena.PITCH_SIZE[0] / 10 && currentPos[0] <= 9 * Arena.PITCH_SIZE[0] / 10){
                if(pathSide == 2 && currentPos[0] < pathTarget[0] + pathSpread[0] * 2){
                    targetPos[0] += stepSize;
                    pathStep++;
                } else if(pathSide == 3 && currentPos[0] > pathTarget[0] - pathSpread[0] * 2){
                    targetPos[0] -= stepSize;
                } else if(side == 0 && currentPos[2] < pathTarget[2] + pathSpread[1]){
                    targetPos[2] += stepSize;
                } else if(side == 1 && currentPos[2] > pathTarget[2] - pathSpread[1]){
                    targetPos[2] -= stepSize;
                } else {
                    pathMode = false;
                }
            } else if(currentPos[0] < Arena.PITCH_SIZE[0] / 10){
                pathSide = 2;
                targetPos[0] += stepSize;
            } else {
                pathSide = 3;
                targetPos[0] -= stepSize;
            }
        } else if(pathSide == 2){
            targetPos[0] += stepSize;
        } else if(pathSide == 3){
            targetPos[0] -= stepSize;
        } else if(pathSide == 0){
            targetPos[2] += stepSize;
        } else {
            targetPos[2] -= stepSize;
        }
        // Every 25 steps a random direction is picked. After 3 such rounds path mode ends;
        // setPath starts each path at round 0.
        if(pathStep == 0x19){
            pathSide = (byte) CupScreen.randomInt(4);
            pathRounds++;
            pathStep = 0;
            if(pathRounds == 3){
                pathMode = false;
            }
        }
        // Runs after the round reset too, so each new round starts counting at 1.
        pathStep++;
    }

    /**
     * Writes one step toward trgPosition into targetPos without committing it. The dominant axis
     * gets 0.928 or 0.707 of stepSize, capped at the remaining distance, and the other axis keeps
     * the same ratio as the offset.
     */
    public void chaseTarget(int trgPosition[]) {
        int movementVector[] = new int[] { 0, 0 };
        int trgVector[] = new int[] { currentPos[0] - trgPosition[0],
                currentPos[2] - trgPosition[2] };
        int triangleRatio;
        
        /* Apply triangle ratio algorithm */
        if ((triangleRatio = (Math.abs(trgVector[1]) * 1000)
                / Math.max(1, Math.abs(trgVector[0]))) > 1000) {
            if(triangleRatio > 2000){
                movementVector[1] = (Math.min(Math.abs(trgVector[1]), stepSize * 928 / 1000));
            } else {
                movementVector[1] = (Math.min(Math.abs(trgVector[1]), stepSize * 707 / 1000));
            }
            if (trgVector[0] != 0) {
                movementVector[0] = (Math.abs((movementVector[1] * trgVector[0])
                        / trgVector[1]));
            } else {
                movementVector[0] = 0;
            }
        } else {
            if (triangleRatio < (1000/2)) {
                movementVector[0] = (Math.min(Math.abs(trgVector[0]), stepSize * 928 / 1000));
            } else {
                movementVector[0] = (Math.min(Math.abs(trgVector[0]), stepSize * 707 / 1000));
            }
            if (trgVector[0] != 0) {
                movementVector[1] = Math.abs((movementVector[0] * trgVector[1])
                        / trgVector[0]);
            } else {
                movementVector[1] = movementVector[0];
            }            
        }

        // trgVector is current minus target, so a positive component means the target is lower on
        // that axis and the step is made negative.
        for (int v = 0; v < trgVector.length; v++) {
            if (trgVector[v] > 0) {
                movementVector[v] = -(movementVector[v]);                
            }
        }
        
        targetPos[0] = (currentPos[0] + (movementVector[0]));
        targetPos[2] = (currentPos[2] + (movementVector[1]));
    }
    
    /**
     * A carrier that is behind midLine and not atLine only counts ticks. After countTick sets
     * stuck, decide runs on every later call until think clears stuck.
     */
    public void update(boolean canDefend){
        row = currentPos[2] / (Arena.PITCH_SIZE[1] / 6);
        if (stuck) {
            decide(canDefend);
        } else if (targetPos[2] * dirSign < (midLine * dirSign) && !atLine) {
            countTick();
        } else {
            decide(canDefend);
        }
    }
    
    private int[] avoidBlock(int ballPos[]){
        int blTrgPos[] = new int[3];
        System.arraycopy(ballPos, 0, blTrgPos, 0, blTrgPos.length);
        // Dodging only starts when the ball is within four reach lengths on both axes and the
        // player is heading in carrierDirection. Otherwise the ball's own position is returned
        // as a copy.
        if(Math.abs(currentPos[0] - ballPos[0]) < (reachSize[0] * 4)
                && Math.abs(currentPos[2] - ballPos[2]) < (reachSize[1] * 4)
                && direction == carrierDirection){
            int sign = 1;
            // Directions 0 and 3 point toward decreasing coordinates, so the sign flips the "ahead"
            // test and the sidestep.
            if(carrierDirection == 0 || carrierDirection == 3){
                sign = -1;
            }
            if(carrierDirection == 0 || carrierDirection == 1){
                // When the player is behind the ball along the carrier's direction, the target
                // moves 2 reach lengths (360) sideways to the player's side of the ball. When the
                // player is level or ahead, the target moves 360 further along the direction.
                if (currentPos[2] * sign < (ballPos[2] * sign)) { 
                    if (currentPos[0] > ballPos[0]) {
                        blTrgPos[0] = blTrgPos[0] + ((2 * reachSize[0]));
                    } else {
                        blTrgPos[0] = blTrgPos[0] - ((2 * reachSize[0]));                                    
                    }
                } else {
                    blTrgPos[2] = blTrgPos[2] + ((sign * 2 * reachSize[1]));
                }
            } else {
                if (currentPos[0] * sign < (ballPos[0] * sign)) {
                    if (currentPos[2] > ballPos[2]) {
                        blTrgPos[2] = blTrgPos[2] + (((2 * reachSize[1])));
                    } else {
                        blTrgPos[2] = blTrgPos[2] - (((2 * reachSize[1])));
                    }
                } else {                                
                    blTrgPos[0] = blTrgPos[0] + (((sign * 2 * reachSize[0])));
                }
            }
        }
        return blTrgPos;
    }

    /**
     * Called once per tick: pause first, then any push, then team-specific movement. Returns true
     * only when the player went for a held ball inside its own box.
     */
    public boolean think(boolean hasBall, byte possessionTeam, int ballPos[],
            int adjustVal, int teamPos[], int defLimits[], boolean ballHeld,
            boolean pursuing) {
        // canMove and actedThisTick are reset each tick. Only the out-of-box branch clears canMove
        // again.
        canMove = true;
        actedThisTick = false;
        row = currentPos[2] / (Arena.PITCH_SIZE[1] / 6);
        if (pauseTimer >= 0) {
            if (pauseTimer++ < pauseTicks) {
                state = 0;
                return actedThisTick;
            }
            pauseTimer = -1;
        }

        if (applyPush()) {
            return actedThisTick;
        }
        // Players of the team in possession (possessionTeam) run formation or path logic. The others
        // react to the ball inside their box.
        if (possessionTeam == teamIndex) {
            /* Pick action type */
            if(pathMode){
                if(hasBall){
                    // update is passed ballHeld, not hasBall.
                    update(ballHeld);
                    followPath();
                }
            } else {
                if(hasBall){
                    update(ballHeld);
                }
                // defLimits arrives in updateFormation as its offsetPos parameter, and ballPos
                // arrives as goalPos.
                updateFormation(hasBall, ballPos, teamPos, defLimits);
            }
        } else {
            // Box {x, z, width, depth} built from teamPos plus this player's offset, with boxSize
            // as width and depth.
            int[] playerLimits = new int[] { teamPos[0] + offsetPos[0],
                    teamPos[1] + offsetPos[1], boxSize[0], boxSize[1] };
            ticks = 0;
            stuck = false;
            if (isInside(ballPos, playerLimits) && ballHeld) {
                actedThisTick = true;
                chasing = true;
                
                if(routing){
                    followRoute();
                } else {
                    chaseTarget(avoidBlock(ballPos));
                }
            } else if (pursuing) {
                // A wide temporary zone is used while pursuing. It is reset to savedPos at the end
                // unless pursuing is still true.
                setZoneSize(new int[] { 5000, 10000 });
                chaseTarget(ballPos);
            } else if (!isInside(currentPos, playerLimits)) {
                // Side 0 in rows 3 to 5, or side 1 in rows 0 to 2, gets canMove cleared for this
                // tick. clampToBox still writes targetPos.
                if ((side == 0 && row > 2) || (side == 1 && row < 3)) {
                    canMove = false;
                }
                clampToBox(teamPos, adjustVal);
            } else if (chasing) {
                if ((Math.abs(ballPos[0] - currentPos[0]) > zoneSize[0] / 2)
                        && Math.abs(ballPos[2] - currentPos[2]) > zoneSize[1] / 2) {
                    chasing = false;
                }
            } else if (holding) {
                if (updateAttackPhase(ballPos, teamPos)) {
                    holding = false;
                } else if (isTooClose(teamPos, adjustVal)) {
                    int adjust;
                    // Side 1 steps +z and side 0 steps −z while isTooClose holds.
                    if (side == 1) {
                        adjust = stepSize;
                    } else {
                        adjust = -stepSize;
                    }
                    targetPos[2] += adjust;
                }
            } else {
                // Starts a holding spell. Phase 5 chases the ball when it is within the zone on
                // both axes; otherwise the phase is randomInt(5) plus 1.
                holding = true;
                if (Math.abs(currentPos[2] - ballPos[2]) < zoneSize[1]
                        && Math.abs(currentPos[0] - ballPos[0]) < zoneSize[0]) {
                    attackPhase = 5;
                } else {
                    attackPhase = (byte) (CupScreen.randomInt(0x5) + 1);
                }
            }
        }

        if (!pursuing) {
            setZoneSize(savedPos);
        }
        return actedThisTick;
    }

    /**
     * Looks from targetPos toward rawLook, deciding on z first and then on x. When both are equal,
     * direction is left unchanged.
     */
    public void alignTo(int rawLook[]) {
        byte finalDirection;
        if ((finalDirection = compareAxis(targetPos, rawLook, 2, 0)) != -1) {
            setDirection(finalDirection);
        }
    }

    /**
     * Uses z as the main axis unless the x difference is strictly larger. With no difference,
     * moving is cleared and state 1 or 14 drops to 0; otherwise state 0 or 13 becomes 1. In states
     * 3, 4, 19 and 27 nothing changes, including moving.
     */
    public void steerTo(int moveStep[]) {
        if (state != 3 && state != 4 && state != 19 && state != 27) {
            int finalDirection = -1;
            int axisP = 2;
            int axisS = 0;
    
            moving = true;
            if (Math.abs(targetPos[2] - currentPos[2]) < Math.abs(targetPos[0]
                    - currentPos[0])) {
                axisP = 0;
                axisS = 2;
            }
    
            if ((finalDirection = compareAxis(currentPos, targetPos, axisP, axisS)) == -1) {
                moving = false;
                if (state == 1 || state == 14) {
                    state = 0;
                }
            } else if (state == 0 || state == 13) {
                state = 1;
            }
    
            if (finalDirection != -1) {
                setDirection((byte) (finalDirection));
            }
        }
    }
    
    /**
     * Returns 1 for larger z, 0 for smaller z, 2 for larger x and 3 for smaller x, and -1 when
     * both axes are equal. The recursive call passes -1 as axisS, so it checks at most one
     * fallback axis. For example, equal z and an x of 0 against 50 gives 2.
     */
    private byte compareAxis(int v1[], int v2[], int axisP, int axisS) {
        byte finalDirection = -1;
        if (v1[axisP] < v2[axisP]) {
            if (axisP == 2) {
                finalDirection = 1;
            } else {
                finalDirection = 2;
            }
        } else if (v1[axisP] > v2[axisP]) {
            if (axisP == 2) {
                finalDirection = 0;
            } else {
                finalDirection = 3;
            }
        } else if (axisS != -1) {
            finalDirection = compareAxis(v1, v2, axisS, -1);
        }
        return finalDirection;
    }

    /**
     * Side 1 is too close while one step up still stays below the near zone edge plus half the
     * zone plus marginB. Side 0 is too close while one step back still stays above the near edge
     * plus marginB.
     */
    private boolean isTooClose(int teamPos[], int adjustVal) {
        if ((side == 1 && currentPos[2] + stepSize < teamPos[1] + homeBox[1]
                + zoneSize[1] / 2 + marginB)
                || (side == 0 && currentPos[2] - stepSize > teamPos[1]
                        + homeBox[1] + marginB)) {
            return true;
        }
        return false;
    }

    public void setDirection(byte compDirection) {
        prevDirection = direction;
        direction = compDirection;
    }
    
    /**
     * Records the key whether it was pressed or released, so the next applyKeys scan starts from
     * it. For example, pressing index 2 sets bit value 4.
     */
    public void setKeyBit(byte index, int mask, boolean state){
        lastKeyIndex = index;
        keyStates = mask;
        if(state){
            heldDirections |= (1 << lastKeyIndex);
        } else {
            // The compound assignment narrows the int result back to short, keeping only the bits
            // cleared by the mask.
            heldDirections &= 0xff ^ (1 << lastKeyIndex);
        }
    }
    
    public void clearKeys(){
        heldDirections = 0;        
    }
    
    public boolean hasNoKeys(){
        return heldDirections == 0;
    }
    
    public void savePrevDirection(){
        prevDirection = direction;
    }
    
    public void resetPath(){
        routing = false;
        pathMode = false;
        pathStep = 0;
        // A pushStep of -1 also cancels any push that is running.
        pushStep = -1;
    }
    
    /**
     * For finDir 2 or 3 there are three legs: along z to 2 spreads past the further-back of target
     * and player, along x to 4 spreads past the target, then back along z to the start. For
     * example, side 0 with z 2000, target z 1800 and spread {40, 60} gives legs to 1680, trgX ±
     * 160, and 2000.
     */
    public void setRoute(int trgPos[], byte finDir, int routeSpread[]){
        if(finDir == 3 || finDir == 2){
            routeTypes = new byte[3];
            routeValues = new int[3];
            if(side == 0){
                if(trgPos[2] <= currentPos[2]){
                    routeTypes[0] = 0;
                    routeValues[0] = trgPos[2] - (routeSpread[1] * 2);
                } else {
                    routeTypes[0] = 0;
                    routeValues[0] = currentPos[2] - (routeSpread[1] * 2);
                }
            } else {
                if(trgPos[2] >= currentPos[2]){
                    routeTypes[0] = 1;
                    routeValues[0] = trgPos[2] + (routeSpread[1] * 2);
                } else {
                    routeTypes[0] = 1;
                    routeValues[0] = currentPos[2] + (routeSpread[1] * 2);
                }
            }
            routeTypes[1] = finDir;
            if(routeTypes[1] == 2){
                routeValues[1] = trgPos[0] + (routeSpread[0] * 4);
            } else {
                routeValues[1] = trgPos[0] - (routeSpread[0] * 4);
            }
            routeTypes[2] = (byte) (routeTypes[0] == 1 ? 0 : 1);
            routeValues[2] = currentPos[2];
        } else {
            // For other finDir values there are two legs: x away from the target by 2 x-spreads,
            // then finDir to current z plus the sign of dz times 6 x-spreads. From z 1000 toward
            // 1500 with spread 50, that is 1300; with dz 0 it stays at the current z.
            routeTypes = new byte[2];
            if (trgPos[0] > currentPos[0]) {
                routeTypes[0] = 3;
                routeValues[0] = currentPos[0] - routeSpread[0] * 2;
            } else {
                routeTypes[0] = 2;
                routeValues[0] = currentPos[0] + routeSpread[0] * 2;
            }
            routeTypes[1] = finDir;
            routeValues[1] = currentPos[2] + ((trgPos[2] - currentPos[2]) / Math.max(1, Math.abs(trgPos[2] - currentPos[2])))
                    * routeSpread[0] * 6;
        }
        routeIndex = 0;
        routing = true;
    }
    
    /**
     * Each call either steps toward the current leg's threshold or, once it is reached, moves to
     * the next leg without stepping. direction follows the leg type, and routing ends after the
     * last leg.
     */
    private void followRoute(){
        if(routeIndex < routeTypes.length){                
            direction = routeTypes[routeIndex];
            switch(routeTypes[routeIndex]){
                case 0:
                    if(currentPos[2] > routeValues[routeIndex]){
                        targetPos[2] -= stepSize;
                    } else {
                        routeIndex++;
                    }
                    break;
                case 1:
                    if(currentPos[2] < routeValues[routeIndex]){
                        targetPos[2] += stepSize;
                    } else {
                        routeIndex++;
                    }
                    break;
                case 2:
                    if(currentPos[0] < routeValues[routeIndex]){
                        targetPos[0] += stepSize;
                    } else {
                        routeIndex++;
                    }
                    break;
                case 3:
                    if(currentPos[0] > routeValues[routeIndex]){
                        targetPos[0] -= stepSize;
                    } else {
                        routeIndex++;
                    }
                    break;
            }
        } else {
            routing = false;
        }
    }

    /**
     * Steps one stepSize back toward the box on x (using boxSize[0]) and on z (using zoneSize[1]).
     * When targetPos lands inside the box, both margins are re-drawn as random multiples of 50.
     */
    private void clampToBox(int teamPos[], int adjustVal) {
        int mulY = 0;
        int mulX = 0;

        if (currentPos[0] < (teamPos[0] + offsetPos[0])) {
            mulX = stepSize;
        } else if (currentPos[0] > teamPos[0] + offsetPos[0] + boxSize[0]) {
            mulX = -stepSize;
        }
        if (mulX != 0) {
            if (mulX > 0) {
                targetPos[0] += mulX;
            } else if (mulX < 0) {
                targetPos[0] += mulX;
            }
        }

        if (currentPos[2] < teamPos[1] + offsetPos[1]) {
            mulY = stepSize;
        } else if (currentPos[2] > teamPos[1] + offsetPos[1] + zoneSize[1]) {
            mulY = -stepSize;
        }

        targetPos[2] += mulY;

        if (isInside(targetPos, new int[] { teamPos[0] + offsetPos[0],
                teamPos[1] + offsetPos[1], boxSize[0], boxSize[1] })) {
            marginA = CupScreen.randomInt(zoneSize[1] / 100) * 50;
            marginB = CupScreen.randomInt(zoneSize[1] / 100) * 50;
        }
    }

    /**
     * Update player position for a push
     */
    private boolean applyPush() {
        if (pushStep > -1) {
            // The post-increment compares the old pushStep, so the push runs pushTicks+1 ticks,
            // from 1 to 15 ticks. pushVelocity[0] feeds the z axis and pushVelocity[1] feeds the x
            // axis.
            if (pushStep++ <= pushTicks) {
                targetPos[2] += pushVelocity[0];
                targetPos[0] += pushVelocity[1];
            } else {
                pushStep = -1;
            }
            // While a push is running it takes over the whole tick, and think returns before any
            // AI movement.
            return true;
        }
        return false;
    }

    /**
     * When x is blocked, moves along x stop, and diagonals fall back to their z part: 5 and 6
     * become 1, 4 and 7 become 0. A blocked z does the reverse. Afterwards, if any axis is
     * allowed, state 0 becomes 1 and every other state becomes 14.
     */
    public void applyLocks(boolean allowX, boolean allowY, boolean allowZ) {
        boolean axes[] = new boolean[] { allowX, allowY, allowZ };
        // Index i maps to the position axis i. A true flag keeps the pending move on that axis,
        // and a false one cancels it by copying currentPos back.
        for (int i = 0; i < axes.length; i++) {
            if (axes[i]) {
                currentPos[i] = targetPos[i];
            } else {
                targetPos[i] = currentPos[i];
            }
        }

        if (state == 1 || state == 14) {
            if (!axes[0]) {
                if (direction == 3 || direction == 2) {
                    this.state = (this.state == 1 ? (byte) 0 : (active ? (byte) 0 : (byte) 13));
                } else if (direction == 6 || direction == 5) {
                    direction = 1;
                } else if (direction == 7 || direction == 4) {
                    direction = 0;
                }
            }
            if (!axes[2]) {
                if (direction == 0 || direction == 1) {
                    this.state = (this.state == 1 ? (byte) 0 : (active ? (byte) 0 : (byte) 13));
                } else if (direction == 6 || direction == 7) {
                    direction = 3;
                } else if (direction == 5 || direction == 4) {
                    direction = 2;
                }
            }
        }
        if (axes[0] || axes[1] || axes[2]) {
            state = (state == 0 ? (byte) 1 : (byte) 14);
        }
    }

    /**
     * moved compares only x and z. A state of 0, 13 or 14 becomes 1 only when the player really
     * moved.
     */
    public void commitPos() {
        boolean moved = (targetPos[0] == currentPos[0] && targetPos[2] == currentPos[2] ? false
                : true);
        System.arraycopy(targetPos, 0, currentPos, 0, currentPos.length);
        if ((this.state == 0 || state == 13 || state == 14) && moved) {
            state = 1;
        }
    }

    /**
     * The post-increment compares the old value, so with turnDelay 18 the 19th call sets stuck.
     */
    private void countTick() {
        if (ticks++ >= turnDelay) {
            ticks = 0;
            stuck = true;
        }
    }

    /**
     * All position, zone, path, flag and route arrays become null. Any later call that touches
     * them throws NullPointerException.
     */
    public void release() {
        currentPos = null;
        targetPos = null;
        homePos = null;
        offsetPos = null;
        boxSize = null;
        homeBox = null;
        zoneSize = null;
        pathTarget = null;
        pathSpread = null;
        actionFlags = null;
        routeTypes = null;
        routeValues = null;
    }

    public byte getState() {
        return this.state;
    }

    public static final String positionLabel(byte code) {
        switch (code) {
        case 0:
            return "DF";
        case 1:
            return "MF";
        case 2:
            return "FW";
        case 3:
            return "GK";
        default:
            // Codes other than 0 to 3 return null.
            return null;
        }
    }
    
    public void setState(byte state){
        this.state = state;
    }
    
    private void clearBlocks(boolean c){
        if(!c){
            heldDirections = 0;
        }
    }

    /**
     * Clears any pause and the slowed flag. Applies one fixed diagonal for keyStates 6, 34, 68 or
     * 96; for example, 6 moves −z and −x by 0.707 of stepSize. Only if no diagonal was applied
     * does it take one held-key step.
     */
    public void applyKeys(int keys[], byte mask) {
        if(recovering != 0){
            if(recoverTicks >= 0x14){
                recoverTicks = 0;
                recovering = 0;
            } else {
                recoverTicks++;
            }
        }
        pauseTimer = -1;
        slowed = false;
        /* Correct diagonal movement */
        if (keyStates == 6) {
            targetPos[2] -= (stepSize * 707 / 1000);
            targetPos[0] -= (stepSize * 707/ 1000);
        } else if (keyStates == 34) {
            targetPos[2] -= (stepSize * 707/ 1000);
            targetPos[0] += (stepSize * 707/ 1000);
        } else if (keyStates == 68) {
            targetPos[2] += (stepSize * 707/ 1000);
            targetPos[0] -= (stepSize * 707/ 1000);
        } else if (keyStates == 96) {
            targetPos[2] += (stepSize * 707/ 1000);
            targetPos[0] += (stepSize * 707/ 1000);
        }

        /* Continue to apply movement offset */
        if (currentPos[0] == targetPos[0] && currentPos[2] == targetPos[2]) {
            // Example: bits 0 and 2 held with lastKeyIndex 2; i = 0 checks index 2 first, so the
            // step is +x only.
            for (int i = 0; i < 8; i++) {
                // Only the first set bit is used, starting the scan at lastKeyIndex and wrapping
                // modulo 8, so the most recent key has priority. Shifts bind looser than %, so
                // this reads heldDirections >> ((i + lastKeyIndex) % 8).
                if ((heldDirections >> (i + lastKeyIndex) % 8 & 0x1) == 1) {
                    switch ((i + lastKeyIndex) % 8) {
                    case 0:
                        targetPos[2] -= stepSize;
                        break;
                    case 1:
                        targetPos[2] += stepSize;
                        break;
                    case 2:
                        targetPos[0] += stepSize;
                        break;
                    case 3:
                        targetPos[0] -= stepSize;
                        break;
                    case 4:
                        targetPos[2] -= (stepSize * 707/ 1000);
                        targetPos[0] += (stepSize * 707/ 1000);
                        break;
                    case 5:
                        targetPos[2] += (stepSize * 707/ 1000);
                        targetPos[0] += (stepSize * 707/ 1000);
                        break;
                    case 6:
                        targetPos[2] += (stepSize * 707/ 1000);
                        targetPos[0] -= (stepSize * 707/ 1000);
                        break;
                    case 7:
                        targetPos[2] -= (stepSize * 707/ 1000);
                        targetPos[0] -= (stepSize * 707/ 1000);
                        break;
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * 25% of baseSpeed plus 75% scaled by a/b. With baseSpeed 80: a 0 gives 20, a 4 gives 20 +
     * 60*4/8 = 50, and a 8 gives 80.
     */
    private int scaledStep(int a, int b){
        return (baseSpeed * 25) / 100 + (((baseSpeed * 75) / 100) * a) / b;
    }

    /**
     * Steps along direction, not dir. For example, with baseSpeed 80 and accelStep 8 the step is
     * 72. From accelStep 0 it becomes -1, and the step is 20 + (−60)/8 = 13 because of truncation.
     * The next call stops the player.
     */
    public void coastToStop(byte dir, boolean running) {
        // accelStep counts down here, so the push shrinks toward a quarter of baseSpeed. Once
        // accelStep goes below zero, the else branch settles the player and clears heldDirections.
        if (accelStep >= 0) {
            accelStep--;
            switch (direction) {
            case 0:
                targetPos[2] -= scaledStep(accelStep, 8);
                break;
            case 1:
                targetPos[2] += scaledStep(accelStep, 8);
                break;
            case 2:
                targetPos[0] += scaledStep(accelStep, 8);
                break;
            case 3:
                targetPos[0] -= scaledStep(accelStep, 8);
                break;
            }
        } else {
            if(getState() == 1){
                setState((byte) 0);
            }                        
            clearBlocks(false);
            slowed = false;
        }
    }
    
    /**
     * A change of direction or state gives one step at full baseSpeed and resets accelStep. On
     * unchanged ticks accelStep climbs to 8, so the step drops to about a quarter and ramps back
     * up; running takes 80% of that. While slowed, stepSize is left as it was.
     */
    public void updateStep(boolean running){
        if (lastDirection != direction || lastState != state) {
            accelStep = 0;
            stepSize = baseSpeed;
        } else if (!slowed) {
            if (accelStep < 8)
                accelStep++;
            stepSize = scaledStep(accelStep, 8);
            if(running){
                stepSize = 80 * stepSize / 100;
            }
        }
        lastDirection = direction;
        lastState = state;
    }
}
