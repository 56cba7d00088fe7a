package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Battle arena: unit placement on the board, the timing gauge and the move phases.
 * The match scene: units, cursor, HUD and the drawing of each match state.
 */
public final class Arena extends Actor {

    /**
     * Entry 0 is the board extent along x and entry 1 the extent along z, as the edge checks below
     * use them.
     * BOARD_SIZE[0] is compared with x (position[0]) and BOARD_SIZE[1] with depth (position[2]).
     * Their halves, 5100 and 7700, split the board into left and right and into the two ends.
     */
    public static final int[] BOARD_SIZE = {10200, 15400};
    public static final int[] PANEL_SIZE = {2600, 844};
    public static final int[] areaSize = {5600, 2380};
    /**
     * Works out to {{5100, 5400}, {7700, 7800}}: half the board width and half its depth, each
     * paired with a slightly larger value.
     */
    /** Start coordinates for the first two units: x values, then depth values. */
    private final int[][] spawnPoints2 = {{BOARD_SIZE[0] / 2, BOARD_SIZE[0] / 2 + 300}, {BOARD_SIZE[1] / 2, BOARD_SIZE[1] / 2 + 100}};
    /**
     * Multiplies before dividing so integer division truncates once: 15 * 10200 / 20 = 7650 and 6
     * * 15400 / 20 = 4620.
     */
    private final int[] dangerZone = new int[]{15 * BOARD_SIZE[0] / 20, 6 * BOARD_SIZE[1] / 20};
    public static final int[] playerSize = {1200, 500, 180};
    /**
     * Indexed [side][slot], with each point as {x, y, z} and six slots per side. Side 0 sits 100
     * inside the far edge at z 15300, and side 1 sits 100 inside the near edge at z 100.
     */
    public static final int[][][] spawnPoints = new int[][][]{
            {
                    {4500, 400, BOARD_SIZE[1] - 100},
                    {5100, 300, BOARD_SIZE[1] - 100},
                    {5700, 400, BOARD_SIZE[1] - 100},
                    {4500, 75, BOARD_SIZE[1] - 100},
                    {5100, 125, BOARD_SIZE[1] - 100},
                    {5700, 75, BOARD_SIZE[1] - 100}
            },
            {
                    {4500, 400, 100},
                    {5100, 300, 100},
                    {5700, 400, 100},
                    {4500, 75, 100},
                    {5100, 125, 100},
                    {5700, 75, 100}
            }
    };
    /**
     * Static fields initialise in textual order. This value is not a compile-time constant, so it
     * must stay above enemyPaths; declared below it, enemyPaths would read 0. With
     * playerSize[2] = 180 it is 360.
     */
    private static final int BOTTOM_MARGIN = playerSize[2] * 2;
    /**
     * Ten points per side. The last two lie BOTTOM_MARGIN beyond that side's edge, at z 15760 or
     * -360.
     */
    public static final int[][][] enemyPaths = new int[][][]{
            {
                    {4000, 350, BOARD_SIZE[1]},
                    {4000, 250, BOARD_SIZE[1]},
                    {4700, 1000, BOARD_SIZE[1]},
                    {4700, 1000, BOARD_SIZE[1]},
                    {6200, 350, BOARD_SIZE[1]},
                    {6200, 250, BOARD_SIZE[1]},
                    {4300, 1000, BOARD_SIZE[1]},
                    {5200, 1000, BOARD_SIZE[1]},
                    {3800, 350, BOARD_SIZE[1] + BOTTOM_MARGIN},
                    {6400, 250, BOARD_SIZE[1] + BOTTOM_MARGIN},
            },
            {
                    {4000, 350, 0},
                    {4000, 250, 0},
                    {4700, 1000, 0},
                    {5500, 1000, 0},
                    {6200, 350, 0},
                    {6200, 250, 0},
                    {4300, 1000, 0},
                    {5200, 1000, 0},
                    {3800, 350, -BOTTOM_MARGIN},
                    {6400, 350, -BOTTOM_MARGIN},
            }
    };

    /**
     * One origin per side at x 5100, 250 in from each end of the board: z 15150 and z 250.
     */
    /** Origins of the two buttons. */
    private final int[][] laneOrigins = {{BOARD_SIZE[0] / 2, 0, BOARD_SIZE[1] - 250}, {BOARD_SIZE[0] / 2, 0, 250}};
    private final int[] cursorStartPos = new int[]{BOARD_SIZE[0] / 2, 90, BOARD_SIZE[1] / 2};
    private int dragIndex = 0;
    private Space backdrop;
    public Mover2 camera;
    /** All battle units  */
    /**
     * Slots 0-9 and 10-19 form two groups of ten. Target searches only scan 0-9, and status goes
     * to the pool for 0-9 but to the queue for the rest.
     */
    public Player[] units = new Player[20];
    private OpponentAi[] buttons = new OpponentAi[2];
    /** Board cursor sub-unit  */
    public ChaseController cursor;
    /**
     * Holds unit indices read as units[order[i]], and has the same length as units.
     */
    /** Unit indices sorted by depth (coordinate 2). */
    /**
     * Holds 20 indices into units, and the minimap reads every one.
     */
    /** Unit indices in list order; indices 0-9 are one side, 10-19 the other. */
    public int[] order = new int[20];
    private final int[][] pathOrder = new int[][]{
            {-3, -3},
            {-4, -4},
            {-3, -2, -4},
            {-4, -2, -3}
    };

    public MatchDirector input;
    private SkillPanel menu;
    /** Frame counter of the current state; 0 means the state has not started yet. */
    private int timer;
    private String[] labels;
    private boolean paused = false;
    private boolean commandPending = false;
    private boolean turnPending = false;
    /** Unit that acts instead of the target unit while the input state is 38  */
    private int selectedIndex;
    private int[] cursorPos = new int[]{BOARD_SIZE[1] / 2, 0};
    private SpriteFont font;
    private int[] fadeCurrent = new int[2];
    private int[] fadeTarget = new int[2];
    private int[] fadeSpeed = new int[2];
    private String[] textLines = null;
    private int[][] textRows = null;
    public final int[][] gameColors;
    /**
     * Static, so the value is shared by every Arena and is not cleared by onUpdate.
     * Stays -1 until the first roll. It is static, so it is shared by all instances.
     */
    public static int actionMode = -1;
    private final int[] LABEL_COLORS;
    private final byte[] DISTANCE_MTRX;
    private Sprite[] sprites = new Sprite[8];
    private String[] labels2 = new String[3];
    private int[] pursuers = new int[]{-1, -1};
    private int[] cursorPos2 = new int[3];
    private int direction;
    private byte lastUnitState;
    public int activeUnit = -1;
    private final int[] rect = new int[]{
            183,
            31,
            49,
            73
    };
    private int dragCount = 0;
    public int animFrame = -1;
    private int lastPiece = -1;
    private boolean moving = false;
    private byte lastTarget = 0;
    private int phase2;
    private boolean moved = false;
    private int pauseDuration = 30;
    private boolean hasMoves;
    private int currentIndex;
    /** Frame counter of the current move  */
    public static int frameCount = 0;
    private Sprite[] bannerSprites = null;
    private String[] bannerTexts = null;
    private Pooled[] effectList = null;
    private int[] selection = new int[]{-1, -1};
    private byte chosenAction = 0;
    private boolean hasStarted = false;
    private int actingIndex;
    /** Index of the unit targeted by the current move  */
    public int activeSlot;
    private boolean chasing = false;
    private int idleFrames = 0;
    private int currentUnitIndex = -1;
    private boolean ready = true;
    private int elapsed = -1;
    private boolean moveQueued = true;
    private boolean abilityReady = false;
    private int actionCount;
    private boolean dragging = false;
    private boolean escapeMode = false;
    private boolean skipNextPath = false;
    private boolean attackQueued2 = false;
    private boolean pendingMove = false;
    private int combo = 0;
    private boolean moveResult = false;
    private int lastIndex = -1;
    private boolean enemyPhase = false;
    private int[] enemyPair = new int[]{-1, -1};
    /** Timestamp (millis) when the timed bar starts  */
    private long startTime = 0;
    /** Duration of the timed bar in milliseconds  */
    private long duration = 0;
    private boolean timing = false;
    private boolean abilityHit = false;
    private boolean abilityPending = false;
    /**
     * Move phase:
     *   1 = horizontal gauge sweep (offsetX advances each frame)
     *   2 = vertical gauge bounce  (offsetY bounces between 0 and leftTargets[0])
     *   3, 11, 20, 30 = acting unit walking to the cursor
     *  21 = waiting for the target to come into range
     *  -1 = done
     */
    private byte lastDirection = -1;
    private final byte[] leftTargets = new byte[]{100, 5};
    private int offsetX = 0;
    /**
     * Instance initialisers also run in textual order, so leftTargets must be declared above this
     * line. Here 100 / 2 = 50.
     */
    private int offsetY = leftTargets[0] / 2;
    /** Gauge speed per frame; polarity reverses when limits are hit  */
    private int phaseTimer = 0;
    private int focus = -1;
    private int attackPhase = 0;
    private byte moveDirection;
    private boolean facingLeft;
    private boolean moveIssued = false;
    private boolean confirmed = false;
    private boolean blockedLeft = false;
    private boolean blockedByUnit = false;
    private int commandCount = 0;
    private byte menuState = 0;
    private boolean anyDanger = false;
    private final byte[] anchor = new byte[]{10, 4};
    /**
     * Depends on anchor being initialised first, and takes the value 10.
     */
    private final byte rightMargin = anchor[0];
    private int currentUnit;
    public byte difficulty;
    private boolean flipped = false;
    private boolean blockedFlag = false;
    private boolean goalReached = false;
    private boolean isReturning = false;
    private boolean bonusFlag = false;
    private boolean boardLocked = false;
    private boolean fieldLocked = false;
    private int pendingUnit = -1;
    public Vector eventQueue = new Vector();
    public Vector addedIds = new Vector();
    private boolean fadeDone = true;
    private byte currentSound = 0;
    /** Sound file names by slot. */
    public static final String[] soundFiles = {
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
            "e.mid"
    };
    private byte lastKeyAction = -1;
    private String pendingText;
    private boolean attackQueued = false;
    /** Step counter for stepAnimation. */
    private int cursorStart = 0;

    private Sprite arrowSprite = null;
    public SoundPlayer soundPlayer = new SoundPlayer();
    private Sprite coinSprite = null;
    private Sprite heartSprite = null;
    private Sprite iconSet = null;
    private Sprite arrow = null;
    private int[] attackRolls = null;
    private int[] currentLayout = null;
    private boolean helpShown = true;
    private boolean mergePending = false;
    private int displayTimer = 0;
    /** Start of the timing window on the 0-1000 gauge scale  */
    private int budget;
    private boolean budgetSet = false;
    /** Set when the last hit fell outside the timing window  */
    private boolean disqualified = false;
    private boolean chainActive = true;
    private final int maxDamage;
    /** Message drawn by drawMessage  */
    private String introText = null;
    /** Width of the timing window on the 0-1000 gauge scale  */
    private int scrollOffset;
    private boolean alt = false;
    private boolean checked = false;
    public boolean dirty2 = false;
    private int leftSpawns = 0;
    private int rightSpawns = 0;
    private boolean gameOver = false;
    private int chanceEnemy;
    private int chanceFriendly;
    private int hurryThreshold;
    private int chanceMiss;
    private int chanceHit;
    private int randomBias;
    private int viewHeight;
    private int warnWidth;
    private int rollCounter;
    private int waitChance;
    private int score;
    private int ammo;

    private int threshA;
    private int queuedCount;
    /**
     * The value 1000 is treated specially by updateTargetHeights.
     */
    private int healthBonus;
    private boolean forced = false;

    public static boolean debugMode = false;

    public String rankingTitle = null;
    public byte bannerKind = 0;
    /**
     * Rows of {depth, value}: 7700 gives 1, 5775 gives 2 and 3850 gives 3, since 15400 * 3 / 8 =
     * 5775.
     */
    private int[][] turnTable = new int[][]{
            {BOARD_SIZE[1] / 2, 1},
            {BOARD_SIZE[1] * 3 / 8, 2},
            {BOARD_SIZE[1] / 4, 3}
    };
    private int[] offsetVector = new int[]{750, 250};
    private int kills = 250;

    /**
     * Points are {x, y, z}. Integer division truncates, so this is {6800, 0, 2566}.
     */
    private final int[] defendFrames = new int[]{BOARD_SIZE[0] * 2 / 3, 0, BOARD_SIZE[1] / 6};
    private final int[] jumpFrames = new int[]{BOARD_SIZE[0] / 2, 0, BOARD_SIZE[1] / 5};
    private final int[] attackFrames = new int[]{BOARD_SIZE[0] / 2, 0, BOARD_SIZE[1] / 2};
    private final int[] retreatFrames = new int[]{BOARD_SIZE[0] / 2 + 500, 0, BOARD_SIZE[1] / 2 - 500};
    /**
     * Works out to {6300, 0, 3200}.
     */
    private final int[] backAttackFrames = new int[]{BOARD_SIZE[0] / 2 + 1200, 0, BOARD_SIZE[1] / 2 - 4500};
    private final int[] counterFrames = new int[]{BOARD_SIZE[0] / 2, 0, BOARD_SIZE[1] / 2};
    private final int[] guardFrames = new int[]{BOARD_SIZE[0] / 2 + 233, 0, BOARD_SIZE[1] / 2 - 233};
    private final int[] smashFrames = new int[]{BOARD_SIZE[0] / 2 + 366, 0, BOARD_SIZE[1] / 2 - 366};

    private boolean canSkill = false;
    private boolean canUseItem = false;
    private int[][] arrowDirections = new int[2][3];
    private int bonusTimer = 100;
    private final int[] arrowColors = new int[]{0xFF6121, 0x29ECFF};
    private final short[] textLayout = {
            15,
            10,
            210,
            18
    };
    private int[] abilityArgs = null;
    private final String[] bannerNames = {"905", "901", "903", "901", "900"};
    public final byte[] bannerFlags = new byte[]{0, 0, 0, 0, 0};
    public boolean[] bannerShown = new boolean[]{true, false, false, false, false};
    private final String[] bannerKeys = new String[]{"906", "907"};
    private boolean needsFlush = false;
    private final String[][] pageImageNames = new String[][]{{"053"}, {"054", "055"}};
    private final byte[][][] pageImageOffsets = new byte[][][]{{{2, 1}}, {{2, 1}, {6, 4}}};
    private final byte[][][] defenseData = new byte[][][]{{{0, -2}}, {{0, -2}, {0, 0}}};
    private Sprite[] pageSprites = null;
    private Sprite pageBackground = null;
    private byte[][] pageLayout = null;
    private byte pageIndex = 0;
    private int scrollPos = 0;
    private int scrollTarget = 0;
    private boolean forwardInput = false;
    private final int[] textSize = new int[]{
            220,
            100
    };
    /**
     * x is negative, so these points lie 1000 or 2000 left of the board. z sits 175 either side of
     * the centre, at 7875 and 7525.
     */
    private final int[][][] table = new int[][][]{
            {
                    {-1000, 0, BOARD_SIZE[1] / 2 + 175},
                    {-1000, 0, BOARD_SIZE[1] / 2 - 175}
            },
            {
                    {-2000, 0, BOARD_SIZE[1] / 2 + 175},
                    {-2000, 0, BOARD_SIZE[1] / 2 - 175}
            }
    };
    /**
     * 10200 / 15 = 680.
     */
    private final int stride = BOARD_SIZE[0] / 15;
    private int turns = 0;
    private final byte[] markerSize = new byte[]{10, 15};
    private int queuedUnitIndex;
    private boolean reselectPending;
    private int bonusMode;
    private int candidateIndex;
    private int skipIndex;
    public boolean autoSwitch;
    public int level;

    public Arena(String name, CupScreen prmCanvas) {
        super(name, null, null, prmCanvas);
        boolean[] flags = {true, true};
        byte[] steps = {10, 5};
        gameColors = new int[][]{
                ((CupScreen) super.canvas).grid[0],
                ((CupScreen) super.canvas).grid[1]
        };
        int[] tints = {0xD58E28, 0xFFA600};
        LABEL_COLORS = new int[]{0xF7FE00, 0x0800FF, 0xFFFFFF, 0xF04C19, 0x00};
        DISTANCE_MTRX = new byte[]{2, 5};
        int[] sizesA = {77, 275, 85, 12};
        int[] sizesB = {154, 278, 86, 13};
        int[] sizesC = {0, 0, 240, 17};
        int[] sizesD = {88, 6, 66, 14};
        int[] sizesE = {43, 6};
        int[] sizesF = {0, 4, 37, 18};
        int[] sizesG = {108, 255};
        byte[][] frameRects = {{36, 51, 43, 75, 0, 0}, {36, 6, 43, 45, -24, 28}, {0, 22, 36, 104, -26, -35},
                {0, 0, 17, 22, -24, -49}, {17, 0, 17, 22, -24, -49}};
        // 15400 * 3 / 5 = 9240.
        maxDamage = BOARD_SIZE[1] * 3 / 5;
    }

    private void setSpeedLevelA() {
        chanceEnemy = 60;
        chanceFriendly = 45;
        chanceMiss = 45;
        chanceHit = 45;
        hurryThreshold = 30;
        randomBias = 40;
        viewHeight = 600;
        warnWidth = 300;
        rollCounter = 50;
        waitChance = 20;
        score = 50;
        threshA = 30;
        queuedCount = 10;
        ammo = 7;
    }

    private void setSpeedLevelB() {
        chanceEnemy = 45;
        chanceFriendly = 45;
        chanceMiss = 30;
        chanceHit = 38;
        hurryThreshold = 15;
        randomBias = 55;
        viewHeight = 500;
        warnWidth = 250;
        rollCounter = 65;
        waitChance = 25;
        score = 65;
        threshA = 35;
        queuedCount = 10;
        ammo = 5;
    }

    private void setSpeedLevelC() {
        chanceEnemy = 30;
        chanceFriendly = 45;
        chanceMiss = 15;
        chanceHit = 30;
        hurryThreshold = 10;
        randomBias = 70;
        viewHeight = 400;
        warnWidth = 200;
        rollCounter = 80;
        waitChance = 30;
        score = 80;
        threshA = 40;
        queuedCount = 10;
        ammo = 4;
    }

    /**
     * Slot 3 picks one of three presets. Any other value leaves the fields as they were, which is
     * 0 on a fresh instance.
     */
    private void applyDifficulty() {
        int mode = ((CupScreen) super.canvas).getSlot((byte) 3);
        level = mode;
        switch (mode) {
            case 0:
                setSpeedLevelA();
                break;
            case 1:
                setSpeedLevelB();
                break;
            case 2:
                setSpeedLevelC();
                break;
        }
    }

    /**
     * Slot 5 maps 0, 1 and 2 to a bonus of 0, +1000 and -1000. Any other value keeps the previous
     * bonus.
     */
    private void applySpeedBonus() {
        int val = ((CupScreen) super.canvas).getSlot((byte) 5);
        switch (val) {
            case 0:
                healthBonus = 0;
                break;
            case 1:
                healthBonus = 1000;
                break;
            case 2:
                healthBonus = -1000;
                break;
        }
    }

    public final void onLoad() {
        // phase is set to 10, 20, 30, 40 and then 100 as setup passes each checkpoint. An
        // exception ends the block and is swallowed, leaving phase at the last checkpoint reached;
        // only 100 means every step finished.
        try {
            bannerKind = ((CupScreen) super.canvas).viewMode;
            ((CupScreen) super.canvas).setTickRate((byte) 20);
            if (bannerKind == 0) {
                ((CupScreen) super.canvas).resetCounts();
                ((CupScreen) super.canvas).pendingCount = 0;
            }
            font = ((CupScreen) super.canvas).font;
            phase = 10;
            applyDifficulty();
            applySpeedBonus();
            int[] combatants = ((CupScreen) super.canvas).currentLineup();
            // Takes the lineup entry that is not 0, or entry 1 when entry 0 is 0. Side 0 always
            // builds groups for id 0 and side 1 for this id.
            int p2 = combatants[0] == 0 ? combatants[1] : combatants[0];
            int[][][] await = new int[][][]{
                    ((CupScreen) super.canvas).getPlayers(0),
                    ((CupScreen) super.canvas).getPlayers(p2)
            };
            int i = 0;
            int family = 0;
            for (int shape = 0; shape < 2; shape++) {
                int pathIndex = 0;
                // Walks formation tiers from the last index down to 0, and each tier adds as many
                // units as its code value. i keeps counting across both sides, while pathIndex
                // restarts per side and indexes that side's groups.
                for (int cachedTile = CupScreen.formationCodes[((CupScreen) super.canvas).offsetX[shape]].length - 1; cachedTile >= 0; cachedTile--) {
                    for (int limit = 0; limit < CupScreen.formationCodes[((CupScreen) super.canvas).offsetX[shape]][cachedTile]; limit++) {
                        units[i] = createItem((byte) cachedTile,
                                limit,
                                CupScreen.formationCodes[((CupScreen) super.canvas).offsetX[shape]][cachedTile],
                                shape == 0 ? (byte) 1 : (byte) 0,
                                await[shape][pathIndex],
                                pathIndex,
                                ((CupScreen) super.canvas).offsetX[shape]);
                        pathIndex++;
                        // cooldown starts as the unit's global slot index and family records the
                        // side. Side 0 units start inactive.
                        units[i].cooldown = i;
                        units[i].startDirection = (byte) family;

                        if (family == 0) {
                            units[i].active = false;
                        }

                        // order starts as the identity permutation and is then rearranged by
                        // sortByOrder.
                        order[i] = i;
                        i += 1;
                    }
                }
                family += 1;
            }
            sortByOrder();
            phase = 20;
            int side = 0;
            for (side = 0; side < 2; side++) {
                // Entry 10 of each side's groups feeds the opponent, so buildGroups must return at
                // least 11 entries. Its first value also completes the localisation key "PN" plus
                // that value.
                buttons[side] = new OpponentAi(this,
                        laneOrigins[side],
                        side == 0 ? (byte) 1 : (byte) 0,
                        side,
                        await[side][10],
                        ((CupScreen) super.canvas).localize(new StringBuffer().append("PN").append(await[side][10][0]).toString()));
            }
            menu = SkillPanel.getInstance(font, super.canvas.getWidth());
            phase = 30;
            sprites[0] = ((CupScreen) super.canvas).loadImageOffset("004", ".png", 4, 4);

            sprites[2] = ((CupScreen) super.canvas).loadImageNamed("057", ".png");
            sprites[3] = ((CupScreen) super.canvas).loadImageOffset("152", ".png", 4, 4);
            sprites[4] = ((CupScreen) super.canvas).loadImageOffset("054", ".png", 3, 1);
            sprites[5] = ((CupScreen) super.canvas).loadImageOffset("055", ".png", 6, 5);
            sprites[6] = ((CupScreen) super.canvas).loadImageNamed("155", ".png");
            // Places the sprite at rect's first two values, 183, 31.
            sprites[6].setPosition(rect[0], rect[1]);
            sprites[1] = ((CupScreen) super.canvas).loadImageNamed("150", ".png");
            sprites[7] = ((CupScreen) super.canvas).loadImageOffset("156", ".png", 20, 1);


            camera = new Mover2();
            cursor = new ChaseController(cursorStartPos, camera);
            selectedIndex = -1;
            // Moves the cursor to the board centre, 5100, 0, 7700, with height 0 rather than the
            // 90 in cursorStartPos.
            cursor.setPosition(new int[]{BOARD_SIZE[0] / 2, 0, BOARD_SIZE[1] / 2});
            phase = 40;
            int tp = ((CupScreen) super.canvas).getSlot((byte) 2);
            backdrop = new Space(this, tp);
            int[] mapping = ((CupScreen) super.canvas).getRankings();
            // Rankings index units directly. Pool 2 deploys the unit, pool 1 only registers a tap,
            // and any other value leaves the unit as created.
            for (side = 0; side < mapping.length; side++) {
                if (CupScreen.getPool(mapping[side]) == 2) {
                    deployUnit(side);
                } else if (CupScreen.getPool(mapping[side]) == 1) {
                    units[side].registerTap();
                }
            }

            int[] queue = CupScreen.getQueue();
            // Queue entries map onto unit slots from 9 upward, so queue entry 0 is units[9].
            for (int y = 0; y < queue.length; y++) {
                if (queue[y] == 2) {
                    deployUnit(9 + y);
                } else if (queue[y] == 1) {
                    units[9 + y].registerTap();
                }
            }

            int speedLevel = ((CupScreen) super.canvas).getSlot((byte) 1);
            input = new MatchDirector(this, (byte) speedLevel);
            input.begin();
            labels = font.wrap(((CupScreen) super.canvas).localize("EP"), super.canvas.getWidth());
            phase = 100;
        } catch (Exception e) {
        }
        // These steps run after the try block whether or not it completed.
        updateCars();
        arrowSprite = ((CupScreen) super.canvas).loadImageOffset("310", ".png", 3, 2);
        coinSprite = ((CupScreen) super.canvas).loadImageOffset("157", ".png", 1, 4);
        heartSprite = ((CupScreen) super.canvas).loadImageNamed("041", ".png");
        backdrop.offset = new int[]{0, -100, 0};
        updateVisuals();
        iconSet = ((CupScreen) super.canvas).loadImageOffset("042", ".png", 3, 1);
        arrow = ((CupScreen) super.canvas).loadImageOffset("043", ".png", 5, 1);
        introText = ((CupScreen) super.canvas).localize("IG0");

        attackRolls = new int[((CupScreen) super.canvas).getRankings().length];
        currentLayout = new int[attackRolls.length];
        rankingTitle = ((CupScreen) super.canvas).localize("EXP");
    }

    public final void setFrame(int value) {
        phase = value;
    }

    /**
     * Tears down what onLoad built and nulls each field as it goes, so it can run only once per
     * onLoad.
     */
    public final void onUpdate() {


        ((CupScreen) super.canvas).setTickRate((byte) 20);

        selection = null;
        CupScreen.clearArray(textRows);
        textRows = null;
        CupScreen.clearArray(textLines);
        textLines = null;

        eventQueue.removeAllElements();
        eventQueue = null;

        addedIds.removeAllElements();
        addedIds = null;


        // Stops playback only when sound is enabled, but the player is closed in every case.
        if (((CupScreen) super.canvas).soundEnabled) {
            soundPlayer.stop();
        }

        soundPlayer.release();
        soundPlayer = null;

        CupScreen.clearArray(labels2);
        labels2 = null;

        int i;
        // The array fields are final, so only their rows can be dropped.
        for (i = 0; i < spawnPoints2.length; i++) {
            spawnPoints2[i] = null;
        }

        // These two slots are cleared before disposeAll runs, so it does not dispose them.
        sprites[4] = null;
        sprites[5] = null;
        CupScreen.disposeAll(sprites);
        sprites = null;
        // Releases all 20 slots with no null check, so onLoad must have filled every entry of
        // units before this runs.
        for (i = 0; i < 20; i++) {
            units[i].release();
            units[i] = null;
        }
        units = null;

        for (i = 0; i < 2; i++) {
            buttons[i].release();
            buttons[i] = null;
        }
        buttons = null;

        cursor.release();
        cursor = null;

        menu.clear();
        menu = null;

        for (i = 0; i < laneOrigins.length; i++) {
            laneOrigins[i] = null;
        }

        backdrop.release();
        backdrop = null;

        camera.reset();
        camera = null;


        order = null;

        for (i = 0; i < pathOrder.length; i++) {
            pathOrder[i] = null;
        }

        input.release();
        input = null;

        for (i = 0; i < labels.length; i++) {
            labels[i] = null;
        }
        labels = null;

        cursorPos = null;
        font = null;

        fadeCurrent = null;
        fadeTarget = null;

        arrowSprite.release();
        arrowSprite = null;

        pursuers = null;

        cursorPos2 = null;

        bannerSprites = null;
        bannerTexts = null;
        effectList = null;
        fadeSpeed = null;
        enemyPair = null;
        coinSprite = null;
        heartSprite = null;

        CupScreen.disposeAll(iconSet);
        iconSet = null;

        CupScreen.disposeAll(arrow);
        arrow = null;

        introText = null;

        releaseStrings();
        // Requested only after every reference above has been dropped.
        System.gc();

        // The screen mode is reset only for banner kinds 6 to 9.
        if (bannerKind == 6 || bannerKind == 7 || bannerKind == 8 || bannerKind == 9) {
            ((CupScreen) super.canvas).resetScreenMode();
        }

        Pooled.clearAll();
    }

    public final void releaseStrings() {
        CupScreen.disposeAll(bannerSprites);
        bannerSprites = null;
        CupScreen.clearArray(bannerTexts);
        bannerTexts = null;
    }

    /**
     * Resets every unit except excludeIndex to state 0; an index outside the array resets all of
     * them. Every slot must be non-null.
     */
    public final void deselectOthers(int excludeIndex) {
        for (int i = 0; i < units.length; i++) {
            if (i == excludeIndex) {
                continue;
            }
            units[i].setState((byte) 0);
        }
    }

    public final int[] getState() {
        return ((CupScreen) super.canvas).currentLineup();
    }

    /**
     * advanceState is skipped when difficulty is already 3.
     */
    public final void onWaveEnd() {
        input.setState((byte) 20);
        lastDirection = 0;
        if (difficulty != 3) {
            advanceState();
        }
    }


}
